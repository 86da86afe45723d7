/*
 * Shows a paged, pull-to-refresh list of orders, fetched from a sales-list endpoint when the order
 * type argument is 2 and from a buy-list endpoint otherwise, filtered by a state argument and a
 * search keyword. onCreate must run initData first so that the adapter exists before findViews
 * attaches it. onViewCreated starts the first load through refresh, which clears the list and
 * resets the page counter before getNextPage fetches pages of 20. Each row gets a nested product
 * list and a row of action buttons chosen by the order's state and the order type, and those
 * buttons open dialogs whose requests then patch the shared orderList in place. An order number
 * read from shared preferences, runOrderState and the static countdown listener together move
 * matching orders to state 0 and later to state 2.
 */
package net.bravivan.yilive.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.adapter.recycleViewCommonAdapter.CommonAdapter;
import net.bravivan.library.adapter.recycleViewCommonAdapter.base.ViewHolder;
import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.LogUtil;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.SharedPreferenceUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.library.view.InnerListView;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.WebViewFragment;
import net.bravivan.yilive.base.PageLoadView;
import net.bravivan.yilive.circle.CircleInfoFragment;
import net.bravivan.yilive.dialog.OneButtonDialog;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.dialog.UnlinePayDialog;
import net.bravivan.yilive.goods.GoodsDetailFragment;
import net.bravivan.yilive.money.entity.PayInfo;
import net.bravivan.yilive.order.model.Order;
import net.bravivan.yilive.order.model.OrderState;
import net.bravivan.yilive.pay.PayFragment;
import net.bravivan.yilive.user.comment.CommitCommentFragment;
import net.bravivan.yilive.utils.ToastUtil;

/**
 * Also implements PageLoadView; findViews maps the swipe gesture onto refresh and the load-more
 * callback onto getNextPage.
 */
public class CommonOrderFragment extends BaseNotifyFragment implements PageLoadView {

    /**
     * Created in initData and attached in findViews. It reads straight from orderList, so every
     * change to that list needs a matching notify call.
     */
    private RecyclerView.Adapter adapter;
    private RefreshableRecyclerView mRefreshRlv;
    /**
     * Last requested page. refresh sets it to 0, so the first getNextPage asks for page 1, and
     * startLoading shows the swipe spinner only for that page.
     */
    private int pageNo = 1;
    /**
     * State filter from the arguments. -1 sends an empty state parameter, and cancelOrderRequest
     * uses it to choose between updating a cancelled row and removing it.
     */
    private int mState = -1;
    /**
     * Backing list shared by the adapter and every request callback. It is null until initData
     * runs, which refresh checks.
     */
    private List<Order> orderList;
    /**
     * Sent as the name parameter of every list request; search replaces it.
     */
    private String keyWords = "";
    /**
     * Selects the list endpoint, the set of row buttons, the rebuy button's visibility and the
     * empty-page text.
     */
    private int mOrderType;
    /**
     * Intent taken from the arguments; its action is overwritten and it is broadcast after a
     * successful cancel or delete.
     */
    private Intent mIntent;
    //听过new CountDownTimer页面更新下单状态
    private static runCountDownTimerListener listener;
    private ContainerActivity activity;
    /**
     * Read from shared preferences after each successful page. It may hold one number or a
     * comma-separated list, and runOrderState does nothing while it is empty.
     */
    private String orderNumber;
    //优惠券计算金额
    private double couponAmount;

    /**
     * Single no-argument callback, fired by getOrderNumberFromSp when a stored order number
     * matches a row.
     */
    public interface runCountDownTimerListener {
        void runCountDownTimer();
    }

    /**
     * count is stored under the orderState key and becomes mState. For example, newInstance(-1, 1,
     * intent) lists every state from the buy list.
     */
    public static CommonOrderFragment newInstance(int count, int orderType, Intent intent) {
        Bundle bundle = new Bundle();
        bundle.putInt("orderState", count);
        bundle.putInt("orderType", orderType);
        bundle.putParcelable("intent", intent);
        CommonOrderFragment fragment = new CommonOrderFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // initData must come before setContentView and findViews, because findViews attaches the
        // adapter that initData creates.
        super.onCreate(savedInstanceState);
        initData();
        setContentView(R.layout.fragment_common_order);
        findViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 18 with result code 19 or 20 reloads the list; any other result leaves
        // it unchanged.
        if (18 == requestCode && (19 == resultCode || 20 == resultCode)) {
            refresh();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Shows the full-page loader, which finishLoading hides once the first page either
        // succeeds or fails.
        showLoading();
        refresh();
    }

    /**
     * 听过new CountDownTimer页面更新下单状态
     */
    public static void setRunCountDownTimerListener(runCountDownTimerListener listenerValue) {
        // Being static, this reaches every instance, including ones created later.
        CommonOrderFragment.listener = listenerValue;
    }

    private void initData() {
        // May be null; preference reads, broadcasts, calls and the shipping screen all check it
        // before use.
        activity = getContainerActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            mState = bundle.getInt("orderState");
            mOrderType = bundle.getInt("orderType");
            mIntent = bundle.getParcelable("intent");
        }
        orderList = new ArrayList<>();
        // Binds one order per row from orderList. Each row holds its own nested product list and
        // the action buttons.
        adapter = new CommonAdapter<Order>(getContext(), R.layout.list_item_order_store, orderList) {

            @Override
            protected void convert(ViewHolder holder, final Order order, final int position) {
                // The order id is stored as a String tag, which showOrderDetailListener casts
                // back. Product taps reuse it by passing this row view.
                holder.itemView.setTag("" + order.getId());
                holder.itemView.setOnClickListener(showOrderDetailListener);
                holder.getView(R.id.store_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CircleInfoFragment.Open.showCircleInfo(getContext(), order.getCircleId());
                    }
                });
                ImageLoadUtils.loadCircleImage(getContext(), order.getCompanyHead(), (ImageView) holder.getView(R.id.tem_order_store_header));
                holder.setText(R.id.item_order_store, order.getCompanyName());
                holder.setText(R.id.item_order_state, Order.getOrderState(order));
                holder.setText(R.id.item_order_store_count, "共" + order.getTotalCount() + "件商品");
                // The shown total is amount plus freight with no coupon deduction, unlike the
                // amount passed to PayFragment.
                holder.setText(R.id.item_order_store_price, Utils.getRMBMoneyString(order.getTotalAmount() + order.getFreight()));
                InnerListView productListView = (InnerListView) holder.getView(R.id.item_orsder_store_list);
                // Taps on a product in the nested list open the same order detail as a tap on the
                // row.
                productListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        showOrderDetailListener.onClick(holder.itemView);
                    }
                });
                productListView.setAdapter(new net.bravivan.library.adapter.listviewCommonAdapter.CommonAdapter<Order.Goods>(getContext(), R.layout.list_item_order_product, order.getSonOrder()) {

                    @Override
                    protected void convert(net.bravivan.library.adapter.listviewCommonAdapter.ViewHolder holder, final Order.Goods item, int position) {
                        ImageView productImageView = (ImageView) holder.getView(R.id.item_cart_buy_product_image);
                        ImageLoadUtils.loadImage(getContext(), item.getImg(), productImageView);
                        GoodsDetailFragment.setNameLivingLabel((TextView) holder.getView(R.id.item_cart_buy_product_name), 13,
                                order.isLiveorder(), order.isWholesale(), order.isSeckill(), item.getProductName());
                        holder.setText(R.id.item_cart_buy_product_attr, "商品规格 " + item.getAttribute());
                        holder.setText(R.id.item_cart_buy_product_price, Utils.getRMBMoneyString(item.getAmount()));
                        holder.setText(R.id.item_cart_buy_product_count, "x" + item.getProductQuantity());
                        // The rebuy button shows only when order type is 1 and order state is 4.
                        holder.getView(R.id.item_cart_buy_product_rebuy).setVisibility(mOrderType == 1
                                && order.getOrderState() == 4 ? View.VISIBLE : View.GONE);
                        holder.setOnClickListener(R.id.item_cart_buy_product_rebuy, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Rebuy opens the goods detail only if the item is on shelf,
                                // enabled and not deleted; otherwise a one-button notice is shown.
                                if (item.isShelf() && item.isEnable() && !item.isDeleted()) {
                                    GoodsDetailFragment.showGoodsDetail(getActivity(), "", item.getSpuId());
                                } else {
                                    OneButtonDialog.newInstance("此商品已下架！", "确定").show(getFragmentManager(), null);
                                }
                            }
                        });
                    }
                });
                LinearLayout manageLayout = (LinearLayout) holder.getView(R.id.item_order_manage);
                // Rows are recycled, so the button row is rebuilt from the order on every bind.
                initManageLayout(manageLayout, order, position);
            }
        };
    }

    @Override
    protected void findViews() {
        mRefreshRlv = (RefreshableRecyclerView) findView(R.id.rv_sales_order);
        // Wires the swipe gesture to refresh and the end-of-list callback to getNextPage.
        mRefreshRlv.getRecyclerView().setVerticalScrollBarEnabled(false);
        mRefreshRlv.getRecyclerView().setAdapter(adapter);
        mRefreshRlv.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refresh();
            }
        });
        mRefreshRlv.setOnLoadMoreListener(new RefreshableRecyclerView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                getNextPage();
            }
        });
    }

    private View.OnClickListener showOrderDetailListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the detail for the order id in the row tag, with the current order type,
            // hosted by this fragment.
            OrderDetailFragment.showDetail(CommonOrderFragment.this, (String) v.getTag(), mOrderType);
        }
    };

    /**
     * Replaces the keyword and restarts from page 1; an empty string removes the name filter.
     */
    public void search(String keyWords) {
        this.keyWords = keyWords;
        refresh();
    }

    @Override
    public void refresh() {
        // refresh can arrive through search or onActivityResult before initData has created the
        // list.
        if (orderList == null)
            return;
        // Set to 0 rather than 1 because getNextPage increments before it builds the request.
        pageNo = 0;
        orderList.clear();
        // Notifying right away clears stale rows before the new response arrives.
        adapter.notifyDataSetChanged();
        // Turns load-more back on, since a short page or a failure may have turned it off.
        mRefreshRlv.setCanLoadMore(true);
        resetLoading();
        getNextPage();
    }

    @Override
    public void getNextPage() {
        pageNo++;
        // The page size is fixed at 20 to match the last-page check in onSuccess. A state of -1 is
        // sent as an empty string.
        request(RequestBuilder.post().url(mOrderType == 2 ? "https://api.mall.example/directOrder/saleslist" : "https://api.mall.example/directOrder/buylist")
                .addParameter("pageNo", pageNo + "").addParameter("pageSize", "20")
                .addParameter("state", mState == -1 ? "" : mState + "").addParameter("name", keyWords), new RequestListener() {

            @Override
            public void onStart() {
                startLoading();
            }

            @Override
            public void onFail(Throwable e) {
                finishLoading();
                // After a failure, load-more stays off until the next refresh.
                mRefreshRlv.setCanLoadMore(false);
                checkIsEmpty();
            }

            @Override
            public void onSuccess(Response response) {
                finishLoading();
                mRefreshRlv.complete();
                if (response.isSuccess()) {
                    List<Order> list = response.convertDataToList(Order.class);
                    orderList.addAll(list);
                    // A page shorter than 20 is treated as the last one. For example, 45 orders
                    // arrive as 20, 20 and 5, and the 5 stops loading. An exact multiple of 20
                    // leaves loading on until a following empty page turns it off.
                    if (list.size() < 20) {
                        mRefreshRlv.setCanLoadMore(false);
                    }
                    // getOrderNumberFromSp ends with notifyDataSetChanged, which is what redraws
                    // the appended rows when activity is set.
                    getOrderNumberFromSp();
                } else {
                    ToastUtil.show(response.getMessage());
                    mRefreshRlv.setCanLoadMore(false);
                }
                // Runs for both successful and error replies, so an empty list shows the empty
                // page in either case.
                checkIsEmpty();
            }
        });
    }

    /**
     * Reads the stored order number and, for matching rows in state 1, sets state 0. Depending on
     * the branch, it may fire the countdown listener. It returns early without notifying when
     * activity is null.
     */
    private void getOrderNumberFromSp() {
        if (activity == null)
            return;
        orderNumber = SharedPreferenceUtil.getStringContent(activity, "orderNumber", "");
        if (!TextUtils.isEmpty(orderNumber)) {
            Order order;
            if (!orderNumber.contains(",")) {
                // Single number: scans for the first order with that number. If it is in state 1,
                // it becomes 0 and the listener fires. The scan stops at that match whatever its
                // state.
                for (int i = 0, size = orderList.size(); i < size; i++) {
                    order = orderList.get(i);
                    if (orderNumber.equals(order.getOrderNumber())) {
                        if (1 == orderList.get(i).getOrderState()) {
                            order.setOrderState(0);
                            if (listener != null)
                                listener.runCountDownTimer();
                        }
                        break;
                    }
                }
            } else {
                //至少2个
                String[] orderNumbers = orderNumber.split(",");
                // Comparison is by position: element i of the split string is checked only against
                // orderList[i], up to the shorter length. With "A,B" and rows [A in state 1, B in
                // state 3], A becomes 0, then B matches with a state other than 1, so the listener
                // fires and the loop stops.
                for (int i = 0, len = Math.min(orderNumbers.length, orderList.size()); i < len; i++) {
                    order = orderList.get(i);
                    if (orderNumbers[i].equals(order.getOrderNumber())) {
                        if (1 == orderList.get(i).getOrderState()) {
                            order.setOrderState(0);
                        } else {
                            if (listener != null)
                                listener.runCountDownTimer();
                            break;
                        }
                    }
                }
            }
        }
        // Always notifies, including when nothing matched or the stored value is empty.
        adapter.notifyDataSetChanged();
    }

    /**
     * Posts the stored orderNumber string as-is, so a comma-separated value is sent whole.
     * Failures and error replies change nothing.
     */
    public void runOrderState() {
        if (TextUtils.isEmpty(orderNumber))
            return;
        request(RequestBuilder.post().url("https://api.mall.example/directOrder/findUpdateStateInfo")
                .addParameter("number", orderNumber), new RequestListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFail(Throwable e) {
            }

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    List<OrderState> list = response.convertDataToList(OrderState.class);
                    changeOrderState(list);
                }
            }
        });
    }

    /**
     * Compares the returned states with orderList by position only, up to the shorter list. Each
     * index whose order number equals the returned number and whose state text is "success" is set
     * to state 2, followed by a full notify.
     */
    private void changeOrderState(List<OrderState> list) {
        if (list == null || list.isEmpty())
            return;
        int size = list.size();
        Order order;
        OrderState orderState;
        for (int i = 0; i < size && i < orderList.size(); i++) {
            order = orderList.get(i);
            orderState = list.get(i);
            if (order.getOrderNumber().equals(orderState.getNumber()) && "success".equals(orderState.getState())) {
                order.setOrderState(2);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void checkIsEmpty() {
        // Shows empty-page text only for order types 1 and 2, and only when no orders are loaded.
        if (orderList.isEmpty()) {
            switch (mOrderType) {
                case 1:
                    loadingEmpty("您还没有任何的订单");
                    break;
                case 2:
                    loadingEmpty("您还没有任何的订单", "可以试试完善商品详情哟~");
                    break;
            }
        }
    }

    @Override
    public void startLoading() {
        // Only the first page shows the swipe spinner; later pages do not.
        if (pageNo == 1)
            mRefreshRlv.getSwipeRefreshLayout().setRefreshing(true);
    }

    @Override
    public void finishLoading() {
        // Hides the full-page loader from onViewCreated and ends the list's refresh or load-more
        // state.
        hideLoading();
        mRefreshRlv.complete();
    }

    /**
     * Builds the action buttons from order state and mOrderType. State 1 offers cancel plus a
     * payment button, or contact plus cancel for type 2. State 2 (type 2 only) offers shipping
     * actions, state 3 offers logistics and receipt actions, state 4 (type 1 only) offers invoice
     * and review, and state 5 (type 1 only) offers delete. Any other state adds nothing.
     */
    private void initManageLayout(LinearLayout manageLayout, final Order order, final int position) {
        final int orderState = order.getOrderState();
        // The layout comes from a recycled holder, so old buttons must be cleared before new ones
        // are added.
        manageLayout.removeAllViews();
        switch (orderState) {
            case 1:
                switch (mOrderType) {
                    case 1:
                        manageLayout.addView(newManageButton("取消订单",
                                R.drawable.selector_rec_round_border_gray,
                                R.color.ui_text_second,
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        cancelOrder(order.getId(), position);
                                    }
                                }));
                        // Calls equals on payType, so it must be non-null here. A value of "100"
                        // shows a button opening UnlinePayDialog; any other value shows the pay
                        // button.
                        if(order.getPayType().equals("100")){
                            manageLayout.addView(newManageButton("线下支付",
                                    R.drawable.selector_rec_round_border_red,
                                    R.color.common_main_v3,
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            UnlinePayDialog.newInstance(new UnlinePayDialog.UnlineListener() {
                                                @Override
                                                public void getState(boolean isUnline) {

                                                }
                                            },0).show(getFragmentManager(), null);
                                        }
                                    }));
                        }else {
                            manageLayout.addView(newManageButton("去付款",
                                    R.drawable.selector_rec_round_border_red,
                                    R.color.common_main_v3,
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            // For example, total 100, freight 10 and two coupon
                                            // goods worth 5 and 3 give a pay amount of 102. The
                                            // same figure, formatted and followed by 元, goes into
                                            // the daifu info next to the order number.
                                            couponAmount = 0;
                                            for (Order.Goods goods : order.getSonOrder()) {
                                                if (!TextUtils.isEmpty(goods.getCouponId())) {
                                                    couponAmount += goods.getCouponAmount().doubleValue();
                                                }
                                            }
                                            PayFragment.pay(CommonOrderFragment.this, PayInfo.newPayInfo(PayInfo.PAY_TYPE_ORDER)
                                                    .setOrderNumber(order.getOrderNumber())
                                                    .setAmount(order.getTotalAmount() + order.getFreight() - couponAmount)
                                                    .setFictitious(order.isFictitiousOrder() ? 1 : 0)
                                                    .setDaifuInfo(new String[]{order.getOrderNumber(), Utils.getMoneyString(order.getTotalAmount() + order.getFreight() - couponAmount) + "元"}), "order");
                                        }
                                    }));
                        }

                        break;
                    case 2:
                        manageLayout.addView(newManageButton("联系买家",
                                R.drawable.selector_rec_round_border_gray,
                                R.color.ui_text_second,
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        contact(order.getPhone());
                                    }
                                }));
                        manageLayout.addView(newManageButton("取消订单",
                                R.drawable.selector_rec_round_border_red,
                                R.color.common_main_v3,
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        cancelOrder(order.getId(), position);
                                    }
                                }));
                        break;
                }
                break;
            case 2:
                // In state 2 only order type 2 gets buttons. The cancel entry is added only when
                // isAfterSale is true.
                if (mOrderType == 2) {
                    if (order.isAfterSale()) {
                        manageLayout.addView(newManageButton("取消订单",
                                R.drawable.selector_rec_round_border_gray,
                                R.color.ui_text_second,
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        TwoButtonDialog dialog = TwoButtonDialog.newInstance("取消订单请先与买家沟通协调，取消订单后货款将自动退回买家！确定取消该订单？",
                                                "不取消", "确定取消");
                                        // clickNegativeButton sends the cancel request and
                                        // clickPositiveButton does nothing, as in the other
                                        // confirmation dialogs here.
                                        dialog.setOperator(new TwoButtonDialog.Operator() {
                                            @Override
                                            public void clickNegativeButton() {
                                                cancelOrderRequest(order.getId(), position);
                                            }

                                            @Override
                                            public void clickPositiveButton() {

                                            }
                                        });
                                        dialog.show(getFragmentManager(), null);
                                    }
                                }));
                    }
                    manageLayout.addView(newManageButton("联系买家",
                            R.drawable.selector_rec_round_border_gray,
                            R.color.ui_text_second,
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    contact(order.getPhone());
                                }
                            }));
                    // The ship button is left out when deliver type is 1.
                    if (order.getDeliverType() != 1) {
                        manageLayout.addView(newManageButton("发货",
                                R.drawable.selector_rec_round_border_red,
                                R.color.common_main_v3,
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        if (activity == null)
                                            return;
                                        DeliverGoodsFragment.deliver(activity, order.getId(), 1, null);
                                    }
                                }));
                    }
                }
                break;
            case 3:
                // The view-logistics button needs deliver type 0 and a first sub-order whose
                // liveorder is not 5. It reads element 0 of the sub-order list, so that list must
                // be non-empty.
                if (order.getDeliverType() == 0) {
                    if (order.getSonOrder().get(0) != null && order.getSonOrder().get(0).getLiveorder() == 5) {
                        LogUtil.logInfo("dev", "不显示物流按钮");
                    } else {
                        manageLayout.addView(newManageButton("查看物流",
                                R.drawable.selector_rec_round_border_gray,
                                R.color.ui_text_second,
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        getOrderDetail(order.getId(), 1);
                                    }
                                }));
                    }
                }
                // Type 1 always gets confirm-receipt in state 3. Type 2 gets modify-logistics
                // under the same condition as the view button.
                switch (mOrderType) {
                    case 1:
                        manageLayout.addView(newManageButton("确认收货",
                                R.drawable.selector_rec_round_border_red,
                                R.color.common_main_v3,
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        receiveOrder(order.getId());
                                    }
                                }));
                        break;
                    case 2:
                        if (order.getDeliverType() == 0) {
                            if (order.getSonOrder().get(0) != null && order.getSonOrder().get(0).getLiveorder() == 5) {
                                LogUtil.logInfo("dev", "不显示物流按钮");
                            } else {
                                manageLayout.addView(newManageButton("修改物流",
                                        R.drawable.selector_rec_round_border_gray,
                                        R.color.ui_text_second,
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                getOrderDetail(order.getId(), 2);
                                            }
                                        }));
                            }
                        }
                        break;
                }
                break;
            case 4:
                if (mOrderType == 1) {
                    if (order.isInvoice()) {
                        manageLayout.addView(newManageButton("查看发票",
                                R.drawable.selector_rec_round_border_gray,
                                R.color.ui_text_second,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The URL carries the current time as its first query
                                        // value, then the order id, the AppUser id and token, and
                                        // an Android source flag.
                                        WebViewFragment.openUrl(getContext(), "发票详情", String.format("https://m.mall.example/" +
                                                        "component/my-order/invoiceDetails.html?_%s&id=%s&userid=%s&token=%s&comeFrom=android",
                                                System.currentTimeMillis(), order.getId(), AppUser.getUser().getId(), AppUser.getToken()),
                                                false);
                                    }
                                }));
                    }
                    // The review button appears only while isEvaluate is false.
                    if (!order.isEvaluate()) {
                        manageLayout.addView(newManageButton("评价",
                                R.drawable.selector_rec_round_border_gray,
                                R.color.ui_text_second,
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        CommitCommentFragment.Companion.comment(getActivity(), order.getId());
                                    }
                                }));
                    }
                }
                break;
            case 5:
                if (mOrderType == 1) {
                    manageLayout.addView(newManageButton("删除订单",
                            R.drawable.selector_rec_round_border_red,
                            R.color.common_main_v3,
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    deleteOrder(order.getId(), position);
                                }
                            }));
                }
                break;
        }
        // Hides the layout when no button was added, for example state 2 with order type 1.
        manageLayout.setVisibility(manageLayout.getChildCount() <= 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Builds a 30dp-high, wrap-width button with a 76dp minimum width, 4dp margins, 4dp/3dp side
     * padding and 12dp centred text. The res background and color text colour are resolved from
     * resources.
     */
    private TextView newManageButton(String manageString, int res, int color, View.OnClickListener l) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                ScreenUtil.dip2px(getContext(), 30));
        params.setMargins(ScreenUtil.dip2px(getContext(), 4), ScreenUtil.dip2px(getContext(), 4),
                ScreenUtil.dip2px(getContext(), 4), ScreenUtil.dip2px(getContext(), 4));
        TextView textView = new TextView(getActivity());
        textView.setLayoutParams(params);
        textView.setPadding(ScreenUtil.dip2px(getContext(), 4), 0,
                ScreenUtil.dip2px(getContext(), 3), 0);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        textView.setMinWidth(ScreenUtil.dip2px(getContext(), 76));
        textView.setBackgroundResource(res);
        textView.setTextColor(getResources().getColor(color));
        textView.setOnClickListener(l);
        textView.setText(manageString);
        return textView;
    }

    /**
     * Order type 1 gets buyer wording and any other type gets seller wording. Both send the same
     * cancelOrderRequest from the negative button.
     */
    private void cancelOrder(final String orderId, final int position) {
        if (mOrderType == 1) {
            TwoButtonDialog dialog = TwoButtonDialog.newInstance("确定取消该订单？", "再想想", "我不买了");
            dialog.setOperator(new TwoButtonDialog.Operator() {
                @Override
                public void clickNegativeButton() {
                    cancelOrderRequest(orderId, position);
                }

                @Override
                public void clickPositiveButton() {

                }
            });
            dialog.show(getFragmentManager(), null);
        } else {
            TwoButtonDialog dialog = TwoButtonDialog.newInstance("确定取消客户的订单？", "不取消", "确定取消");
            dialog.setOperator(new TwoButtonDialog.Operator() {
                @Override
                public void clickNegativeButton() {
                    cancelOrderRequest(orderId, position);
                }

                @Override
                public void clickPositiveButton() {

                }
            });
            dialog.show(getFragmentManager(), null);
        }
    }

    /**
     * position is the index captured when the row was bound, and it is used directly against
     * orderList on success. Failures are ignored.
     */
    private void cancelOrderRequest(final String orderId, final int position) {
        request(RequestBuilder.post().url("https://api.mall.example/directOrder/cancel")
                .addParameter("id", orderId), new RequestListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onFail(Throwable e) {

            }

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    if (activity != null) {
                        // The same argument Intent is reused, with its action switched to the
                        // cancel action before broadcasting.
                        mIntent.setAction("net.bravivan.yilive.action_order_canceled");
                        activity.sendBroadcast(mIntent);
                    }
                    // With no state filter the row stays and becomes state 5, which gives type 1 a
                    // delete button. With filter 1 the row no longer matches, so it is removed.
                    // Any other filter leaves the list untouched.
                    if (-1 == mState) {
                        orderList.get(position).setOrderState(5);
                        adapter.notifyItemRangeChanged(position, orderList.size());
                    } else if (1 == mState) {
                        orderList.remove(position);
                        adapter.notifyItemRemoved(position);
                        adapter.notifyItemRangeChanged(position, orderList.size());
                    }
                    checkIsEmpty();
                    ToastUtil.show("取消订单成功");
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    /**
     * The negative button sends deleteOrderRequest; the positive one only closes.
     */
    private void deleteOrder(final String orderId, final int position) {
        TwoButtonDialog dialog = TwoButtonDialog.newInstance("删除订单将不再显示，确定删除订单？", "不删除", "删除");
        dialog.setOperator(new TwoButtonDialog.Operator() {
            @Override
            public void clickNegativeButton() {
                deleteOrderRequest(orderId, position);
            }

            @Override
            public void clickPositiveButton() {

            }
        });
        dialog.show(getFragmentManager(), null);
    }

    private void deleteOrderRequest(String orderId, final int position) {
        request(RequestBuilder.post().url("https://api.mall.example/directOrder/delete")
                .addParameter("id", orderId), new RequestListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onFail(Throwable e) {

            }

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    if (activity != null) {
                        mIntent.setAction("net.bravivan.yilive.action_order_delete");
                        activity.sendBroadcast(mIntent);
                    }
                    // On success the row at the bound position is removed and the following rows
                    // are notified. checkIsEmpty then shows the empty page if it was the last row.
                    orderList.remove(position);
                    adapter.notifyItemRemoved(position);
                    adapter.notifyItemRangeChanged(position, orderList.size());

                    checkIsEmpty();
                    ToastUtil.show("删除订单成功");
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    /**
     * Confirmation dialog whose negative button sends receiveOrderRequest.
     */
    private void receiveOrder(final String orderId) {
        TwoButtonDialog dialog = TwoButtonDialog.newInstance("您确定已收到所买商品吗？", "未收到", "已收到");
        dialog.setOperator(new TwoButtonDialog.Operator() {
            @Override
            public void clickNegativeButton() {
                receiveOrderRequest(orderId);
            }

            @Override
            public void clickPositiveButton() {

            }
        });
        dialog.show(getFragmentManager(), null);
    }

    /**
     * Both a failure and an error reply show the same retry toast. Success opens
     * DeliveryResultFragment and leaves orderList unchanged.
     */
    private void receiveOrderRequest(final String orderId) {
        request(RequestBuilder.post().url("https://api.mall.example/directOrder/received")
                .addParameter("id", orderId), new RequestListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onFail(Throwable e) {
                ToastUtil.show("确认收货失败，请稍后重试！");
            }

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    if (activity != null) {
                        DeliveryResultFragment.show(activity, orderId);
                    }
                } else {
                    ToastUtil.show("确认收货失败，请稍后重试！");
                }
            }
        });
    }

    private void contact(String phone) {
        // An empty or null phone only shows a toast; a call is made only when activity is set.
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show("联系电话为空");
        } else {
            if (activity != null) {
                Utils.call(activity, phone);
            }
        }
    }

    /**
     * Fetches the full order because the list rows lack logistics. Type 1 opens the express view
     * with the first sub-order's image; type 2 opens the logistics editor prefilled with company,
     * company type and number.
     */
    private void getOrderDetail(final String orderId, final int type) {
        request(RequestBuilder.post().url("https://api.mall.example/directOrder/findDirectOrderById")
                .addParameter("id", orderId), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    Order order = response.convertDataToObject(Order.class);
                    // Without logistics data neither type can proceed, so a toast is shown and
                    // nothing opens.
                    if (order.getLogistics() == null) {
                        ToastUtil.show("未查询到物流信息");
                        return;
                    }
                    switch (type) {
                        case 1:
                            OrderExpressFragment.showExpress(getContext(), order.getLogistics(), order.getSonOrder().get(0).getImg());
                            break;
                        case 2:
                            DeliverGoodsFragment.update(getActivity(), orderId, order.getLogistics().getCompany(),
                                    order.getLogistics().getCompanyType(), order.getLogistics().getNumber(), "");
                            break;
                    }
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }
}
