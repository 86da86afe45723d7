/*
 * Fragment base that stores a HolderGetter for a BaseNotifyFragment so a container can pass it on
 * to child pages, and that offers a refresh hook.
 */
package net.bravivan.yilive.main.mine.personalDynamics;

import net.bravivan.library.base.BaseFragment;
import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.yilive.base.HolderGetter;

public class BaseRefreshableFragment extends BaseFragment {

    private HolderGetter<BaseNotifyFragment> notifyFragmentHolderGetter;

    public void setNotifyFragmentHolderGetter(HolderGetter<BaseNotifyFragment> notifyFragmentHolderGetter) {
        this.notifyFragmentHolderGetter = notifyFragmentHolderGetter;
    }

    public HolderGetter<BaseNotifyFragment> getNotifyFragmentHolderGetter() {
        return notifyFragmentHolderGetter;
    }

    /**
     * Empty by default; subclasses override it to reload their content.
     */
    public void refresh() {

    }
}
