/*
 * Shows a paged, pull-to-refresh list of notices and opens a tapped notice's detail page in a web
 * view. onCreate builds the adapter over homeNews, inflates the layout and wires the views, and
 * onViewCreated starts the first load through refresh. refresh resets pageNo and calls
 * getNextPage, which pages forward. startLoading and finishLoading treat pageNo == 1 as a refresh.
 * A row tap fetches the detail, bumps the hit count through the shared mHits field and redraws
 * that row's count.
 */
package net.bravivan.yilive.main.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.DateUtils;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.WebViewFragment;
import net.bravivan.yilive.base.PageLoadView;
import net.bravivan.yilive.main.home.entity.HomeNews;
import net.bravivan.yilive.utils.Thumbnail;
import net.bravivan.yilive.utils.ToastUtil;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

public class NewsFragment extends BaseNotifyFragment implements View.OnClickListener, PageLoadView {

    private RecyclerView mRecyclerView;
    private EasyAdapter adapter;
    private SmartRefreshLayout refreshLayout;

    /**
     * Last page requested; 0 means none yet, so the first request is page 1.
     */
    private int pageNo = 0;
    /**
     * Hit count of the notice being opened, shared by jumpNewsDetail's callback and toggleState.
     */
    private long mHits;
    /**
     * Backing list for the adapter, appended page by page and cleared on refresh.
     */
    private List<HomeNews> homeNews;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before findViews, which attaches this adapter to the RecyclerView.
        init();
        setContentView(R.layout.fragment_smart_refresh_layout);
        findViews();
    }

    private void init() {
        homeNews = new ArrayList<>();
        // The adapter reads homeNews directly, so each change to the list needs
        // notifyDataSetChanged.
        adapter = new EasyAdapter(getContext()) {

            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                showNewsData(holder, position);
            }

            @Override
            public int getItemCount() {
                return homeNews.size();
            }

            @Override
            public int getItemLayout(int viewType) {
                return R.layout.item_home_news;
            }
        };
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        showLoading();
        refresh();
    }

    @Override
    protected void findViews() {
        refreshLayout = (SmartRefreshLayout) findView(R.id.refreshLayout);
        mRecyclerView = (RecyclerView) findView(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(adapter);
        registerViews();
    }

    @Override
    protected void registerViews() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                getNextPage();
            }
        });
    }

    /**
     * 显示新闻列表数据
     *
     * @param holder
     * @param position
     */
    private void showNewsData(EasyViewHolder holder, int position) {
        // Returns without binding anything when the list is empty.
        if (homeNews.isEmpty()) return;
        HomeNews news = homeNews.get(position);
        holder.getTextView(R.id.tv_news_title).setText(news.getHeadline());
        ImageView mHot = holder.getImageView(R.id.iv_news_hot);
        if (news.isHotPintsed()) mHot.setVisibility(View.VISIBLE);
        else
            mHot.setVisibility(View.GONE);
        TextView mHitsText = holder.getTextView(R.id.tv_news_see);
        showHits(news.getHits(), mHitsText);
        holder.getTextView(R.id.tv_news_date).setText(DateUtils.getDateString(news.getAddTime()));
        ImageView mImageView = holder.getImageView(R.id.iv_news_img);
        String coverImage = news.getNoticeImage();
        if (TextUtils.isEmpty(coverImage)) {
            // With no cover image, loadImageForGongShangLian is called; it takes no URL.
            ImageLoadUtils.loadImageForGongShangLian(getContext(), mImageView);
        } else {
            // Loads a thumbnail URL built from the cover as a rounded image with a corner value of
            // 5.
            ImageLoadUtils.loadRoundImage(getContext(), Thumbnail.getHWThumb(coverImage, 148, 226), mImageView, 5);
        }
        // The row remembers its position so onClick can find the item; each bind overwrites it.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
    }

    /**
     * 打开公告/动态详情
     *
     * @param position 点击位置
     */
    private void jumpNewsDetail(final int position) {
        final HomeNews tempNews = homeNews.get(position);
        if (tempNews == null) {
            ToastUtil.show("获取公告详情失败，请稍后再试！");
        } else {
            // Hits are copied before the request; on success they are incremented and written
            // back, so the list and the detail page show the new count without a refetch.
            mHits = tempNews.getHits();
            request(RequestBuilder.get().url("https://api.service.example/platNotice/detail")
                    .addParameter("id", tempNews.getId()), new RequestListener() {

                @Override
                public void onStart() {
                    showLoading();
                }

                @Override
                public void onFail(Throwable error) {
                    hideLoading();
                    ToastUtil.show(error.getMessage());
                }

                @Override
                public void onSuccess(Response response) {
                    hideLoading();
                    if (response.isSuccess()) {
                        // The detail response's content field is used as the page URL.
                        String dateUrl = response.convertDataToObject(HomeNews.class).getContent();
                        mHits++;
                        tempNews.setHits(mHits);
                        // Only an on-screen row is redrawn here; other rows show the new value
                        // when next bound, since tempNews is the same object held in homeNews.
                        toggleState(position);
                        // Hits are formatted as in showHits: 10000 becomes "1.0".
                        WebViewFragment.openNewsUrl(getContext(), "动态详情", dateUrl,
                                tempNews.getHeadline(), mHits > 9999 ? String.format(Locale.CHINA, "%.1f", mHits / 10000D) + "" : mHits + "",
                                DateUtils.getDateString(tempNews.getAddTime()));
                    } else {
                        ToastUtil.show(response.getMessage());
                    }
                }
            });
        }
    }

    /**
     * 显示观看人数
     *
     * @param hits
     * @param mHitsText
     */
    private void showHits(long hits, TextView mHitsText) {
        // Counts above 9999 are shown in units of ten thousand with one decimal: 12345 gives
        // "1.2", while 9999 stays "9999".
        if (hits > 9999)
            mHitsText.setText(String.format(Locale.CHINA, "%.1f", hits / 10000D));
        else
            mHitsText.setText(hits + "");
    }

    @Override
    public void onClick(View v) {
        jumpNewsDetail((int) v.getTag());
    }

    @Override
    public void refresh() {
        // Resetting to 0 makes getNextPage request page 1. Clearing first keeps stale rows off
        // screen while loading.
        pageNo = 0;
        homeNews.clear();
        adapter.notifyDataSetChanged();
        getNextPage();
    }

    /**
     * 刷新当前状态
     *
     * @param position 位置
     */
    private void toggleState(int position) {
        // Returns null when the row is not laid out, and then nothing is updated.
        EasyViewHolder holder = (EasyViewHolder) mRecyclerView.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            TextView mHitsText = holder.getTextView(R.id.tv_news_see);
            showHits(mHits, mHitsText);
        }
    }

    @Override
    public void getNextPage() {
        // pageNo is incremented before the request, so both callbacks already see the page being
        // loaded; the page size is 20.
        ++pageNo;
        request(RequestBuilder.post().url("https://api.service.example/platNotice/list")
                .addParameter("pageNo", pageNo + "").addParameter("pageSize", "20"), new RequestListener() {

            @Override
            public void onStart() {
                startLoading();
            }

            @Override
            public void onFail(Throwable error) {
                // Runs before the rollback so that its pageNo == 1 check still sees the failed
                // page.
                finishLoading();
                // Rolls back so the next load-more retries the same page.
                --pageNo;
            }

            @Override
            public void onSuccess(Response response) {
                finishLoading();
                if (response.isSuccess()) {
                    List<HomeNews> dateList = response.convertDataToList("data", HomeNews.class);
                    // An empty page turns on the no-more-data state and keeps pageNo advanced.
                    if (dateList.isEmpty()) {
                        refreshLayout.setNoMoreData(true);
                    } else {
                        homeNews.addAll(dateList);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // A non-success response also stops further load-more.
                    refreshLayout.setNoMoreData(true);
                }
            }
        });
    }

    @Override
    public void startLoading() {
        // Only the first page clears the no-more-data flag, so a refresh re-enables load-more
        // after the list was exhausted.
        if (1 == pageNo) {
            refreshLayout.setNoMoreData(false);
        }
    }

    @Override
    public void finishLoading() {
        // A first-page load ends the refresh animation. The load-more animation is ended after
        // every page; both use a 100 ms delay.
        if (1 == pageNo) {
            refreshLayout.finishRefresh(100);
        }
        refreshLayout.finishLoadMore(100);
        hideLoading();
    }
}
