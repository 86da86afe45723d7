package net.bravivan.library.base;

/**
 * BaseNotifyFragment whose first load waits until the user can see it, for pages of a ViewPager
 * that would otherwise all load at once. lazyLoad runs once, the first time the fragment is
 * resumed while visible: from onResume when it is visible already, or from setUserVisibleHint
 * when its page is selected later.
 */
public class BaseLazyFragment extends BaseNotifyFragment {

    private boolean lazyLoaded;

    /**
     * The first load; called once.
     */
    protected void lazyLoad() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        tryLazyLoad();
    }

    @Override
    public void onResume() {
        super.onResume();
        tryLazyLoad();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        tryLazyLoad();
    }

    private void tryLazyLoad() {
        if (!lazyLoaded && isResumed() && getUserVisibleHint() && !isHidden() && getView() != null) {
            lazyLoaded = true;
            lazyLoad();
        }
    }
}
