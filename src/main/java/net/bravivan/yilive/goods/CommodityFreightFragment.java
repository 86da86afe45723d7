/*
 * Shows a paged list of freight templates fetched from the server, with a fixed free-shipping
 * entry pinned at the top, and lets the user pick one when selection is enabled. onCreate runs
 * init to build the adapter, then findViews attaches it, registers the swipe-refresh and load-more
 * listeners and starts the first load through refresh. refresh resets pageNo and the list and
 * re-adds the free-shipping entry; getNextPage then posts a request for the next page of 20 and
 * appends what comes back. The adapter, the request callback and refresh all share the freights
 * list and pageNo. A tapped row hands its name and id back to the calling activity with result
 * code 21 and closes it.
 */
package net.bravivan.yilive.goods;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.PageData;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.base.PageLoadView;
import net.bravivan.yilive.goods.entity.DefaultFreightCondition;
import net.bravivan.yilive.goods.entity.Freight;
import net.bravivan.yilive.utils.ToastUtil;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

public class CommodityFreightFragment extends BaseNotifyFragment implements PageLoadView {
    /**
     * Number of the last requested page: refresh sets it to 0 and getNextPage increments it before
     * sending, so the first request asks for page 1.
     */
    private int pageNo = 0;
    /**
     * When this is 1, rows get no click listener and the list is display-only; it stays 1 unless
     * the arguments carry an "onlyShow" value.
     */
    private int onlyShow = 1;

    private RefreshableRecyclerView refreshableRecyclerView;
    private EasyAdapter adapter;

    private FrameLayout freightLayout;
    private TextView freightTvNull;

    private Gson gson;
    private Resources resources;
    /**
     * Backing list for the adapter: after refresh, index 0 holds freightOne and server entries are
     * appended after it.
     */
    private List<Freight> freights;
    //包邮选项，固定在列表首位
    private Freight freightOne = new Freight(0, "包邮", "商家包邮，邮费0元");

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_product_freight);
        init();
        findViews();
    }

    private void init() {
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("onlyShow")) {
            onlyShow = bundle.getInt("onlyShow");
        }
        gson = GsonUtil.newGson();
        resources = getResources();
        freights = new ArrayList<>();
        adapter = new EasyAdapter(getContext()) {
            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                final Freight freight = freights.get(position);
                String name = freight.getName();
                holder.getTextView(R.id.freight_name).setText(name);
                TextView freightTvType = holder.getTextView(R.id.freight_type);
                freightTvType.setVisibility(View.VISIBLE);
                // Mode 1 shows "快递" (express), 2 shows "物流" (logistics) and 3 hides the label; any
                // other value sets no text and leaves the label visible.
                switch (freight.getTransportMode()) {
                    case 1:
                        freightTvType.setText("快递");
                        break;
                    case 2:
                        freightTvType.setText("物流");
                        break;
                    case 3:
                        freightTvType.setVisibility(View.GONE);
                        break;
                }
                TextView freightTvDesc = holder.getTextView(R.id.freight_desc);
                //第0项为包邮，其余按计费条件显示
                if (position == 0) {
                    freightTvDesc.setText(freight.getDefaultFreightCondition());
                } else {
                    DefaultFreightCondition condition = gson.fromJson(freight.getDefaultFreightCondition(), DefaultFreightCondition.class);
                    freightTvDesc.setText("首件" + condition.getFreightOfOne() + "元，每增加" + condition.getAddPiece()
                            + "件，增加运费" + condition.getAddFreight() + "元");
                }
                //仅展示时不可点击选择
                if (onlyShow == 1) {
                    // Returns before a listener is attached, so in display-only mode tapping a row
                    // does nothing.
                    return;
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("freightName", freight.getName());
                        intent.putExtra("freightId", freight.getId());
                        // The caller reads the choice from result code 21 and the extras
                        // "freightName" and "freightId".
                        getActivity().setResult(21, intent);
                        getActivity().finish();
                    }
                });
            }

            @Override
            public int getItemCount() {
                return freights.size();
            }

            @Override
            public int getItemLayout(int viewType) {
                return R.layout.item_product_freight;
            }
        };
    }

    @Override
    protected void findViews() {
        refreshableRecyclerView = (RefreshableRecyclerView) findView(R.id.refreshable_recycler_view);
        freightLayout = (FrameLayout) findView(R.id.freight_layout);
        freightTvNull = (TextView) findView(R.id.freight_tv_null);

        RecyclerView recyclerView = refreshableRecyclerView.getRecyclerView();
        if (recyclerView != null) {
            // With no item animator, the full notifyDataSetChanged redraws used throughout this
            // class do not animate.
            recyclerView.setItemAnimator(null);
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
        }
        registerViews();
        // The first load starts as soon as the views are wired, with no separate trigger.
        refresh();
    }

    @Override
    protected void registerViews() {
        refreshableRecyclerView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        refreshableRecyclerView.setOnLoadMoreListener(new RefreshableRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getNextPage();
            }
        });
    }


    @Override
    public void refresh() {
        // pageNo goes back to 0 so that the getNextPage call at the end requests page 1.
        pageNo = 0;
        freights.clear();
        // Notifies right after clearing so that stale rows disappear before the new page arrives.
        adapter.notifyDataSetChanged();
        // Turns load-more back on, since a short page or a failed request switches it off.
        refreshableRecyclerView.setCanLoadMore(true);
        // freightOne is re-inserted at index 0 because onBindViewHolder treats position 0 as the
        // free-shipping row.
        freights.add(0,freightOne);
        getNextPage();
    }

    @Override
    public void getNextPage() {
        // Increments before sending, so a failed page is not requested again by load-more; onFail
        // also turns load-more off until the next refresh.
        pageNo++;
        request(RequestBuilder.post()
                .url("https://api.liveshop.example/freighttemplate/findFreighttemplate")
                .addParameter("pageNo", pageNo + "")
                .addParameter("pageSize", "20"), new RequestListener() {

            @Override
            public void onStart() {
                startLoading();
            }

            @Override
            public void onFail(Throwable throwable) {
                finishLoading();
                refreshableRecyclerView.setCanLoadMore(false);
            }

            @Override
            public void onSuccess(Response response) {
                finishLoading();
                if (response.isSuccess()) {
                    PageData pageData = response.convertDataToObject(PageData.class);
                    List<Freight> cardList = pageData.convertData(Freight.class);
                    // A page shorter than the requested size of 20 is taken as the last page. For
                    // example, 20 rows keep load-more on, while 7 rows turn it off. This check
                    // must match the pageSize parameter.
                    if (cardList.size() < 20) {
                        refreshableRecyclerView.setCanLoadMore(false);
                    }
                    freights.addAll(cardList);
                    // With no rows, a white background and the empty-state text are shown;
                    // otherwise the background turns transparent and the text is hidden.
                    if (freights.isEmpty()) {
                        freightLayout.setBackgroundColor(resources.getColor(R.color.white));
                        freightTvNull.setVisibility(View.VISIBLE);
                    } else {
                        freightLayout.setBackgroundColor(resources.getColor(android.R.color.transparent));
                        freightTvNull.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // A server-side failure stops further paging and shows the server's message.
                    refreshableRecyclerView.setCanLoadMore(false);
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    @Override
    public void startLoading() {
        // The swipe-refresh spinner is shown only for the first page; later pages load without it.
        if (pageNo == 1) {
            refreshableRecyclerView.getSwipeRefreshLayout().setRefreshing(true);
        }
    }

    @Override
    public void finishLoading() {
        // Runs on both success and failure, so the refresh and load-more indicators are always
        // reset.
        refreshableRecyclerView.complete();
    }
}
