package net.bravivan.library.base;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import net.bravivan.library.R;
import net.bravivan.library.utils.ScreenUtil;

/**
 * Base dialog: a window with no title and a transparent background (style LibBaseDialog) showing
 * the layout given to setContentView, usually from onCreate so views can be looked up at once.
 * Subclasses size and place the window by overriding getLayoutParams and getGravity, applied in
 * onStart.
 * <p>
 * findViews, initViews and registerViews are empty hooks that subclasses call themselves; the
 * base class never calls them.
 */
public class BaseDialogFragment extends DialogFragment {

    /**
     * The layout given to setContentView. Kotlin subclasses may also assign it directly
     * ({@code contentView = R.layout.x}); it is then inflated on first use of findView.
     */
    @LayoutRes
    protected int contentView;

    private View baseView;
    private int inflatedLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.LibBaseDialog);
    }

    /**
     * Inflates the layout at once (the dialog must be attached), replacing any earlier one.
     */
    public void setContentView(@LayoutRes int layoutResID) {
        contentView = layoutResID;
        inflatedLayout = layoutResID;
        // Not getLayoutInflater(): for a dialog fragment that would create the Dialog early.
        baseView = LayoutInflater.from(getActivity()).inflate(layoutResID, new FrameLayout(getActivity()), false);
    }

    private View getBaseView() {
        if (contentView != 0 && contentView != inflatedLayout) {
            setContentView(contentView);
        }
        return baseView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = getBaseView();
        if (view == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    /**
     * Sizes and places the window once the dialog is shown.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window != null) {
            ViewGroup.LayoutParams params = getLayoutParams();
            window.setLayout(params.width, params.height);
            window.setGravity(getGravity());
        }
    }

    /**
     * Width and height of the dialog window. By default four fifths of the screen width and as
     * tall as the content.
     */
    public ViewGroup.LayoutParams getLayoutParams() {
        return new ViewGroup.LayoutParams(ScreenUtil.getScreenWidth(getActivity()) * 4 / 5,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Where the window sits on the screen, a Gravity value. Centered by default.
     */
    public int getGravity() {
        return Gravity.CENTER;
    }

    /**
     * Unchecked cast: asking for the wrong view type throws ClassCastException where the result
     * is assigned. Returns null before setContentView or when the id is not in the layout.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(@IdRes int id) {
        View view = getBaseView();
        return view == null ? null : (T) view.findViewById(id);
    }

    /**
     * Same as findView.
     */
    public <T extends View> T findViewById(@IdRes int id) {
        return findView(id);
    }

    protected void findViews() {
    }

    protected void initViews() {
    }

    protected void registerViews() {
    }
}
