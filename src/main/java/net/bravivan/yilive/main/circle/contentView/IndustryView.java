/*
 * Shows a list of BestIndustry entries as swipeable pages of eight, each page a four-column grid
 * of two rows, with an indicator that tracks the current page. The constructors inflate the layout
 * and find the pager and indicator, so `setDatas` works only after construction. `setDatas` builds
 * one RecyclerView per page. Every page's `IndustryAdapter` shares the full list and offsets its
 * positions by its page index. The pages go into `CategoryViewPagerAdapter`, and a page-change
 * listener moves the indicator. Tapping an item opens the industry detail with that entry's name
 * and id.
 */
package net.bravivan.yilive.main.circle.contentView;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.circle.IndustryDetailFragment;
import net.bravivan.yilive.main.circle.entity.BestIndustry;
import net.bravivan.yilive.view.IndustryIndicatorView;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

/**
 * 分页展示行业列表，每页两行四列
 */
public class IndustryView extends LinearLayout {

    /**
     * Items per page: four columns times two rows, used both to count pages and to slice the list
     * inside each page's adapter.
     */
    public static final int HOME_ENTRANCE_PAGE_SIZE = 8;

    /**
     * Height of one grid row in pixels; the pager is sized to two of these rows.
     */
    private int mItemHeight = ScreenUtil.dip2px(getContext(), 88);

    private ViewPager mViewPager;
    private IndustryIndicatorView mIndicator;

    private List<BestIndustry> mDatas;

    private LayoutInflater mInflater;

    public IndustryView(Context context) {
        super(context);
        this.initialView(context);
    }

    public IndustryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.initialView(context);
    }

    public IndustryView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initialView(context);
    }

    private void initialView(Context context) {
        mInflater = LayoutInflater.from(context);
        setLayoutParams(new LinearLayoutCompat.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        addView(LayoutInflater.from(context).inflate(R.layout.view_shop_industry_content, null));
        mViewPager = (ViewPager) findViewById(R.id.viewpager_industry);
        mIndicator = (IndustryIndicatorView) findViewById(R.id.viewpager_indicator);
        // Fixes the pager height to two rows so the grid pages have room for both rows of items.
        mViewPager.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mItemHeight * 2));
    }

    /**
     * A null or empty list only stores the reference and leaves the pager and indicator as they
     * were.
     */
    public void setDatas(List<BestIndustry> mDatas) {
        this.mDatas = mDatas;
        if (mDatas != null && mDatas.size() > 0) {
            // Rounds up so a partial last page still gets a page, e.g. 10 items / 8 = 1.25, giving
            // 2 pages.
            int pageCount = (int) Math.ceil(mDatas.size() * 1.0 / HOME_ENTRANCE_PAGE_SIZE);
            List<View> viewList = new ArrayList<>();
            for (int index = 0; index < pageCount; index++) {
                RecyclerView recyclerView = (RecyclerView) mInflater.inflate(R.layout.fragment_recycler_view, mViewPager, false);
                recyclerView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(getContext(), mItemHeight * 2)));
                recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
                // Each adapter receives the whole list plus its page index and picks out its own
                // slice, so no sublists are copied.
                IndustryAdapter adapter = new IndustryAdapter(getContext(), mDatas, index, HOME_ENTRANCE_PAGE_SIZE);
                recyclerView.setAdapter(adapter);
                viewList.add(recyclerView);
            }
            mIndicator.setIndicatorCount(pageCount);
            CategoryViewPagerAdapter adapter = new CategoryViewPagerAdapter(viewList);
            mViewPager.setAdapter(adapter);
            // Puts the indicator on the pager's current page right after the adapter is set,
            // before any swipe happens.
            mIndicator.setCurrentIndicator(mViewPager.getCurrentItem());
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    mIndicator.setCurrentIndicator(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
    }

    /**
     * Pages are prebuilt views held in a list, so no page is created lazily.
     */
    private class CategoryViewPagerAdapter extends PagerAdapter {
        private List<View> mList;

        public CategoryViewPagerAdapter(List<View> mList) {
            this.mList = mList;
        }

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The object returned by `instantiateItem` is the page view itself, so identity is the
            // match test.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // The view stays in `mList` after removal, so the same RecyclerView is re-added when
            // the page comes back.
            container.removeView(mList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mList.get(position));
            return mList.get(position);
        }
    }

    private class IndustryAdapter extends EasyAdapter {
        private List<BestIndustry> industries;
        private int mPageIndex;
        private int mPageSize;

        public IndustryAdapter(Context mContext, List<BestIndustry> industries, int pageIndex, int pageSize) {
            super(mContext);
            this.industries = industries;
            this.mPageIndex = pageIndex;
            this.mPageSize = pageSize;
        }

        @Override
        public void onBindViewHolder(EasyViewHolder holder, final int position) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    mItemHeight);
            holder.itemView.setLayoutParams(layoutParams);

            // Turns the in-page position into an index into the full list, e.g. page 1, position 1
            // with page size 8 gives 9.
            final int pos = position + this.mPageIndex * this.mPageSize;
            ImageLoadUtils.loadImage(getContext(), industries.get(pos).getImg().trim(), holder.getImageView(R.id.industry_image));
            holder.getTextView(R.id.industry_name).setText(industries.get(pos).getName());
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses `pos` captured at bind time, so the click opens the entry this holder
                    // was last bound to.
                    IndustryDetailFragment.detail(getContext(), industries.get(pos).getName(), industries.get(pos).getId());
                }
            });
        }

        @Override
        public int getItemCount() {
            // A full page if more items follow this page, otherwise the remainder; with 10 items
            // page 0 gives 8 (10 > 8), and page 1 gives 10 - 8 = 2 (10 is not > 16).
            return industries.size() > (this.mPageIndex + 1) * this.mPageSize ? this.mPageSize :
                    industries.size() - this.mPageIndex * this.mPageSize;
        }

        @Override
        public int getItemLayout(int viewType) {
            return R.layout.item_industry_display;
        }

        @Override
        public long getItemId(int position) {
            // The id is the item's absolute index in the full list, so ids are unique across
            // pages.
            return this.mPageSize * this.mPageIndex + position;
        }

    }
}
