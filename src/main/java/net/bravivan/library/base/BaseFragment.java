package net.bravivan.library.base;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import net.bravivan.library.request.BaseRequestListener;
import net.bravivan.library.request.RequestBuilder;

/**
 * Base fragment whose view is inflated by setContentView, usually from onCreate, so views can be
 * looked up with findView before onCreateView runs. onCreateView then returns that same view,
 * also when the fragment's view is created again (a ViewPager page coming back), so its state is
 * kept.
 * <p>
 * findViews, initViews and registerViews are empty hooks that subclasses call themselves, in the
 * order they need (normally right after setContentView); the base class never calls them.
 */
public class BaseFragment extends Fragment {

    /**
     * The layout given to setContentView. Kotlin subclasses may also assign it directly
     * ({@code contentView = R.layout.x}); the layout is then inflated on first use of
     * getBaseView or findView.
     */
    @LayoutRes
    protected int contentView;

    private View baseView;
    /**
     * The layout currently inflated, so a later direct assignment of contentView is noticed.
     */
    private int inflatedLayout;

    /**
     * Inflates the layout at once (the fragment must be attached), replacing any earlier one.
     */
    public void setContentView(@LayoutRes int layoutResID) {
        contentView = layoutResID;
        inflatedLayout = layoutResID;
        baseView = inflateContent(layoutResID);
    }

    /**
     * Inflates the layout and returns the fragment's root view.
     */
    protected View inflateContent(@LayoutRes int layoutResID) {
        // A FrameLayout parent (not attached) keeps the layout's own width and height.
        return getLayoutInflater().inflate(layoutResID, new FrameLayout(getActivity()), false);
    }

    /**
     * The fragment's root view, or null before setContentView.
     */
    public View getBaseView() {
        if (contentView != 0 && contentView != inflatedLayout) {
            setContentView(contentView);
        }
        return baseView;
    }

    /**
     * For subclasses that build the root view before any content is set (BaseNotifyFragment).
     */
    protected void setBaseView(View baseView) {
        this.baseView = baseView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = getBaseView();
        if (view == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        // The view outlives onDestroyView; make sure it is free before it is added again.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    /**
     * Only passes on. view is marked nullable here so Kotlin subclasses may declare it either as
     * View or as View?; the framework always passes one.
     */
    @Override
    public void onViewCreated(@Nullable View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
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

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    /**
     * The hosting ContainerActivity, or null when the fragment is detached or hosted elsewhere.
     */
    public ContainerActivity getContainerActivity() {
        return getActivity() instanceof ContainerActivity ? (ContainerActivity) getActivity() : null;
    }

    /**
     * Sends the request through the hosting BaseActivity, so it is cancelled when that activity
     * is destroyed. Dropped without a callback when the fragment is not attached.
     */
    public <T> void request(RequestBuilder builder, BaseRequestListener<T> requestListener) {
        BaseActivity activity = getBaseActivity();
        if (activity != null) {
            activity.request(builder, requestListener);
        }
    }
}
