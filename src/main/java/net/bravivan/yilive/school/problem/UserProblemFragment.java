/*
 * Shows one page of problems for each category tab returned for the id in its arguments. After the
 * tab request succeeds, it creates one CommonProblemFragment per tab and binds a pager and
 * TabLayout with custom icon-and-name tab views. The first tab's list is loaded right away; other
 * tabs load when selected, but only once isFirstIn has been cleared by onResume. The fragment list
 * and the tab list are matched by index throughout.
 */
package net.bravivan.yilive.school.problem;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.school.entity.AreaTab;
import net.bravivan.yilive.school.view.NoScrollViewPager;
import net.bravivan.yilive.utils.ToastUtil;

public class UserProblemFragment extends BaseNotifyFragment {
    private TabLayout mTabLayout;
    private NoScrollViewPager mViewPager;
    private List<CommonProblemFragment> mFragmentList;
    private int id;
    /**
     * Stays true until the first onResume. While it is true, tab selections don't load a list.
     */
    private boolean isFirstIn = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        setContentView(R.layout.fragment_problems_area);
        findViews();
        getUserProblemData();
    }

    @Override
    public void onResume() {
        super.onResume();
        isFirstIn = false;
    }

    private void init() {
        mFragmentList = new ArrayList<>();
        Bundle bundle = getArguments();
        if (bundle != null){
            // getInt returns 0 when the key is absent, so the request then uses id "0".
            id = bundle.getInt("id");
        }
    }

    @Override
    protected void findViews() {
        mTabLayout = (TabLayout) findViewById(R.id.problem_item_tab);
        mViewPager = (NoScrollViewPager) findViewById(R.id.problem_viewpager);
    }

    /**
     * Must run after setupWithViewPager, which creates one tab per page, so getTabAt(i) is
     * non-null for every i below count.
     */
    private void setTab(final List<AreaTab> problemTabList) {
        int count = problemTabList.size();
        for (int i = 0; i < count; i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            tab.setCustomView(getTabView(problemTabList, i));
        }
    }

    private View getTabView(List<AreaTab> problemTabList, int i) {
        // Inflated with a null parent, so the tab's root layout parameters from XML are not
        // applied.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_common_problem_tab, null);
        TextView textView = (TextView) view.findViewById(R.id.text_tab);
        textView.setText(problemTabList.get(i).getName());
        ImageView imageView = (ImageView) view.findViewById(R.id.image_tab);
        ImageLoadUtils.loadImage(getContext(), problemTabList.get(i).getImg(), imageView);
        return view;
    }

    private void getUserProblemData() {
        RequestBuilder builder = RequestBuilder.get().url("https://api.school.example/question/MainEntrance")
                .addParameter("id", ""+id);
        request(builder, new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()){
                    final List<AreaTab> problemTabList = response.convertDataToList(AreaTab.class);
                    // One fragment per tab, in the same order as problemTabList. The adapter, the
                    // first load and the tab listener all rely on this index match.
                    for (int i = 0; i < problemTabList.size(); i++) {
                        mFragmentList.add(CommonProblemFragment.newInstance());
                    }
                    mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
                        @Override
                        public Fragment getItem(int position) {
                            return mFragmentList.get(position);
                        }

                        @Override
                        public int getCount() {
                            return mFragmentList.size();
                        }

                        @Override
                        public CharSequence getPageTitle(int position) {
                            return problemTabList.get(position).getName();
                        }

                        // The empty body skips the default removal, so a page's fragment is never
                        // torn down once created.
                        @Override
                        public void destroyItem(ViewGroup container, int position, Object object) {
                        }
                    });
                    mViewPager.setScroll(false);
                    // The limit equals the tab count, so every page is kept alive; with 4 tabs the
                    // limit is 4.
                    mViewPager.setOffscreenPageLimit(problemTabList.size());
                    mTabLayout.setupWithViewPager(mViewPager);
                    setTab(problemTabList);
                    mViewPager.setCurrentItem(0);
                    // The selection listener is registered only below, so the first tab's list is
                    // requested directly. An empty tab list skips this, which avoids get(0)
                    // failing.
                    if (!problemTabList.isEmpty()) {
                        int id = problemTabList.get(0).getId();
                        mFragmentList.get(0).getUserProblemList(id);
                    }
                    mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                        @Override
                        public void onTabSelected(TabLayout.Tab tab) {
                            if (!isFirstIn){
                                // The tab position indexes both lists, which stay in the same
                                // order.
                                int id = problemTabList.get(tab.getPosition()).getId();
                                mFragmentList.get(tab.getPosition()).getUserProblemList(id);
                            }
                        }

                        @Override
                        public void onTabUnselected(TabLayout.Tab tab) {

                        }

                        @Override
                        public void onTabReselected(TabLayout.Tab tab) {

                        }
                    });
                }else{
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }
}
