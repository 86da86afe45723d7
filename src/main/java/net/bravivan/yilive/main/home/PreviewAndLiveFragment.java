/*
 * Hosts two tabs in a ViewPager, a preview list and a more-live list, with a back button that
 * finishes the activity. The starting tab comes from the "tabIndex" argument and defaults to 0.
 * openMoreLive opens the screen on tab 1. Both child fragments are created once in onCreate and
 * held in the content array, which the adapter indexes by page position.
 */
package net.bravivan.yilive.main.home;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import net.bravivan.library.base.BaseFragment;
import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.yilive.R;

public class PreviewAndLiveFragment extends BaseFragment {
    private String[] title;
    private Fragment[] content;

    public static void openMoreLive(Context context) {
        Bundle bundle = new Bundle();
        bundle.putInt("tabIndex", 1);
        JumpUtil.jump(context, PreviewAndLiveFragment.class.getName(), "", bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        int tabIndex = 0;
        // Valid values are 0 and 1, matching the two tabs built below.
        if (bundle != null && bundle.containsKey("tabIndex")) {
            tabIndex = bundle.getInt("tabIndex");
        }

        setContentView(R.layout.fragment_main_preview_live);

        findView(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        content = new Fragment[]{new RecommendPreviewFragment(),
                new MoreLiveFragment()};
        // Titles line up with the content array by index, so the two arrays must keep the same
        // length and order.
        title = new String[]{"直播预告", " 更多直播"};

        TabLayout tabLayout = (TabLayout) findView(R.id.tab);
        ViewPager viewPager = (ViewPager) findView(R.id.pager);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return content[position];
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return title[position];
            }

            @Override
            public int getCount() {
                return content.length;
            }

            // The empty body replaces the default detach of a page's fragment when the pager drops
            // it, so both fragment instances stay in place for the life of the screen.
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {

            }
        });
        // Selects the starting tab only after the pager has its adapter.
        tabLayout.getTabAt(tabIndex).select();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hides the container's navigation bar once the view exists; this step is skipped when
        // there is no container activity.
        ContainerActivity activity = getContainerActivity();
        if (activity != null) {
            activity.hideNavigationBar();
        }
    }
}
