/*
 * Hosts one ReleasedFragment in its layout container, handing it this fragment's arguments and
 * notify-fragment getter; refresh is passed on to that page.
 */
package net.bravivan.yilive.main.mine.personalDynamics;

import android.os.Bundle;
import android.support.annotation.Nullable;

import net.bravivan.yilive.R;

public class OtherDynamicsFragment extends BaseRefreshableFragment {

    private ReleasedFragment releasedFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_personal_dynamics_other);
        releasedFragment = new ReleasedFragment();
        releasedFragment.setArguments(getArguments());
        // The getter is copied at creation, so it must be set on this fragment before onCreate
        // runs.
        releasedFragment.setNotifyFragmentHolderGetter(getNotifyFragmentHolderGetter());
        getFragmentManager().beginTransaction().replace(R.id.personal_dynamics_content_released, releasedFragment).commit();
    }

    @Override
    public void refresh() {
        releasedFragment.refresh();
    }
}
