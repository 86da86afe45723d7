/*
 * Two-tab dynamics screen: a ViewPager holding a released page and a related page, linked to a
 * TabLayout. The relatedToMe argument opens it on the second tab, and refresh passes on to both
 * pages. Once the view exists it asks the server for new items since the previous visit, using a
 * time kept in shared preferences, and shows an indicator over the first tab; any page change
 * hides it again.
 */
package net.bravivan.yilive.main.mine.personalDynamics;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.DateUtils;
import net.bravivan.library.utils.SharedPreferenceUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.base.HolderGetter;
import net.bravivan.yilive.main.local.entity.NewMsgInfo;

public class MyDynamicsFragment extends BaseRefreshableFragment implements HolderGetter<MyDynamicsFragment> {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private boolean relatedToMe;

    private FragmentPagerAdapter adapter;
    private BasePageLoadFragment[] fragments;
    private String[] titles;
    private View newMsgView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // init builds the pages and the adapter that findViews installs, so the order init,
        // setContentView, findViews matters.
        super.onCreate(savedInstanceState);
        init();
        setContentView(R.layout.fragment_personal_dynamics_my);
        findViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreate has found the views, because the response handler touches tabLayout
        // and newMsgView.
        getNewCount();
    }

    private void init() {
        Bundle args = getArguments();
        // getArguments must be non-null; the same bundle is also handed to the released page.
        relatedToMe = args.getBoolean("relatedToMe");
        ReleasedFragment releasedFragment = new ReleasedFragment();
        // The released page gets this fragment as its HolderGetter. It also gets the
        // notify-fragment getter, which is read at this point, so that getter must be set on this
        // fragment before onCreate.
        releasedFragment.setHolderGetter(this);
        RelatedFragment relatedFragment = new RelatedFragment();
        releasedFragment.setNotifyFragmentHolderGetter(getNotifyFragmentHolderGetter());
        releasedFragment.setArguments(getArguments());
        fragments = new BasePageLoadFragment[]{
                releasedFragment,
                relatedFragment
        };
        titles = new String[]{"发布", "与我相关"};
        adapter = new FragmentPagerAdapter(getChildFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages are kept instead of being destroyed
            }
        };
    }

    @Override
    protected void findViews() {
        tabLayout = (TabLayout) findView(R.id.my_dynamics_tab);
        viewPager = (ViewPager) findView(R.id.my_dynamics_pager);
        newMsgView = findView(R.id.my_dynamics_new_msg);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any page change, including a swipe back to the first tab, hides the new-message
                // indicator.
                newMsgView.setVisibility(View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        if (relatedToMe) {
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    public void refresh() {
        for (BasePageLoadFragment fragment : fragments) {
            fragment.refresh();
        }
    }

    /**
     * Rewrites the first tab's title, e.g. total 8 gives "发布 8"; the tab exists only after
     * findViews has linked the pager.
     */
    public void setEventTotalCount(int total) {
        tabLayout.getTabAt(0).setText("发布 " + total);
    }

    private void getNewCount() {
        // Reads the previous visit time, falling back to now when none is stored, then overwrites
        // it with now, so the query covers the span since the last visit. Swapping the two lines
        // would always send the current time.
        String time = SharedPreferenceUtil.getStringContent(getActivity(), "lastLocalRefreshTime", DateUtils.getTimeString(System.currentTimeMillis()));
        SharedPreferenceUtil.saveStringContent(getActivity(), "lastLocalRefreshTime", DateUtils.getTimeString(System.currentTimeMillis()));
        request(RequestBuilder.get()
                .url("https://api.shortvideo.example/article/findrelatetoothercount")
                .addParameter("time", time), new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Response response) {
                // The indicator changes only on a successful response; a failed request or an
                // unsuccessful response leaves it as it was.
                if (response.isSuccess()) {
                    NewMsgInfo info = response.convertDataToObject(NewMsgInfo.class);
                    // Shown only when the count is positive and the first tab is still selected,
                    // since the user may have switched tabs while the request ran.
                    if (info.getNewcount() > 0 && tabLayout.getSelectedTabPosition() == 0) {
                        newMsgView.setVisibility(View.VISIBLE);
                    } else {
                        newMsgView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFail(Throwable e) {

            }
        });
    }

    @Override
    public MyDynamicsFragment getHolder() {
        return this;
    }
}
