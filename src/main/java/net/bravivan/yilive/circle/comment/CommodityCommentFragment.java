/*
 * Pages through evaluations of the current circle, 20 per request, into a CommentAdapter shown in
 * a pull-to-refresh list. refresh resets the page counter, clears the adapter and re-enables
 * load-more before requesting page one. Pull-to-refresh and every onResume go through refresh,
 * while reaching the end calls getNextPage for the following page. Load-more is turned off once a
 * page returns fewer than 20 items, the request fails, or the server reports failure. A result
 * with no comments at all shows an empty-state message.
 */
package net.bravivan.yilive.circle.comment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;

import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.PageData;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.base.PageLoadView;
import net.bravivan.yilive.circle.entity.CircleInfo;
import net.bravivan.yilive.goods.entity.Comment;
import net.bravivan.yilive.utils.ToastUtil;

/**
 * 商品评价
 */

public class CommodityCommentFragment extends BaseNotifyFragment implements PageLoadView {

    /**
     * Holds the last requested page, counted from 1. 0 means none has been requested yet, since
     * getNextPage increments before building the request.
     */
    private int pageNo = 0;
    private RefreshableRecyclerView recyclerView;
    private CommentAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        setContentView(R.layout.fragment_refreshable_recycler_view);
        findViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from page one every time the fragment resumes, so pages loaded earlier are
        // dropped on return.
        refresh();
    }

    private void init() {
        adapter = new CommentAdapter(getActivity());
    }

    @Override
    protected void findViews() {
        recyclerView = (RefreshableRecyclerView) findView(R.id.refreshable_recycler_view);
        recyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.getRecyclerView().setAdapter(adapter);
        recyclerView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        recyclerView.setOnLoadMoreListener(new RefreshableRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getNextPage();
            }
        });
    }

    @Override
    public void refresh() {
        pageNo = 0;
        adapter.clear();
        // Re-enabled here because a short page or a failure in the previous pass may have switched
        // it off.
        recyclerView.setCanLoadMore(true);
        resetLoading();
        getNextPage();
    }

    @Override
    public void getNextPage() {
        // The increment comes first, so the first call after refresh asks for pageNo=1.
        pageNo += 1;
        RequestBuilder requestBuilder = RequestBuilder.get()
                .url("https://api.shop.example/evaluation/findByCircleIdAsAll")
                .addParameter("circleId", CircleInfo.getCircleId() + "")
                .addParameter("pageNo", pageNo + "")
                .addParameter("pageSize", "20");
        request(requestBuilder, new RequestListener() {
            @Override
            public void onStart() {
                startLoading();
            }

            @Override
            public void onFail(Throwable e) {
                finishLoading();
                // After a failure, paging stops until the next refresh.
                recyclerView.setCanLoadMore(false);
            }

            @Override
            public void onSuccess(Response response) {
                finishLoading();
                if (response.isSuccess()) {
                    PageData pageData = response.convertDataToObject(PageData.class);
                    List<Comment> list = pageData.convertData(Comment.class);
                    adapter.addComments(list);
                    adapter.notifyDataSetChanged();
                    // A page shorter than the requested size is taken as the last one. For
                    // example, 45 comments arrive as 20, 20 and 5, so the third response turns
                    // load-more off. This check must match the pageSize parameter.
                    if (list.size() < 20) {
                        recyclerView.setCanLoadMore(false);
                    }
                    // This is true only when no page has added anything, which in practice means
                    // the first page came back empty.
                    if (adapter.getItemCount() == 0) {
                        loadingEmpty("还没有任何人评价您的订单", "提升好评率，能让客户更放心购买哦~");
                    }
                } else {
                    ToastUtil.show(response.getMessage());
                    recyclerView.setCanLoadMore(false);
                }
            }
        });
    }

    @Override
    public void startLoading() {
        // Only the first page of a pass turns on the swipe spinner. Later pages do not touch it.
        if (pageNo == 1) {
            recyclerView.getSwipeRefreshLayout().setRefreshing(true);
        }
    }

    @Override
    public void finishLoading() {
        // Called on both success and failure, so the list's refresh and load-more state is
        // finished either way.
        recyclerView.complete();
    }
}
