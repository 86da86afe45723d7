/*
 * Shows the result page after a payment and, on success, a grid of recommended goods below it.
 * show() passes the result code through the fragment arguments. init() reads it in onCreate before
 * the adapter is built, because both the header binding and the goods request depend on it. The
 * adapter's view types give a full-width header at position 0, goods cards from position 1, and a
 * footer after the last good. getRecordGoods() fills the adapter page by page, and pageNo is
 * rolled back whenever a page fails, so the next load-more asks for the same page again.
 */
package net.bravivan.yilive.pay;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.goods.GoodsDetailFragment;
import net.bravivan.yilive.main.MainActivity;
import net.bravivan.yilive.main.farm.entity.HotGoods;
import net.bravivan.yilive.order.OrderMangeFragment;
import net.bravivan.yilive.utils.Thumbnail;
import net.bravivan.yilive.view.FooterAdapter;
import net.bravivan.yilive.view.HomeMarginDecoration;
import net.bravivan.yilive.view.NoDoubleClickListener;

import win.smartown.library.easyAdapter.EasyViewHolder;

public class PayResultFragment extends BaseNotifyFragment implements View.OnClickListener {
    private RecyclerView mRecyclerView;
    private Context mContext;
    private RefreshableRecyclerView refreshView;
    private FooterAdapter<HotGoods> mAdapter;
    /**
     * Page to request next, starting at 1. It is incremented before each load-more request and
     * decremented again when that request fails or the server reports failure.
     */
    private int pageNo = 1;

    /**
     * Result code from the arguments. Only 1 is treated as success; every other value produces the
     * failure icon, title and page title.
     */
    private int state;

    /**
     * Opens this fragment through JumpUtil. The page title is the success text when state is 1 and
     * the failure text otherwise, and state and orderNumbers travel in the argument bundle.
     */
    public static void show(Context context, int state, String orderNumbers) {
        Bundle bundle = new Bundle();
        bundle.putString("orderNumbers", orderNumbers);
        bundle.putInt("state", state);
        JumpUtil.jump(context, PayResultFragment.class.getName(), state == 1 ? "付款成功" : "付款失败", bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_refreshable_recycler_view);
        // init() must run before findViews(), because findViews() leads to registerViews(), which
        // builds the adapter whose header binding reads state and mContext.
        init();
        findViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A failed payment loads no recommendations, so the list holds only the header.
        if (state == 1) {
            getRecordGoods();
        }

    }

    private void init() {
        mContext = getContext();
        state = getArguments().getInt("state");

    }

    @Override
    protected void findViews() {
        super.findViews();
        refreshView = (RefreshableRecyclerView) findView(R.id.refreshable_recycler_view);
        mRecyclerView = refreshView.getRecyclerView();
        registerViews();
    }

    @Override
    protected void registerViews() {
        super.registerViews();
        refreshView.setEnabled();
        refreshView.setOnLoadMoreListener(new RefreshableRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page number is advanced before the request; getRecordGoods rolls it back on
                // failure.
                pageNo++;
                getRecordGoods();

            }
        });
        // Two columns. The lookup makes position 0, the result header, take both spans, while each
        // goods card takes one.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position == 0 ? gridLayoutManager.getSpanCount() : 1;
            }
        });
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.addItemDecoration(new HomeMarginDecoration(getResources().getDimensionPixelSize(R.dimen.x5), 2));
        // Adapter positions: 0 is the header (type 3), 1 to size are goods (type 1, read from
        // mList at position - 1), and size + 1 is the footer (type 2). For example, with 20 goods
        // the footer sits at position 21.
        mAdapter = new FooterAdapter<HotGoods>(mContext) {
            @Override
            public void onBindFooterViewHolder(EasyViewHolder holder, int position) {
                // view types: 1 = goods item, 3 = pay result header
                switch (getItemViewType(position)) {
                    case 1:
                        // The offset of 1 skips the header row, so position 1 reads mList index 0.
                        final HotGoods goodsData = mList.get(position - 1);
                        // The card shows the 370 thumbnail of the first image in the goods image
                        // list.
                        ImageLoadUtils.loadImage(mContext, Thumbnail.get370(goodsData.getImageList().get(0)), holder.getImageView(R.id.iv_goods_cover));
                        holder.getTextView(R.id.tv_goods_title).setText(goodsData.getName());
                        holder.getTextView(R.id.tv_goods_min_price).setText(Utils.getRMBMoneyString(goodsData.getMinprice().doubleValue()));
                        holder.itemView.setOnClickListener(new NoDoubleClickListener() {
                            @Override
                            public void onNoDoubleClick(View view) {
                                GoodsDetailFragment.showGoodsDetail(mContext, "", goodsData.getId());

                            }
                        });
                        break;
                    case 3:
                        holder.getImageView(R.id.img_state).setImageResource(state == 1 ? R.mipmap.icon_zhifuchenggong_v332 : R.mipmap.icon_verify_failed);
                        // The recommendations heading is hidden while no goods are loaded, for
                        // example after a failed payment or an empty first page.
                        holder.getView(R.id.img_record_title).setVisibility(mList.size() > 0 ? View.VISIBLE : View.GONE);
                        holder.getTextView(R.id.tv_title).setText(state == 1 ? "订单支付成功！" : "订单支付失败！");
                        // Both buttons route to onClick below, which switches on the view id.
                        holder.getView(R.id.go_index_btn).setOnClickListener(PayResultFragment.this);
                        holder.getView(R.id.go_order_btn).setOnClickListener(PayResultFragment.this);
                        break;
                }
            }

            @Override
            public int getItemViewType(int position) {
                if (position == 0) {
                    return 3;
                } else if (position == mList.size() + 1) {
                    return 2;
                } else {
                    return 1;
                }
            }

            // Adds one slot for the header to whatever FooterAdapter counts.
            @Override
            public int getItemCount() {
                return super.getItemCount() + 1;
            }

            // When FooterAdapter calls this with a grid-backed RecyclerView, it replaces the
            // lookup set in registerViews. Both the header and the last position (the footer) then
            // span the full width.
            @Override
            public void ifGridLayoutManager(RecyclerView recyclerView) {
                if (recyclerView == null) return;
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof GridLayoutManager) {
                    final GridLayoutManager gridLayoutManager1 = (GridLayoutManager) layoutManager;
                    gridLayoutManager1.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            return position == 0 || position == getItemCount() - 1 ? ((GridLayoutManager) layoutManager).getSpanCount() : 1;
                        }
                    });
                }
            }

            @Override
            public int getItemLayout(int position) {
                // Returns the pay result layout for 3, the header view type, and the goods card
                // layout for anything else.
                return position == 3 ? R.layout.item_pay_result : R.layout.item_farm_home_hot_goods;
            }
        };
        mRecyclerView.setAdapter(mAdapter);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_index_btn:
                MainActivity.goMain(mContext, "home");
                // Finishing the hosting activity takes the result page off the back stack after
                // jumping to home or to the order list.
                getActivity().finish();
                break;
            case R.id.go_order_btn:
                OrderMangeFragment.open(mContext, OrderMangeFragment.ORDER_PURCHASE, 0);
                getActivity().finish();

                break;
        }
    }

    private void getRecordGoods() {
        // Requests 20 items per page. The value 20 is also the threshold used in onSuccess to
        // decide whether more pages may exist.
        request(RequestBuilder.post()
                        .url("https://api.shop.example/commodity/findCommodityByRandom")
                        .addParameter("pageNo", pageNo + "")
                        .addParameter("pageSize", 20 + ""),
                new RequestListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(Response response) {
                        // Ends the refresh or load-more indicator whether or not the server
                        // reports success.
                        refreshView.complete();
                        refreshView.setEnabled();
                        if (response.isSuccess()) {
                            List<HotGoods> hotGoodsList = response.convertDataToList(HotGoods.class);
                            mAdapter.setData(hotGoodsList);
                            // The footer state is left alone only when the first page comes back
                            // empty. In that case the grid keeps just the header.
                            if (pageNo != 1 || hotGoodsList.size() > 0) {
                                // A short page is taken as the last one and shows the footer. For
                                // example, page 2 returning 7 items sets the footer to true.
                                mAdapter.setHaveFooter(hotGoodsList.size() < 20, mRecyclerView);
                            }
                            // Load-more stays enabled only after a full page of exactly 20 items.
                            refreshView.setCanLoadMore(hotGoodsList.size() == 20);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // Undoes the increment made by load-more, so the next attempt
                            // re-requests the same page.
                            pageNo--;
                        }
                    }


                    @Override
                    public void onFail(Throwable error) {
                        refreshView.complete();
                        refreshView.setEnabled();
                        pageNo--;
                    }
                });
    }
}
