/*
 * Loads area stores page by page into the stores list and shows each as a row with image, name and
 * introduction. refresh resets pageNo to 0, empties the list and asks for page 1. Pull-to-refresh
 * calls refresh, and reaching the list's end calls getNextPage. Each response appends its page. A
 * short page, a failed request or an unsuccessful response stops load-more until the next refresh.
 */
package net.bravivan.yilive.main.farm;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.Utils;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.API;
import net.bravivan.yilive.R;
import net.bravivan.yilive.base.PageLoadView;
import net.bravivan.yilive.main.farm.entity.AreaStore;
import net.bravivan.yilive.utils.ToastUtil;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

/**
 * 地区馆: the paged list of area stores; a row opens its area store.
 */
public class FarmAreaStoreFragment extends BaseNotifyFragment implements PageLoadView {

    /**
     * This is sent as pageSize. It is also the length of a full page: a shorter reply marks the
     * last page.
     */
    private static final int PAGE_SIZE = 20;

    private RefreshableRecyclerView recyclerView;
    private final List<AreaStore> stores = new ArrayList<>();
    /**
     * Holds the last page requested. It is 0 before the first request, since getNextPage
     * increments it before sending.
     */
    private int pageNo = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_refreshable_recycler_view);
        recyclerView = findView(R.id.refreshable_recycler_view);
        recyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.getRecyclerView().setAdapter(new EasyAdapter(getContext()) {
            @Override
            public int getItemLayout(int viewType) {
                return R.layout.item_farm_area_store;
            }

            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                final AreaStore store = stores.get(position);
                // Requests the middle-size image URL for the store image.
                ImageLoadUtils.loadImage(getContext(), Utils.getMiddleImageUrl(store.getImage()), holder.getImageView(R.id.farm_store_image));
                holder.getTextView(R.id.farm_store_name).setText(store.getName());
                holder.getTextView(R.id.farm_store_introduce).setText(store.getIntroduce());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the store's detail page, passing its name as the title and its id.
                        FarmAreaStoreDetailFragment.openAreaStoreDetail(v.getContext(), store.getName(), store.getId());
                    }
                });
            }

            @Override
            public int getItemCount() {
                return stores.size();
            }
        });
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
        refresh();
    }

    @Override
    public void refresh() {
        pageNo = 0;
        // The list is emptied before the new first page arrives, so it shows no rows while
        // loading.
        stores.clear();
        recyclerView.getRecyclerView().getAdapter().notifyDataSetChanged();
        // A short or failed earlier load may have switched load-more off; a refresh turns it back
        // on.
        recyclerView.setCanLoadMore(true);
        resetLoading();
        getNextPage();
    }

    @Override
    public void getNextPage() {
        // The page number grows even when the request later fails, and it is never rolled back
        // here.
        pageNo++;
        request(RequestBuilder.get().url(API.farm.area_store_list)
                .addParameter("pageNo", pageNo + "")
                .addParameter("pageSize", PAGE_SIZE + ""), new RequestListener() {
            @Override
            public void onStart() {
                startLoading();
            }

            @Override
            public void onFail(Throwable e) {
                finishLoading();
                // After a failure, no further pages load until refresh.
                recyclerView.setCanLoadMore(false);
            }

            @Override
            public void onSuccess(Response response) {
                finishLoading();
                if (response.isSuccess()) {
                    List<AreaStore> list = response.convertDataToList(AreaStore.class);
                    stores.addAll(list);
                    recyclerView.getRecyclerView().getAdapter().notifyDataSetChanged();
                    // For example, pages of 20 and then 7 leave 27 stores and switch load-more
                    // off.
                    if (list.size() < PAGE_SIZE) {
                        recyclerView.setCanLoadMore(false);
                    }
                    // This shows only when the first page came back empty and nothing was loaded
                    // before.
                    if (stores.isEmpty()) {
                        loadingEmpty("暂无地区馆");
                    }
                } else {
                    ToastUtil.show(response.getMessage());
                    // An error response shows the server message and also stops paging.
                    recyclerView.setCanLoadMore(false);
                }
            }
        });
    }

    @Override
    public void startLoading() {
        // The swipe spinner appears only for the first page; later pages rely on the load-more
        // footer.
        if (pageNo == 1) {
            recyclerView.getSwipeRefreshLayout().setRefreshing(true);
        }
    }

    @Override
    public void finishLoading() {
        // Ends both the refresh spinner and any load-more state, whether the request succeeded or
        // failed.
        recyclerView.complete();
    }
}
