/*
 * Lists the commodity categories of a circle, preceded by a made-up "全部商品" (all products) entry,
 * and opens the circle search screen for the tapped category. previewType launches it through
 * JumpUtil with the circle id and, optionally, a sale type in the arguments. init reads these
 * arguments, falling back to the current circle's id when there are none, and builds a
 * LabelAdapter over the labels list. onResume calls refresh, so the list reloads every time the
 * screen comes back to the foreground. getData sends a single GET, filtered by wholesale or retail
 * when asked, replaces labels with the result and turns load-more off because the whole list
 * arrives at once.
 */
package net.bravivan.yilive.goods;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.base.PageLoadView;
import net.bravivan.yilive.circle.entity.CircleInfo;
import net.bravivan.yilive.circle.search.CircleSearchFragment;
import net.bravivan.yilive.clientele.adapter.DividerItem;
import net.bravivan.yilive.goods.circle.adapter.LabelAdapter;
import net.bravivan.yilive.goods.circle.entity.CommodityType;
import net.bravivan.yilive.goods.entity.CommoditySaleType;
import net.bravivan.yilive.utils.ToastUtil;

import org.jetbrains.annotations.NotNull;

public class CommodityScreenFragment extends BaseNotifyFragment implements PageLoadView {
    private RefreshableRecyclerView mRecycler;
    private LabelAdapter adapter;
    private List<CommodityType> labels;
    private String circleId;
    /**
     * COMMODITY_ALL means getData sends no isWholesale parameter, so both wholesale and retail
     * categories are returned.
     */
    private CommoditySaleType defaultType = CommoditySaleType.COMMODITY_ALL;

    /**
     * Leaves the sale type unset, so the screen keeps the COMMODITY_ALL default.
     */
    public static void previewType(Context context, String circleId) {
        Bundle bundle = new Bundle();
        bundle.putString("id", circleId);
        JumpUtil.jump(context, CommodityScreenFragment.class.getName(), "商品分类", bundle);
    }

    /**
     * @param commoditySaleType 不传或者传COMMODITY_ALL则查询所有，其否查询批发或者零售
     */
    public static void previewType(Context context, String circleId, CommoditySaleType commoditySaleType) {
        Bundle bundle = new Bundle();
        bundle.putString("id", circleId);
        bundle.putSerializable("commodityType", commoditySaleType);
        JumpUtil.jump(context, CommodityScreenFragment.class.getName(), "商品分类", bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run before findViews, because findViews attaches the adapter that init
        // creates.
        init();
        setContentView(R.layout.fragment_refreshable_recycler_view);
        findViews();
        registerViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here, rather than in onCreate, means counts are fetched again after returning
        // from a category screen.
        refresh();
    }

    private void init() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            circleId = bundle.getString("id");
            if (bundle.containsKey("commodityType")) {
                defaultType = (CommoditySaleType) bundle.getSerializable("commodityType");
            }
        } else {
            // With no arguments, the circle currently held by CircleInfo is used.
            circleId = String.valueOf(CircleInfo.getCircle().getId());
        }
        labels = new ArrayList<>();
        adapter = new LabelAdapter(getActivity()) {

            @NotNull
            @Override
            public CommodityType getLabel(int position) {
                return labels.get(position);
            }

            @Override
            public void onItemClick(int position) {
                Bundle bundle = new Bundle();
                bundle.putString("id", circleId);
                // Row 0 is the made-up all-products entry: it opens the search with an empty
                // classId and MORE_TYPE. Every other row passes its category id with DETAIL_TYPE.
                if (position == 0) {
                    bundle.putString("classId", "");
                    bundle.putInt("type", CircleSearchFragment.MORE_TYPE);
                } else {
                    bundle.putString("classId", "" + labels.get(position).getId());
                    bundle.putInt("type", CircleSearchFragment.DETAIL_TYPE);
                }
                JumpUtil.jump(getActivity(), CircleSearchFragment.class.getName(), "分类详情", bundle);
            }

            @Override
            public int getItemCount() {
                return labels.size();
            }
        };
    }

    @Override
    protected void findViews() {
        super.findViews();
        mRecycler = (RefreshableRecyclerView) findView(R.id.refreshable_recycler_view);
        mRecycler.getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecycler.getRecyclerView().addItemDecoration(new DividerItem(getActivity(), LinearLayoutManager.VERTICAL, R.drawable.divider_shape, ScreenUtil.dip2px(getActivity(), 12), true));
        mRecycler.getRecyclerView().setAdapter(adapter);
    }

    @Override
    protected void registerViews() {
        super.registerViews();
        mRecycler.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        mRecycler.setOnLoadMoreListener(new RefreshableRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getNextPage();
            }
        });
    }

    @Override
    public void refresh() {
        labels.clear();
        adapter.notifyDataSetChanged();
        mRecycler.setCanLoadMore(true);
        resetLoading();
        getNextPage();
    }

    /**
     * The endpoint has no paging, so load-more just repeats the whole request.
     */
    @Override
    public void getNextPage() {
        getData();
    }

    @Override
    public void startLoading() {
        mRecycler.getSwipeRefreshLayout().setRefreshing(true);
    }

    @Override
    public void finishLoading() {
        hideLoading();
        mRecycler.complete();
    }

    private void getData() {
        RequestBuilder builder = RequestBuilder.get()
                .url("https://api.liveshop.example/commodity/findCircleCommodityClassAndCount")
                .addParameter("circleId", circleId);
        // Wholesale sends isWholesale "true" and retail sends "false". Any other type sends
        // nothing, which leaves the query unfiltered.
        switch (defaultType) {
            case COMMODITY_WHOLESALE://批发
                builder.addParameter("isWholesale", "true");
                break;
            case COMMODITY_RETAIL://零售
                builder.addParameter("isWholesale", "false");
                break;
        }
        request(builder, new RequestListener() {

            @Override
            public void onStart() {
                startLoading();
            }

            @Override
            public void onFail(Throwable throwable) {
                finishLoading();
                mRecycler.setCanLoadMore(false);
            }

            @Override
            public void onSuccess(Response response) {
                finishLoading();
                if (response.isSuccess()) {
                    List<CommodityType> classList = response.convertDataToList(CommodityType.class);
                    // circleId must hold a decimal integer, or Integer.valueOf throws. The entry
                    // uses id -1, so it cannot be mistaken for a real category.
                    CommodityType type = new CommodityType(-1, Integer.valueOf(circleId), "全部商品", "");
                    // Clears again because getData is also reached through load-more, which does
                    // not clear the list; without this, every repeated response would be appended
                    // as duplicates.
                    labels.clear();
                    labels.add(0, type);
                    labels.addAll(classList);
                    adapter.notifyDataSetChanged();
                    // Load-more is turned off after each success, since one response already holds
                    // every category.
                    mRecycler.setCanLoadMore(false);
                    if (labels.isEmpty()) {
                        // loadingEmpty shows the empty state when no labels are present.
                        loadingEmpty();
                    }
                } else {
                    ToastUtil.show(response.getMessage());
                    mRecycler.setCanLoadMore(false);
                }
            }
        });
    }
}
