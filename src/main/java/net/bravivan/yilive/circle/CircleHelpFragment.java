/*
 * Shows a searchable help list in a pull-to-refresh RecyclerView whose adapter always reports 12
 * rows of the item_circle_help layout and binds nothing to them. Refresh and load-more only move
 * pageNo: refresh sets it to 0 and calls getNextPage, which increments it, and the loading
 * callbacks treat pageNo 1 as the first page. The search bar opens SearchFragment with the
 * circleHelp flag, and the back button finishes.
 */
package net.bravivan.yilive.circle;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.base.PageLoadView;
import net.bravivan.yilive.search.SearchFragment;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

public class CircleHelpFragment extends BaseNotifyFragment implements View.OnClickListener, PageLoadView {

    private SmartRefreshLayout refreshLayout;
    private EasyAdapter adapter;
    private int pageNo = 0;
    /**
     * One Bundle is reused for every search tap, and the circleHelp flag is rewritten to true each
     * time.
     */
    private Bundle bundle = new Bundle();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        setContentView(R.layout.fragment_circle_help);
        findViews();
    }

    private void init() {
        hideNavigationBar();
        adapter = new EasyAdapter(getContext()) {
            @Override
            public int getItemCount() {
                // The row count is fixed and independent of pageNo, so load-more never adds rows.
                return 12;
            }

            @Override
            public int getItemLayout(int viewType) {
                return R.layout.item_circle_help;
            }

            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
            }
        };
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Only moves pageNo to 1; no data request is made here.
        refresh();

    }

    @Override
    protected void findViews() {
        refreshLayout = (SmartRefreshLayout) findView(R.id.refreshLayout);
        RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        registerViews();
    }

    @Override
    protected void registerViews() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                getNextPage();
            }
        });
        findView(R.id.search_bar).setOnClickListener(this);
        findView(R.id.search_bar_back).setOnClickListener(this);
    }

    /**
     * Looks up the row's head image, title, description and three image views without filling
     * them. It then tags the row with its position and routes the row's clicks to this fragment's
     * onClick.
     */
    private void showCircleHelpData(EasyViewHolder holder, int type, final int position) {
        holder.getImageView(R.id.iv_circle_head);
        holder.getTextView(R.id.tv_circle_title);
        holder.getTextView(R.id.tv_circle_desc);
        holder.getImageView(R.id.circle_img_one);
        holder.getImageView(R.id.circle_img_two);
        holder.getImageView(R.id.circle_img_three);

        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.search_bar:
                bundle.putBoolean("circleHelp",true);
                JumpUtil.jump(getContext(),
                        SearchFragment.class.getName(),
                        "",bundle);
                break;
            case R.id.search_bar_back:
                finish();
                break;
        }
    }


    @Override
    public void refresh() {
        pageNo = 0;
        getNextPage();
    }

    @Override
    public void getNextPage() {
        pageNo++;

    }

    @Override
    public void startLoading() {
        // pageNo is 1 right after refresh, so the no-more-data state is cleared only for a first
        // page.
        if (1 == pageNo) {
            refreshLayout.setNoMoreData(false);
        }
    }

    @Override
    public void finishLoading() {
        if (1 == pageNo) {
            // The refresh indicator is ended only for the first page, with a 100 ms delay, while
            // load-more is ended on every call.
            refreshLayout.finishRefresh(100);
        }
        refreshLayout.finishLoadMore(100);
    }

}
