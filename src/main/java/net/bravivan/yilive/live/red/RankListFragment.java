/*
 * Opens a screen of two tabs, a rewards ranking and a contribution ranking, for one live item.
 * showRank() serializes the Live to JSON into the arguments and init() parses it back. init()
 * therefore has to run before the two child fragments are built from live and userMember. A
 * FragmentPagerAdapter on the child fragment manager pages through the fixed fragment and title
 * arrays, linked to the TabLayout.
 */
package net.bravivan.yilive.live.red;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.live.entity.Live;
import net.bravivan.yilive.utils.ParcelableData;

public class RankListFragment extends BaseNotifyFragment {
    private String[] titles;
    private Fragment[] contents;
    private Live live;
    private String userMember;

    /**
     * The JSON is stored under the key "liveId", which init() reads back.
     */
    public static void showRank(Context ctx, Live live, String userMember) {
        Bundle bundle = new Bundle();
        bundle.putString("liveId", GsonUtil.newGson().toJson(live));
        bundle.putString("userMember", userMember);
        JumpUtil.jump(ctx, RankListFragment.class.getName(), "红地毯", bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        setContentView(R.layout.fragment_ranklist);
        // The order of contents must match titles, since one position indexes both arrays.
        contents = new Fragment[]{RewardsFragment.getInstance(live), ContributeFragment.getInstance(live, userMember)};
        titles = new String[]{"打赏榜", "贡献榜"};
        TabLayout tabLayout = ((TabLayout) findView(R.id.tab));
        ViewPager pager = (ViewPager) findView(R.id.pager);
        tabLayout.setupWithViewPager(pager);
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return contents[position];
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }

            @Override
            public int getCount() {
                return contents.length;
            }

            // Empty body with no call to super, so pages moved out of range are not detached and
            // keep their state.
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
            }
        });
    }

    private void init() {
        Bundle bundle = getArguments();
        // Expects the arguments that showRank() puts in place.
        live = ParcelableData.convert(bundle.getString("liveId"), Live.class);
        userMember = bundle.getString("userMember");
    }
}
