package net.bravivan.yilive.main.circle;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pager adapter for tabbed pages whose fragments are kept by the caller. notifyDataSetChanged
 * rebinds every page (getItemPosition answers POSITION_NONE), so changed titles show at once. Each
 * position keeps its first fragment, found again by its position tag, also after a recreation.
 */
public abstract class CirclePagerAdapter extends FragmentPagerAdapter {

    public CirclePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
