/*
 * A vertical container with a 56dp tab bar on top and a two-page ViewPager filling the rest of the
 * height. Page 0 is a scrollable web view for details and page 1 is a comment list. The tab layout
 * is bound to the pager, so the tab titles come from the adapter's page titles. ScrollState is
 * implemented by delegating atTop to the visible page. A Callback reports taps on the back button
 * and the first time the comment page is selected.
 */
package net.bravivan.yilive.goods.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.view.scrollPager.ScrollState;
import net.bravivan.yilive.view.scrollPager.ScrollableWebView;

public class GoodsDetailLayout extends LinearLayout implements ScrollState {

    /**
     * Serves the two views built once in init instead of creating a view per position, so the same
     * instances are added to the pager each time.
     */
    private class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            // Position 0 maps to the web view and every other position maps to the comment list.
            if (position == 0) {
                view = webView;
            } else {
                view = recyclerView;
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab titles: details for page 0, reviews for page 1.
            return position == 0 ? "详情" : "评价";
        }
    }

    /**
     * Makes sure onCommentFirstSelected fires at most once for each layout instance.
     */
    private boolean isCommentSelected = false;

    private View actionBar;
    private ScrollableWebView webView;
    private CommentRecyclerView recyclerView;
    private ViewPager viewPager;

    private Callback callback;

    public GoodsDetailLayout(Context context) {
        super(context);
        init();
    }

    public GoodsDetailLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GoodsDetailLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GoodsDetailLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);

        // The bar is inflated without a parent, so explicit params follow: full width and 56dp
        // high.
        actionBar = LayoutInflater.from(getContext()).inflate(R.layout.layout_goods_detail_tab, null);
        actionBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(getContext(), 56)));
        addView(actionBar);
        TabLayout tabLayout = (TabLayout) actionBar.findViewById(R.id.goods_detail_tab);
        actionBar.findViewById(R.id.goods_detail_tab_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != callback) {
                    callback.onGoBack();
                }
            }
        });

        viewPager = new ViewPager(getContext());
        tabLayout.setupWithViewPager(viewPager);
        // A height of 0 with weight 1 makes the pager take all the height left below the bar.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        layoutParams.weight = 1;
        viewPager.setLayoutParams(layoutParams);
        addView(viewPager);

        // Both page views are created before the adapter is set, so instantiateItem never hands
        // out a null view.
        webView = new ScrollableWebView(getContext());
        recyclerView = new CommentRecyclerView(getContext());

        viewPager.setAdapter(new MyPagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The flag is set whether or not a callback exists. If no callback is set at the
                // first switch to page 1, that first selection is consumed and never reported.
                if (1 == position && !isCommentSelected) {
                    isCommentSelected = true;
                    if (null != callback) {
                        callback.onCommentFirstSelected();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public boolean atTop() {
        // The current item index is used as the child index. The result is true only if that child
        // implements ScrollState and reports that it is at the top; any other child gives false.
        View view = viewPager.getChildAt(viewPager.getCurrentItem());
        return view instanceof ScrollState && ((ScrollState) view).atTop();
    }

    @Override
    public boolean atBottom() {
        // Never reports being at the bottom.
        return false;
    }

    @Override
    public void onScroll() {

    }

    /**
     * These getters expose the inner views so the owner can load the detail page and the comments
     * and can control the pager.
     */
    public ScrollableWebView getWebView() {
        return webView;
    }

    public CommentRecyclerView getRecyclerView() {
        return recyclerView;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public interface Callback {
        void onCommentFirstSelected();

        void onGoBack();
    }

    /**
     * The callback may be null; every call site checks for null before using it.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
