package net.bravivan.library.base;

import android.support.annotation.ColorInt;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.bravivan.library.R;

/**
 * BaseFragment with a loading overlay and an empty state around its content. The root view
 * (getBaseView) is a frame holding, from bottom to top, the layout given to setContentView
 * (getContentView), the empty view and the loading overlay.
 * <p>
 * Usual flow of a list screen: resetLoading() before reloading, showLoading() when the request
 * starts, hideLoading() when it ends, loadingEmpty(..) when nothing came back.
 */
public class BaseNotifyFragment extends BaseFragment {

    private FrameLayout notifyLayout;
    private View content;
    private View emptyView;
    private View loadingView;
    /**
     * True while the default empty view is in place, false once setEmptyLayoutId replaced it.
     */
    private boolean defaultEmptyView = true;

    /**
     * Builds the root frame on first use, so setEmptyLayoutId and the loading calls work before or
     * after setContentView.
     */
    private FrameLayout getNotifyLayout() {
        if (notifyLayout == null) {
            notifyLayout = (FrameLayout) getLayoutInflater().inflate(R.layout.fragment_base_notify, null);
            emptyView = notifyLayout.findViewById(R.id.base_notify_empty);
            loadingView = notifyLayout.findViewById(R.id.base_notify_loading);
            setBaseView(notifyLayout);
        }
        return notifyLayout;
    }

    /**
     * Puts the layout under the empty view and the loading overlay, replacing any earlier content,
     * and returns the frame as the root view.
     */
    @Override
    protected View inflateContent(@LayoutRes int layoutResID) {
        FrameLayout layout = getNotifyLayout();
        if (content != null) {
            layout.removeView(content);
        }
        content = getLayoutInflater().inflate(layoutResID, layout, false);
        layout.addView(content, 0);
        return layout;
    }

    /**
     * The inflated layout given to setContentView, or null before it.
     */
    public View getContentView() {
        getBaseView();
        return content;
    }

    /**
     * Replaces the default empty view (a message and a hint) with this layout. loadingEmpty then
     * shows it as it is; getEmptyView returns it, e.g. to wire its buttons.
     */
    public void setEmptyLayoutId(@LayoutRes int layoutId) {
        FrameLayout layout = getNotifyLayout();
        int index = layout.indexOfChild(emptyView);
        boolean visible = emptyView.getVisibility() == View.VISIBLE;
        layout.removeView(emptyView);
        emptyView = getLayoutInflater().inflate(layoutId, layout, false);
        emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
        layout.addView(emptyView, index);
        defaultEmptyView = false;
    }

    public View getEmptyView() {
        getNotifyLayout();
        return emptyView;
    }

    /**
     * Shows the loading overlay above the content; it takes the touches until hideLoading.
     */
    public void showLoading() {
        getNotifyLayout();
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Back to the plain content: hides the empty view and the loading overlay.
     */
    public void resetLoading() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        hideLoading();
    }

    /**
     * Shows the empty view with the default message.
     */
    public void loadingEmpty() {
        loadingEmpty(null, null);
    }

    public void loadingEmpty(String message) {
        loadingEmpty(message, null);
    }

    /**
     * Hides the loading overlay and shows the empty view over the content. The default empty view
     * shows message (the default text when empty) with hint in smaller type under it (hidden when
     * empty); a layout set with setEmptyLayoutId is shown unchanged.
     */
    public void loadingEmpty(String message, String hint) {
        getNotifyLayout();
        hideLoading();
        if (defaultEmptyView) {
            TextView messageView = (TextView) emptyView.findViewById(R.id.base_notify_empty_message);
            TextView hintView = (TextView) emptyView.findViewById(R.id.base_notify_empty_hint);
            messageView.setText(TextUtils.isEmpty(message) ? getString(R.string.libbase_empty_message) : message);
            hintView.setText(hint);
            hintView.setVisibility(TextUtils.isEmpty(hint) ? View.GONE : View.VISIBLE);
        }
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the ContainerActivity's title bar; does nothing under another activity.
     */
    public void hideNavigationBar() {
        ContainerActivity activity = getContainerActivity();
        if (activity != null) {
            activity.hideNavigationBar();
        }
    }

    /**
     * Adds a text button to the ContainerActivity's title bar; returns null under another
     * activity.
     */
    public TextView addTextButton(String text, View.OnClickListener listener) {
        ContainerActivity activity = getContainerActivity();
        return activity == null ? null : activity.addTextButton(text, listener);
    }

    public TextView addTextButton(String text, @ColorInt int textColor, View.OnClickListener listener) {
        ContainerActivity activity = getContainerActivity();
        return activity == null ? null : activity.addTextButton(text, textColor, listener);
    }

    /**
     * Removes the buttons added to the ContainerActivity's title bar.
     */
    public void clearTitleButton() {
        ContainerActivity activity = getContainerActivity();
        if (activity != null) {
            activity.clearActionButton();
        }
    }

    /**
     * What a back button in the fragment's own title bar does: the same as the back key.
     */
    public void clickToBack() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Finishes the hosting activity.
     */
    public void finish() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
