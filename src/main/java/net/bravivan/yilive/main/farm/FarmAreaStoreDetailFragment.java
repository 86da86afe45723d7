/*
 * Shows one area store: a header loaded once from the detail endpoint, then a paged list that
 * switches between goods and stores as the tab changes. refresh resets the page counter, clears
 * both lists, swaps the layout manager and asks for the first page; getNextPage raises pageNo
 * before each request and drops answers that arrive for a tab no longer selected. The adapter
 * reads the shared tab field and both lists directly, so it renders the list that matches the
 * current tab. Loading more stops once a page brings fewer than PAGE_SIZE items, the server
 * reports an error, or a request for the current tab fails.
 */
package net.bravivan.yilive.main.farm;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.API;
import net.bravivan.yilive.R;
import net.bravivan.yilive.base.PageLoadView;
import net.bravivan.yilive.circle.CircleInfoFragment;
import net.bravivan.yilive.goods.GoodsDetailFragment;
import net.bravivan.yilive.main.farm.entity.AreaCircleList;
import net.bravivan.yilive.main.farm.entity.AreaGoods;
import net.bravivan.yilive.main.farm.entity.AreaStore;
import net.bravivan.yilive.search.SearchFragment;
import net.bravivan.yilive.utils.ToastUtil;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

/**
 * One area store (地区馆): its picture and introduction, then its goods or its stores (two tabs),
 * paged. The search bar searches inside this area store.
 */
public class FarmAreaStoreDetailFragment extends BaseNotifyFragment implements PageLoadView, View.OnClickListener {

    /**
     * Sent as pageSize and also used to spot the last page: a page of 20 items keeps loading
     * enabled, while a page of 13 turns it off.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * These values must match the order the tabs are added in onCreate, because onTabSelected
     * stores the tab position directly in tab.
     */
    private static final int TAB_GOODS = 0;
    private static final int TAB_STORES = 1;

    private String areaStoreId;
    private RefreshableRecyclerView recyclerView;
    private final List<AreaGoods> goods = new ArrayList<>();
    private final List<AreaCircleList.AreaCircle> stores = new ArrayList<>();
    private int tab = TAB_GOODS;
    /**
     * Number of the last page requested; 0 right after refresh, so the first request asks for page
     * 1, and startLoading checks for 1 to know it is the first page.
     */
    private int pageNo = 0;

    /**
     * Opens the area store titled with its name.
     */
    public static void openAreaStoreDetail(Context context, String name, String id) {
        Bundle bundle = new Bundle();
        // The same key is read back from the arguments in onCreate.
        bundle.putString("areaStoreId", id);
        JumpUtil.jump(context, FarmAreaStoreDetailFragment.class.getName(), name, bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments holding this key, as openAreaStoreDetail supplies; without them
        // getArguments returns null here.
        areaStoreId = getArguments().getString("areaStoreId");
        setContentView(R.layout.fragment_farm_area_store_detail);
        findView(R.id.farm_detail_search).setOnClickListener(this);
        TabLayout tabLayout = findView(R.id.farm_detail_tab);
        tabLayout.addTab(tabLayout.newTab().setText("商品"));
        tabLayout.addTab(tabLayout.newTab().setText("店铺"));
        // Choosing another tab stores its position and reloads from page 1; tapping the already
        // selected tab does nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab selected) {
                tab = selected.getPosition();
                refresh();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab unselected) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab reselected) {
            }
        });
        recyclerView = findView(R.id.farm_detail_list);
        // The adapter is set once; refresh only swaps the layout manager and notifies it.
        recyclerView.getRecyclerView().setAdapter(new ContentAdapter(getContext()));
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
        // The header and the first list page are requested independently, so either may arrive
        // first.
        getAreaStore();
        refresh();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.farm_detail_search) {
            Bundle bundle = new Bundle();
            // The flag and the id together tell the search screen to search only inside this area
            // store.
            bundle.putBoolean("farmAreaStoreDetail", true);
            bundle.putString("areaStoreId", areaStoreId);
            JumpUtil.jump(getContext(), SearchFragment.class.getName(), "", bundle);
        }
    }

    private void getAreaStore() {
        // Start and failure are ignored, so on a failed request the header keeps whatever the
        // layout shows by default.
        request(RequestBuilder.get().url(API.farm.area_store_detail)
                .addParameter("id", areaStoreId), new RequestListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFail(Throwable e) {
            }

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    AreaStore store = response.convertDataToObject(AreaStore.class);
                    ImageLoadUtils.loadBannerImage(getContext(), Utils.getMiddleImageUrl(store.getImage()), findView(R.id.farm_detail_image));
                    ((TextView) findView(R.id.farm_detail_name)).setText(store.getName());
                    ((TextView) findView(R.id.farm_detail_introduce)).setText(store.getIntroduce());
                }
            }
        });
    }

    @Override
    public void refresh() {
        pageNo = 0;
        goods.clear();
        stores.clear();
        // Goods use a two-column grid, stores one per row; the manager is replaced before
        // notifying so the cleared list is laid out for the new tab.
        recyclerView.getRecyclerView().setLayoutManager(tab == TAB_GOODS
                ? new GridLayoutManager(getContext(), 2) : new LinearLayoutManager(getContext()));
        // Notifying right after clearing removes the old tab's items at once instead of leaving
        // them until the first page arrives.
        recyclerView.getRecyclerView().getAdapter().notifyDataSetChanged();
        // Loading more is turned back on because a short page or a failure on the previous tab may
        // have turned it off.
        recyclerView.setCanLoadMore(true);
        resetLoading();
        getNextPage();
    }

    @Override
    public void getNextPage() {
        // Raised before the request, so after refresh this sends pageNo 1, then 2, and so on; a
        // failed page is not retried, since load more is then switched off.
        pageNo++;
        // Captures the tab the request was made for, so callbacks can tell if the user switched
        // tabs meanwhile.
        final int loadingTab = tab;
        RequestBuilder builder = RequestBuilder.get()
                .url(loadingTab == TAB_GOODS ? API.farm.area_store_goods : API.farm.area_store_circle)
                .addParameter("id", areaStoreId)
                .addParameter("pageNo", pageNo + "")
                .addParameter("pageSize", PAGE_SIZE + "");
        request(builder, new RequestListener() {
            @Override
            public void onStart() {
                startLoading();
            }

            @Override
            public void onFail(Throwable e) {
                // A failure from a tab already left is ignored so it cannot disable loading for
                // the tab now shown.
                if (loadingTab != tab) {
                    return;
                }
                finishLoading();
                recyclerView.setCanLoadMore(false);
            }

            @Override
            public void onSuccess(Response response) {
                // Runs before the stale check so the refresh state is ended even when the answer
                // is discarded.
                finishLoading();
                // An answer for the other tab, which was left meanwhile, is dropped.
                if (loadingTab != tab) {
                    return;
                }
                if (!response.isSuccess()) {
                    ToastUtil.show(response.getMessage());
                    recyclerView.setCanLoadMore(false);
                    return;
                }
                int count;
                if (loadingTab == TAB_GOODS) {
                    List<AreaGoods> list = response.convertDataToList(AreaGoods.class);
                    goods.addAll(list);
                    count = list.size();
                } else {
                    // Stores come wrapped in an AreaCircleList object, while goods are converted
                    // directly from a plain list.
                    List<AreaCircleList.AreaCircle> list = response.convertDataToObject(AreaCircleList.class).getData();
                    stores.addAll(list);
                    count = list.size();
                }
                recyclerView.getRecyclerView().getAdapter().notifyDataSetChanged();
                // A page shorter than PAGE_SIZE marks the end; an exactly full last page leads to
                // one more request that returns an empty page.
                if (count < PAGE_SIZE) {
                    recyclerView.setCanLoadMore(false);
                }
                // Since refresh clears both lists and stale answers are dropped, this effectively
                // checks whether the current tab has no items at all.
                if (goods.isEmpty() && stores.isEmpty()) {
                    loadingEmpty(loadingTab == TAB_GOODS ? "本馆暂无商品" : "本馆暂无店铺");
                }
            }
        });
    }

    @Override
    public void startLoading() {
        // Only the first page of a refresh shows the pull-to-refresh spinner; requests for later
        // pages leave it alone.
        if (pageNo == 1) {
            recyclerView.getSwipeRefreshLayout().setRefreshing(true);
        }
    }

    @Override
    public void finishLoading() {
        // Called for each successful answer and for each failure on the current tab.
        recyclerView.complete();
    }

    /**
     * Goods in two columns on the goods tab, one store a row on the stores tab.
     */
    private class ContentAdapter extends EasyAdapter {

        ContentAdapter(Context context) {
            super(context);
        }

        @Override
        public int getItemCount() {
            // Depends on the shared tab field, so a tab change must be followed by
            // notifyDataSetChanged, which refresh does.
            return tab == TAB_GOODS ? goods.size() : stores.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The layout id serves as the view type, and getItemLayout returns it unchanged as the
            // layout to inflate.
            return tab == TAB_GOODS ? R.layout.item_farm_area_goods : R.layout.item_farm_area_circle;
        }

        @Override
        public int getItemLayout(int viewType) {
            return viewType;
        }

        @Override
        public void onBindViewHolder(EasyViewHolder holder, int position) {
            if (tab == TAB_GOODS) {
                final AreaGoods item = goods.get(position);
                // Uses the first image, or an empty string when the list is null or empty.
                String image = item.getImageList() == null || item.getImageList().isEmpty() ? "" : item.getImageList().get(0);
                ImageLoadUtils.loadImage(getContext(), Utils.getMiddleImageUrl(image), holder.getImageView(R.id.farm_goods_image));
                holder.getTextView(R.id.farm_goods_name).setText(item.getName());
                holder.getTextView(R.id.farm_goods_price).setText(Utils.getRMBMoneyString(item.getMinPrice()));
                // The sold count shown is the payFalseCount field, formatted with the 已售 and 件
                // wording.
                holder.getTextView(R.id.farm_goods_sale_count).setText("已售" + item.getPayFalseCount() + "件");
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GoodsDetailFragment.showGoodsDetail(v.getContext(), "", item.getId());
                    }
                });
            } else {
                final AreaCircleList.AreaCircle item = stores.get(position);
                String image = item.getImageList() == null || item.getImageList().isEmpty() ? "" : item.getImageList().get(0);
                ImageLoadUtils.loadImage(getContext(), Utils.getMiddleImageUrl(image), holder.getImageView(R.id.farm_circle_image));
                holder.getTextView(R.id.farm_circle_name).setText(item.getName());
                holder.getTextView(R.id.farm_circle_fans).setText("粉丝：" + item.getFansCount());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The store id is converted to a string before being passed to
                        // showCircleInfo.
                        CircleInfoFragment.Open.showCircleInfo(v.getContext(), String.valueOf(item.getId()));
                    }
                });
            }
        }
    }
}
