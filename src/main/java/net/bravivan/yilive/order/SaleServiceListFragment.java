/*
 * Shows the current user's after-sale requests as a paged, pull-to-refresh list and lets the user
 * open, cancel or modify each one. onCreate sets the content view, then findViews chains into
 * registerViews, which wires refresh and load-more and builds the adapter. Both refresh and
 * load-more end in getServiceData, which fetches 20 rows for pageNo and either replaces the rows
 * (page 1) or adds the new page to them. The shared pageNo field is both the request parameter and
 * the guard that drops replies for a page that is no longer current. Cancelling a request goes
 * through a confirm dialog, then closeService, then a refresh from page 1.
 */
package net.bravivan.yilive.order;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.Utils;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.circle.CircleInfoFragment;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.order.model.SaleService;
import net.bravivan.yilive.order.model.SaleServiceListData;
import net.bravivan.yilive.utils.Thumbnail;
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.view.FooterAdapter;
import net.bravivan.yilive.view.NoDoubleClickListener;

import win.smartown.library.easyAdapter.EasyViewHolder;

public class SaleServiceListFragment extends BaseNotifyFragment {
    private RefreshableRecyclerView refreshableRecyclerView;
    private RecyclerView recyclerView;
    private FooterAdapter mAdapter;

    private Context mContext;

    /**
     * 1-based page sent to the server. refresh sets it to 1 and load-more adds 1 just before
     * fetching, so it always names the page most recently requested.
     */
    private int pageNo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_refreshable_recycler_view);
        setEmptyLayoutId(R.layout.fragment_sale_service_empty);
        // Captured once here and used by the adapter, image loading and the click handlers that
        // open other screens.
        mContext = getContext();
        findViews();
    }

    @Override
    protected void findViews() {
        // findView can resolve this only because setContentView has already run in onCreate.
        refreshableRecyclerView = (RefreshableRecyclerView) findView(R.id.refreshable_recycler_view);
        recyclerView = refreshableRecyclerView.getRecyclerView();

        registerViews();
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
                // Incremented before fetching, so after page 1 has loaded this requests page 2.
                pageNo++;
                getServiceData();
            }
        });

        // Each row binds one SaleService from the adapter's mList: store header, state text,
        // amounts, a goods area whose shape depends on how many goods there are, and the action
        // buttons.
        mAdapter = new FooterAdapter<SaleService>(mContext) {
            @Override
            public int getItemLayout(int viewType) {
                return R.layout.item_sale_service;
            }

            @Override
            public void onBindFooterViewHolder(EasyViewHolder holder, final int position) {
                // Held in a final local so every click listener created below acts on this row's
                // request, not on whatever the holder shows later.
                final SaleService tmpInfo = mList.get(position);
                ImageLoadUtils.loadCircleImage(mContext, Thumbnail.get44(tmpInfo.getStoreHead()), holder.getImageView(R.id.tem_order_store_header));
                holder.getTextView(R.id.item_order_store).setText(tmpInfo.getStoreName());
                holder.getTextView(R.id.item_order_state).setText(SaleService.getListState(tmpInfo));
                // Shown total is orderAmount plus freight. For example, an order amount of 99.50
                // with a freight of 10 gives 109.50, which getBigRMBMoney formats. The next line
                // shows the amount applied for.
                holder.getTextView(R.id.item_service_amount).setText(Utils.getBigRMBMoney(tmpInfo.getOrderAmount().add(new BigDecimal(tmpInfo.getFreight()))));
                holder.getTextView(R.id.item_service_refund).setText(Utils.getBigRMBMoney(tmpInfo.getApplyAmount()));
                View view = null;
                LinearLayout contentLayout = (LinearLayout) holder.getView(R.id.content_layout);
                // Holders are recycled, so the previous row's goods view is removed before a new
                // one is added.
                contentLayout.removeAllViews();
                // Three cases: more than one item gives a strip of square thumbnails, exactly one
                // item gives a full goods row, and an empty list leaves view null so nothing is
                // added.
                if (tmpInfo.getCommodity().size()>1){
                    view = LayoutInflater.from(mContext).inflate(R.layout.view_horizotal_goods_container, contentLayout, false);
                    LinearLayout container = (LinearLayout) view.findViewById(R.id.hsw_container);
                    for (SaleService.CommodityBean commodityBean : tmpInfo.getCommodity()){
                        ImageView imageView = new ImageView(mContext);
                        // Each thumbnail opens the same request detail as the row click at the end
                        // of this method.
                        imageView.setOnClickListener(new NoDoubleClickListener() {
                            @Override
                            public void onNoDoubleClick(View v) {
                                SaleServiceDetailFragment.openView(mContext,tmpInfo.getId());
                            }
                        });
                        // Thumbnails are x80 by x80, with an x12 left gap between them.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.x80), getResources().getDimensionPixelSize(R.dimen.x80));
                        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.x12);
                        imageView.setLayoutParams(params);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        ImageLoadUtils.loadImage(mContext,Thumbnail.get160(commodityBean.getCommodityImage()),imageView);
                        container.addView(imageView);
                    }
                }else if (tmpInfo.getCommodity().size()==1){
                    view = LayoutInflater.from(mContext).inflate(R.layout.item_service_goods, contentLayout, false);
                    // The single-item row shows that item's image, name, attribute, price and a
                    // count such as "x2".
                    ImageLoadUtils.loadImage(mContext,Thumbnail.get160(tmpInfo.getCommodity().get(0).getCommodityImage()), (ImageView) view.findViewById(R.id.service_goods_image));
                    ((TextView) view.findViewById(R.id.service_goods_name)).setText(tmpInfo.getCommodity().get(0).getCommodityName());
                    ((TextView) view.findViewById(R.id.service_goods_norms)).setText(tmpInfo.getCommodity().get(0).getAttribute());
                    ((TextView) view.findViewById(R.id.service_goods_price)).setText(Utils.getRMBMoneyString(tmpInfo.getCommodity().get(0).getCommodityPrice()));
                    ((TextView) view.findViewById(R.id.service_goods_count)).setText("x" + tmpInfo.getCommodity().get(0).getCommodityNum());
                }
                // view stays null only when the commodity list is empty.
                if (view != null) {
                    contentLayout.addView(view);
                }
                // The store header opens the store's circle page by store id, separately from the
                // row click that opens the request.
                holder.getView(R.id.store_layout).setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        CircleInfoFragment.Open.showCircleInfo(getContext(),tmpInfo.getStoreId());
                    }
                });
                // The close button appears only when afterSaleState is 1. The else branch hides it
                // again, because a recycled holder may still show it from an earlier row.
                if (tmpInfo.getAfterSaleState() == 1) {
                    holder.getView(R.id.tv_close_service_btn).setVisibility(View.VISIBLE);
                    holder.getView(R.id.tv_close_service_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TwoButtonDialog dialog = TwoButtonDialog.newInstance("确定取消，将关闭售后申请。取消本次售后申请吗？", "取消", "确定");
                            // Only the negative callback acts. The dialog decides which of its two
                            // labelled buttons maps to that callback.
                            dialog.setOperator(new TwoButtonDialog.Operator() {
                                @Override
                                public void clickPositiveButton() {

                                }

                                @Override
                                public void clickNegativeButton() {
                                    // On success, closeService reloads the list from page 1, so
                                    // this row's new state replaces the old one.
                                    closeService(tmpInfo);
                                }
                            });
                            dialog.show(getFragmentManager(), null);
                        }
                    });
                } else {
                    holder.getView(R.id.tv_close_service_btn).setVisibility(View.GONE);
                }
                // Modify needs afterSaleState 1 and a handlingStatus other than 3. For example,
                // state 1 with handlingStatus 3 shows close but not modify.
                if (tmpInfo.getAfterSaleState() == 1 && tmpInfo.getHandlingStatus() != 3) {
                    holder.getView(R.id.tv_modify_service_btn).setVisibility(View.VISIBLE);
                    holder.getView(R.id.tv_modify_service_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SaleServiceHandleFragment.openView(mContext,tmpInfo);
                        }
                    });
                } else {
                    holder.getView(R.id.tv_modify_service_btn).setVisibility(View.GONE);
                }

                holder.itemView.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        SaleServiceDetailFragment.openView(mContext,tmpInfo.getId());
                    }
                });
            }

        };
        // The adapter starts empty. Rows arrive through getServiceData once onResume calls
        // refresh.
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from page 1 on every resume, so states changed on the detail, handle or store
        // screens show up when the user comes back.
        refresh();
    }

    private void refresh() {
        // Resetting to 1 makes getServiceData clear the adapter and decide between the empty
        // layout and content.
        pageNo = 1;
        getServiceData();
    }

    private void getServiceData(){
        // Copy of the page this call asks for, compared against pageNo when the reply arrives.
        final int page = pageNo;
        request(RequestBuilder.get().url("https://api.shop.example/aftersale/aftersalelist")
                .addParameter("userId", AppUser.getUser().getId() + "")
                .addParameter("pageNo", pageNo + "")
                .addParameter("pageSize", 20 + ""), new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFail(Throwable e) {
                // Drops stale replies. For example, load-more sets pageNo to 2, then a
                // pull-to-refresh resets it to 1. The late page-2 reply then sees page != pageNo
                // and is ignored.
                if (page != pageNo) {
                    return;
                }
                refreshableRecyclerView.complete();
                mAdapter.setHaveFooter(true,recyclerView);
                // Any failure stops further load-more. If page 1 fails, the empty layout is shown
                // instead of the list.
                refreshableRecyclerView.setCanLoadMore(false);
                if (pageNo == 1) {
                    loadingEmpty();
                }
            }

            @Override
            public void onSuccess(Response response) {
                if (page != pageNo) {
                    return;
                }
                // Ends the refresh or load-more indicator before the reply is handled.
                refreshableRecyclerView.complete();
                if (response.isSuccess()) {
                    SaleServiceListData data = response.convertDataToObject(SaleServiceListData.class);
                    List<SaleService> list = data.getData();
                    // Page 1 picks the empty layout or the content, and clears the old rows before
                    // setData. Later pages only pass their list to setData.
                    if (pageNo == 1) {
                        if (list.size() == 0) {
                            loadingEmpty();
                        } else {
                            resetLoading();
                        }
                        mAdapter.clear();
                    }
                    mAdapter.setData(list);
                    mAdapter.notifyDataSetChanged();
                    // 20 matches the pageSize parameter. A full page of 20 allows another
                    // load-more, while 13 rows means this was the last page.
                    refreshableRecyclerView.setCanLoadMore(list.size() >= 20);
                } else {
                    // The server answered but reported an error: its message is toasted and paging
                    // stops.
                    if (pageNo == 1) {
                        loadingEmpty();
                    }
                    ToastUtil.show(response.getMessage());
                    refreshableRecyclerView.setCanLoadMore(false);
                }
            }
        });
    }

    /**
     * Sends the request id. A loading indicator covers the call, and success reloads the list from
     * page 1 through refresh.
     */
    private void closeService(SaleService service){
        request(RequestBuilder.get().url("https://api.shop.example/aftersale/cancelAfterSaleState")
                .addParameter("id", service.getId()), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
                ToastUtil.show(e.getMessage());
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    ToastUtil.show("取消成功");
                    refresh();
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }
}
