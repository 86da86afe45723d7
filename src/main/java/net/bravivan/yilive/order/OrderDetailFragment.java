/*
 * Shows one order fetched from the server by id, with its state, receiver, store, goods, money
 * breakdown and timeline, and offers the actions its state and the viewer's order type allow.
 * onCreate reads the id and type from the arguments and binds the views; onResume calls
 * getOrderDetail, whose success stores the parsed Order in the order field and calls
 * showOrderDetail to rebuild the screen. showOrderDetail creates action buttons whose view ids are
 * the action constants, so onClick handles those buttons and the fixed layout views in one switch.
 * Cancel, delete and receive each pass through a confirmation dialog, then a POST, and on success
 * broadcast an action and either refetch the order or close the container activity.
 */
package net.bravivan.yilive.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.LogUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.library.view.InnerListView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.WebViewFragment;
import net.bravivan.yilive.circle.CircleInfoFragment;
import net.bravivan.yilive.dialog.OneButtonDialog;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.dialog.UnlinePayDialog;
import net.bravivan.yilive.goods.GoodsDetailFragment;
import net.bravivan.yilive.money.entity.PayInfo;
import net.bravivan.yilive.order.adapter.OrderDetailGoodsAdapter;
import net.bravivan.yilive.order.model.Order;
import net.bravivan.yilive.pay.PayFragment;
import net.bravivan.yilive.user.comment.CommitCommentFragment;
import net.bravivan.yilive.user.feedback.FeedbackFragment;
import net.bravivan.yilive.utils.ToastUtil;

public class OrderDetailFragment extends BaseNotifyFragment implements View.OnClickListener {

    /**
     * Ids given to the generated action buttons through setId; onClick compares v.getId() against
     * these and the layout ids in one switch, so each value must differ from every layout id that
     * switch handles.
     */
    private static final int action_id_pay = 1;
    private static final int action_id_send = 2;
    private static final int action_id_receive = 3;
    private static final int action_id_show_express = 4;
    private static final int action_id_cancel = 5;
    private static final int action_id_delete = 6;
    private static final int action_id_comment = 7;
    private static final int action_id_cancel_payed = 8;
    private static final int action_id_update_logistics = 9;
    private static final int action_id_create_service = 321;
    private static final int action_id_pay_un_line = 11;

    private static final int action_id_invoice = 12;

    private ImageView stateIcon;
    private TextView stateText;
    private TextView stateNotice;
    private TextView receiverName;
    private TextView receiverPhone;
    private TextView receiverAddress;
    private ImageView supplierHeader;
    private TextView supplierName;
    private TextView callSellerBtn;
    private InnerListView goodsList;
    private TextView datesTextView;
    private LinearLayout actionLayout;
    private TextView totalTextView;
    private View reportButton;
    private TextView tvDeductionPay;
    private TextView tvCouponPay;
    private TextView tvRealPay;
    private TextView tvTotalAmount;
    private TextView tv_total_freight;
    private TextView tv_real_title;
    private TextView tv_goods_total;


    /**
     * Sent as the id parameter by every request here: fetch, cancel, delete and receive.
     */
    private String orderId;
    /**
     * Read from the arguments; 1 and 2 select different button sets in showOrderDetail and
     * different phone numbers in onClick. Any other value, including 0 from a missing argument,
     * matches none of the type-specific branches.
     */
    private int orderType;
    /**
     * Null until the first successful fetch, and showOrderDetail and onClick return early while it
     * is null. Each fetch replaces it, and the adapter's getService shrinks its goods list in
     * place.
     */
    private Order order;
    /**
     * Container activity captured in onCreate; used to set results, send broadcasts, finish, and
     * as the context for new buttons.
     */
    private ContainerActivity activity;
    private LinearLayout orderGroupLayout;

    /**
     * Opens this fragment in a container with the id and type as arguments and request code 18,
     * the same code that onActivityResult checks.
     */
    public static void showDetail(Fragment fragment, String orderId, int orderType) {
        Bundle data = new Bundle();
        data.putString("orderId", orderId);
        data.putInt("orderType", orderType);
        JumpUtil.jumpForResult(fragment, OrderDetailFragment.class.getName(), "订单详情", data, 18);
    }

    /**
     * A single Intent reused for every broadcast; its action is overwritten just before each send.
     */
    private Intent intent;
    /**
     * Sum of the goods coupon amounts, computed by showOrderDetail and reused by onClick for the
     * amount sent to payment, so the pay action relies on a render having run first.
     */
    private double couponAmount;

    /**
     * Closes the container only for request code 18 with result code 32 and a true paySuccess
     * extra; every other result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 18 && resultCode == 32 && data.getBooleanExtra("paySuccess", false)) {
            if(activity!=null){
                activity.finish();
            }
        }
    }

    /**
     * Views are bound here rather than in onResume, so they exist before the first fetch
     * completes; the arguments must be set, as showDetail does.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intent = new Intent();
        activity = getContainerActivity();

        orderId = getArguments().getString("orderId");
        orderType = getArguments().getInt("orderType");
        setContentView(R.layout.fragment_order_detail);
        findViews();
    }

    /**
     * Only fixed layout views get this fragment as their listener here; action buttons are wired
     * in newManageButton as they are created.
     */
    @Override
    protected void findViews() {
        stateIcon = (ImageView) findView(R.id.order_state_icon);
        stateText = (TextView) findView(R.id.order_state_text);
        stateNotice = (TextView) findView(R.id.order_state_notice);
        receiverName = (TextView) findView(R.id.order_receiver_name);
        receiverPhone = (TextView) findView(R.id.order_receiver_phone);
        receiverAddress = (TextView) findView(R.id.order_receiver_address);
        supplierHeader = (ImageView) findView(R.id.order_store_header);
        supplierName = (TextView) findView(R.id.order_supplier_name);
        goodsList = (InnerListView) findView(R.id.order_goods_list);
        totalTextView = (TextView) findView(R.id.order_goods_total);
        tv_goods_total = (TextView) findView(R.id.tv_goods_total);
        tv_total_freight = (TextView) findView(R.id.tv_total_freight);
        tv_real_title = (TextView) findView(R.id.tv_real_title);
        datesTextView = (TextView) findView(R.id.order_dates);
        actionLayout = (LinearLayout) findView(R.id.order_action);
        reportButton = findView(R.id.order_report);
        tvDeductionPay = (TextView) findView(R.id.tv_deduction_pay);
        tvCouponPay = (TextView) findView(R.id.tv_coupon_pay);
        tvTotalAmount = (TextView) findView(R.id.tv_total_amount);
        orderGroupLayout = (LinearLayout) findView(R.id.order_group_layout);
        TextView moreBtn = (TextView) findView(R.id.more_order_btn);
        tvRealPay = (TextView) findView(R.id.tv_real_pay);
        callSellerBtn = (TextView) findView(R.id.call_seller_btn);

        reportButton.setOnClickListener(this);
        callSellerBtn.setOnClickListener(this);

        findView(R.id.store_layout).setOnClickListener(this);
        findView(R.id.order_copy_number).setOnClickListener(this);
        moreBtn.setOnClickListener(this);
    }

    /**
     * Rebuilds the whole screen from order. It can run after every fetch because it first clears
     * the dynamic layouts and the notice text, then sets each field again.
     */
    @SuppressLint("SetTextI18n")
    private void showOrderDetail() {
        if (order == null) {
            return;
        }
        order.setMyOrderType(orderType);//用户信息和订单类型关联
        // Clearing first stops buttons from piling up when onResume or a finished action refetches
        // and calls this method again.
        actionLayout.removeAllViews();
        orderGroupLayout.removeAllViews();
        stateNotice.setText("");
        tv_real_title.setText("实付款");
        tv_goods_total.setText(Utils.getRMBMoneyString(order.getTotalAmount()));
        tv_total_freight.setText(Utils.getRMBMoneyString(order.getFreight()));

        // Reset before summing so that a refetch does not add to the previous total. Only goods
        // with a non-empty coupon id count: coupons of 5 and 3 on two goods and none on a third
        // give 8.
        couponAmount = 0;
        //计算优惠劵累加优惠之金额
        for (Order.Goods goods : order.getSonOrder()) {
            if (!TextUtils.isEmpty(goods.getCouponId())) {
                couponAmount += goods.getCouponAmount();
            }
        }

        // The coupon row appears only when the sum is positive, so an order without coupons hides
        // it.
        if (couponAmount > 0) {
            tvCouponPay.setText(Utils.getRMBMoneyString(couponAmount));
            findView(R.id.coupon_pay_layout).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.coupon_pay_layout).setVisibility(View.GONE);
        }


        // Without a discount id the paid amount is worked out locally: total 100, freight 10 and
        // coupons 8 give 102. With one, the server's real payment amount is shown, the deduction
        // row appears, and the multi-order row depends on the card order list size.
        if (TextUtils.isEmpty(order.getDiscountId())) {
            tvRealPay.setText(Utils.getRMBMoneyString(order.getTotalAmount() + order.getFreight() - couponAmount));
            findView(R.id.deduction_layout).setVisibility(View.GONE);
        } else {
            tvRealPay.setText(Utils.getBigRMBMoney(order.getRealPaymentAmount()));
            findView(R.id.deduction_layout).setVisibility(View.VISIBLE);
            tvDeductionPay.setText(Utils.getRMBMoneyString(order.getDiscountAmount()));

            // An empty card order list enters neither branch, so multi_layout keeps whatever
            // visibility it already had and the title stays at the value set above.
            if (order.getCardOrderList().size() == 1) {
                findView(R.id.multi_layout).setVisibility(View.GONE);
            } else if (order.getCardOrderList().size() > 1) {
                tv_real_title.setText("多笔订单实付款");
                findView(R.id.multi_layout).setVisibility(View.VISIBLE);
                tvTotalAmount.setText(Utils.getBigRMBMoney(order.getPayableAmount()));
            }

        }
        //订单时间下拉信息
        String tempDates = "<font color='#333333'>订单编号:</font>" +
                "<font color='#888888'>" + order.getOrderNumber() + "</font>" +
                "<br><br>";
        // The call button is made visible only for type 1; for other types it keeps its layout
        // visibility.
        if (orderType == 1) callSellerBtn.setVisibility(View.VISIBLE);
        // Each state sets the icon and label, appends its own time fields to tempDates separated
        // by double line breaks, and adds buttons according to orderType. The HTML is rendered
        // once with Html.fromHtml after the switch. A state outside 1 to 6 leaves the icon and
        // label as they were and lists only the order number.
        switch (order.getOrderState()) {
            case 1:
                stateIcon.setImageResource(R.mipmap.order_detail_daifukuan);
                stateText.setText("待付款");
                tempDates += "<font color='#333333'>下单时间:</font>" +
                        "<font color='#888888'>" + order.getTime() + "</font>";

                // Buttons are added left to right in call order, so cancel always sits before the
                // payment button.
                switch (orderType) {
                    case 1:
                        stateNotice.setText("订单在48小时后将自动取消，请尽快支付。");
                        actionLayout.addView(newManageButton("取消订单", R.drawable.selector_list_item_action_reverse, R.drawable.selector_list_item_action_text_reverse, action_id_cancel));
                        // A pay type of exactly "100" puts the offline-pay button in place of the
                        // online one; getPayType must not be null at this point.
                        if (order.getPayType().equals("100")) {
                            actionLayout.addView(newManageButton("线下支付", R.drawable.selector_list_item_action, R.drawable.selector_list_item_action_text, action_id_pay_un_line));
                        } else {
                            actionLayout.addView(newManageButton("去付款", R.drawable.selector_list_item_action, R.drawable.selector_list_item_action_text, action_id_pay));
                        }
                        break;
                    case 2:
                        actionLayout.addView(newManageButton("取消订单", R.drawable.selector_list_item_action, R.drawable.selector_list_item_action_text, action_id_cancel));
                        break;
                }
                break;
            case 2:
                stateIcon.setImageResource(R.mipmap.order_detail_daifahuo);
                stateText.setText("待发货");
                tempDates += "<font color='#333333'>下单时间:</font>" +
                        "<font color='#888888'>" + order.getTime() + "</font>";
                tempDates += "<br><br><font color='#333333'>付款时间:</font>" +
                        "<font color='#888888'>" + order.getPayTime() + "</font>";
                // For type 2 the cancel-after-payment button appears only when isAfterSale is
                // true; the send button is always added.
                if (orderType == 2) {

                    if (order.isAfterSale()) {
                        //可以按退款
                        actionLayout.addView(newManageButton("取消订单", R.drawable.selector_list_item_action_reverse, R.drawable.selector_list_item_action_text_reverse, action_id_cancel_payed));
                    }
                    actionLayout.addView(newManageButton("去发货", R.drawable.selector_list_item_action, R.drawable.selector_list_item_action_text, action_id_send));
                }
                // For type 1, isAfterSale gives a refund button; otherwise an after-sale state of
                // 1 adds a button with id -1, which no case in onClick matches, so tapping it does
                // nothing.
                if (orderType == 1) {
                    if (order.isAfterSale()) {
                        //按退按钮
                        actionLayout.addView(newManageButton("申请退款", R.drawable.selector_list_item_action, R.drawable.selector_list_item_action_text, action_id_create_service));
                    } else if (order.getAfterSaleState() == 1) {
                        actionLayout.addView(newManageButton("申请退款中", R.drawable.selector_list_item_action, R.drawable.selector_list_item_action_text, -1));
                    }
                }

                break;
            case 3:
                stateIcon.setImageResource(R.mipmap.order_detail_daishouhuo);
                stateText.setText("待收货");
                tempDates += "<font color='#333333'>下单时间:</font>" +
                        "<font color='#888888'>" + order.getTime() + "</font><br><br>";
                tempDates += "<font color='#333333'>付款时间:</font>" +
                        "<font color='#888888'>" + order.getPayTime() + "</font><br><br>";
                tempDates += "<font color='#333333'>发货时间:</font>" +
                        "<font color='#888888'>" + order.getSendTime() + "</font>";
                // The view-logistics button needs deliver type 0 and a first goods item whose
                // liveorder is not 5; the same test is repeated for the update-logistics button
                // and for state 4.
                if (order.getDeliverType() == 0) {
                    if (order.getSonOrder().get(0) != null && order.getSonOrder().get(0).getLiveorder() == 5) {
                        LogUtil.logInfo("OrderDetail", "不显示物流按钮");
                    } else {
                        actionLayout.addView(newManageButton("查看物流", R.drawable.selector_list_item_action, R.drawable.selector_list_item_action_text, action_id_show_express));
                    }
                }

                switch (orderType) {
                    case 1:
                        // The notice shows the server's auto-receive text; if it is empty the
                        // notice is hidden further down.
                        stateNotice.setText(order.getAutoReceiveTime());
                        actionLayout.addView(newManageButton("确认收货", R.drawable.selector_list_item_action, R.drawable.selector_list_item_action_text, action_id_receive));
                        break;
                    case 2:
                        if (order.getDeliverType() == 0) {
                            if (order.getSonOrder().get(0) != null && order.getSonOrder().get(0).getLiveorder() == 5) {
                                LogUtil.logInfo("OrderDetail", "不显示物流按钮");
                            } else {
                                actionLayout.addView(newManageButton("修改物流", R.drawable.selector_list_item_action_reverse, R.drawable.selector_list_item_action_text_reverse, action_id_update_logistics));
                            }
                        }

                        break;
                }
                break;
            case 4:
                stateIcon.setImageResource(R.mipmap.order_detail_jiaoyichenggong);
                // One state covers both labels: isEvaluate picks the finished text, and otherwise
                // the awaiting-comment text shows and the comment button below is added.
                stateText.setText(order.isEvaluate() ? "已完成" : "待评价");
                tempDates += "<font color='#333333'>下单时间:</font>" +
                        "<font color='#888888'>" + order.getTime() + "</font><br><br>";
                tempDates += "<font color='#333333'>付款时间:</font>" +
                        "<font color='#888888'>" + order.getPayTime() + "</font><br><br>";
                tempDates += "<font color='#333333'>发货时间:</font>" +
                        "<font color='#888888'>" + order.getSendTime() + "</font><br><br>";
                tempDates += "<font color='#333333'>成交时间:</font>" +
                        "<font color='#888888'>" + order.getDeliveryTime() + "</font>";

                // Only type 1 gets buttons in this state: invoice when isInvoice, comment when not
                // yet evaluated, logistics under the usual deliver-type test, and delete last.
                if (orderType == 1) {
                    if (order.isInvoice()) {
                        actionLayout.addView(newManageButton("查看发票", R.drawable.selector_rec_round_border_gray, R.color.ui_text_second, action_id_invoice));
                    }
                    if (!order.isEvaluate()) {
                        //false 没有评价过
                        actionLayout.addView(newManageButton("评价", R.drawable.selector_list_item_action_reverse, R.drawable.selector_list_item_action_text_reverse, action_id_comment));
                    }
                    if (order.getDeliverType() == 0) {
                        if (order.getSonOrder().get(0) != null && order.getSonOrder().get(0).getLiveorder() == 5) {
                            LogUtil.logInfo("OrderDetail", "不显示物流按钮");
                        } else {
                            actionLayout.addView(newManageButton("查看物流", R.drawable.selector_list_item_action, R.drawable.selector_list_item_action_text, action_id_show_express));
                        }
                    }
                    actionLayout.addView(newManageButton("删除订单", R.drawable.selector_list_item_action, R.drawable.selector_list_item_action_text, action_id_delete));
                }
                break;
            case 5:
                stateIcon.setImageResource(R.mipmap.order_detail_yiquxiao);
                stateText.setText("已取消");
                stateNotice.setText("");
                tempDates += "<font color='#333333'>下单时间:</font>" +
                        "<font color='#888888'>" + order.getTime() + "</font><br><br>";
                tempDates += "<font color='#333333'>取消时间:</font>" +
                        "<font color='#888888'>" + order.getCancelTime() + "</font>";
                if (orderType == 1)
                    actionLayout.addView(newManageButton("删除订单", R.drawable.selector_list_item_action, R.drawable.selector_list_item_action_text, action_id_delete));
                break;
            case 6:
                stateIcon.setImageResource(R.mipmap.order_detail_yituikuan);
                stateText.setText("已退款");
                tempDates += "<font color='#333333'>下单时间:</font>" +
                        "<font color='#888888'>" + order.getTime() + "</font>" +
                        "<br><br>";
                tempDates += "<font color='#333333'>付款时间:</font>" +
                        "<font color='#888888'>" + order.getPayTime() + "</font><br><br>";

                // Send and delivery times are optional here and appear only when the server sent
                // non-empty values, unlike states 3 and 4 where they are always listed.
                if (!TextUtils.isEmpty(order.getSendTime()))
                    tempDates += "<font color='#333333'>发货时间:</font>" +
                            "<font color='#888888'>" + order.getSendTime() + "</font><br><br>";

                if (!TextUtils.isEmpty(order.getDeliveryTime()))
                    tempDates += "<font color='#333333'>收货时间:</font>" +
                            "<font color='#888888'>" + order.getDeliveryTime() + "</font><br><br>";

                tempDates += "<font color='#333333'>退款时间:</font>" +
                        "<font color='#888888'>" + order.getReturnTime() + "</font>";

                if (orderType == 1)
                    actionLayout.addView(newManageButton("删除订单", R.drawable.selector_list_item_action, R.drawable.selector_list_item_action_text, action_id_delete));
                break;
        }

        // Gravity is only ever set to END here and never reset, so once a render with fewer than
        // three buttons has run, later renders keep END even with more buttons.
        if (actionLayout.getChildCount() < 3) {
            actionLayout.setGravity(Gravity.END);
        }
        // Hidden when no state branch added a button, so the bar takes no space in that case.
        actionLayout.setVisibility(actionLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        // The notice was cleared at the top, so states that set no notice end up hiding it.
        stateNotice.setVisibility(stateNotice.length() == 0 ? View.GONE : View.VISIBLE);
        receiverName.setText("收货人:" + order.getCustomerName());
        receiverPhone.setText(order.getPhone());
        receiverAddress.setText("收货地址:" + order.getAddress());
        ImageLoadUtils.loadCircleImage(getContext(), order.getCompanyHead(), supplierHeader);
        supplierName.setText(order.getCompanyName());
        // A new adapter is built on every render; it reads goods straight from order's son order
        // list, so its count and items follow that list rather than a copy.
        goodsList.setAdapter(new OrderDetailGoodsAdapter(order) {
            @Override
            public Context getContext() {
                return OrderDetailFragment.this.activity;
            }

            @Override
            public boolean showRebuy() {
                // Rebuy shows only for type 1 orders in state 4.
                return OrderDetailFragment.this.orderType == 1 && OrderDetailFragment.this.order.getOrderState() == 4;
            }

            @Override
            public void reBuy(Order.Goods goods) {
                // An item that is off the shelf, disabled or deleted gets a one-button dialog;
                // otherwise its detail screen opens by spu id.
                if (!goods.isShelf() || !goods.isEnable() || goods.isDeleted()) {
                    OneButtonDialog.newInstance("此商品已下架！", "确定")
                            .show(getFragmentManager(), null);
                } else {
                    GoodsDetailFragment.showGoodsDetail(getActivity(), "", goods.getSpuId());
                }
            }


            @Override
            public void seeLogistics(Order.Goods goods) {
                // The check is on the order-level logistics, but the screen opened is fed the
                // item's own logistic entry.
                if (OrderDetailFragment.this.order.getLogistics() == null) {
                    ToastUtil.show("未查询到物流信息");
                    return;
                }
                OrderExpressFragment.showExpress(getContext(), goods.getLogistic(), goods.getImg());

            }

            @Override
            public void showGoodsDetail(Order.Goods goods) {
                GoodsDetailFragment.showGoodsDetail(getContext(), "", goods.getSpuId());
            }

            @Override
            public void getService(Order.Goods goods) {
                // 售后只针对所选商品
                OrderDetailFragment.this.order.getSonOrder().clear();
                // Because this edits the shared order in place, its goods list holds only the
                // chosen item until onResume refetches and replaces order.
                OrderDetailFragment.this.order.getSonOrder().add(goods);
                SaleServiceHandleFragment.openView(getActivity(), OrderDetailFragment.this.order);

            }

            @Override
            public int getCount() {
                return OrderDetailFragment.this.order.getSonOrder().size();
            }

            @Override
            public Object getItem(int position) {
                return OrderDetailFragment.this.order.getSonOrder().get(position);
            }
        });
        // This total is total amount plus freight, with no coupon or discount deducted, unlike the
        // paid-amount row.
        totalTextView.setText(Utils.getRMBMoneyString(order.getTotalAmount() + order.getFreight()));
        datesTextView.setText(Html.fromHtml(tempDates));
        // For type 1, states 1 to 5 show the report button and all other states hide it; for other
        // types it keeps its layout visibility.
        if (orderType == 1) {
            switch (order.getOrderState()) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    reportButton.setVisibility(View.VISIBLE);
                    break;
                default:
                    reportButton.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Builds one action button sized from dimension resources; its view id is the action id, which
     * is how onClick tells buttons apart, and this fragment is its click listener. textColorId
     * must name a color state list resource.
     */
    private TextView newManageButton(String tag, int background, int textColorId, int action) {
        int padding = getResources().getDimensionPixelSize(R.dimen.x12);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The right margin spaces adjacent buttons in the horizontal action bar.
        params.setMargins(0, 0, padding, 0);
        TextView textView = new TextView(activity);
        textView.setLayoutParams(params);
        textView.setGravity(Gravity.CENTER);
        // Pixel units are used because getDimensionPixelSize already returns pixels; a scaled unit
        // would size the text twice.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.x13));
        textView.setMinWidth(getResources().getDimensionPixelSize(R.dimen.x80));
        textView.setBackgroundResource(background);
        textView.setTextColor(getResources().getColorStateList(textColorId));
        textView.setId(action);
        textView.setText(tag);
        textView.setOnClickListener(this);
        return textView;
    }

    /**
     * Refetches on every resume, so coming back from payment, shipping, comment or after-sale
     * screens shows the current state.
     */
    @Override
    public void onResume() {
        super.onResume();
        getOrderDetail();
    }

    /**
     * A failure only hides the loading view, leaving the previous order and screen in place; a
     * non-success response shows the server message and also keeps the old order.
     */
    private void getOrderDetail() {
        request(RequestBuilder.post().url("https://api.shop.example/directOrder/findDirectOrderById").addParameter("id", orderId), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable t) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    order = response.convertDataToObject(Order.class);
                    showOrderDetail();
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    /**
     * Does nothing until an order has loaded. Generated buttons and layout views share this switch
     * through their ids.
     */
    @Override
    public void onClick(View v) {
        if (order == null) return;
        switch (v.getId()) {
            case action_id_pay:
                // The amount is total plus freight minus the summed coupons, the same sum used for
                // the display without a discount id; it does not use the server's real payment
                // amount even when a discount id is present.
                PayFragment.pay(this, PayInfo.newPayInfo(PayInfo.PAY_TYPE_ORDER)
                                .setOrderNumber(order.getOrderNumber())
                                .setAmount(order.getTotalAmount() + order.getFreight() - couponAmount).setDaifuInfo(new String[]{order.getOrderNumber(),
                                        Utils.getMoneyString(order.getTotalAmount() + order.getFreight() - couponAmount) + "元"})
                        , "order");
                break;
            case action_id_send:
                // Shipping needs the container activity; without it the tap is dropped.
                if (activity == null) return;
                DeliverGoodsFragment.deliver(activity, order.getId(), 1, null);
                break;
            case action_id_receive:
                receiveOrder();
                break;
            case action_id_show_express:
                if (order.getLogistics() == null) {
                    ToastUtil.show("未查询到物流信息");
                    return;
                }
                // The image shown with the logistics comes from the first goods item.
                OrderExpressFragment.showExpress(getContext(), order.getLogistics(), order.getSonOrder().get(0).getImg());
                break;
            case action_id_cancel_payed:
                // In every TwoButtonDialog here the request is sent from clickNegativeButton, and
                // clickPositiveButton does nothing.
                TwoButtonDialog deliver = TwoButtonDialog.newInstance("取消订单请先与买家沟通协调，取消订单后货款将自动退回卖家！确定取消该订单？", "不取消", "确定取消");
                deliver.setOperator(new TwoButtonDialog.Operator() {
                    @Override
                    public void clickNegativeButton() {
                        cancelOrderRequest();
                    }

                    @Override
                    public void clickPositiveButton() {

                    }
                });
                deliver.show(getFragmentManager(), null);
                break;
            case action_id_cancel:
                cancelOrder();
                break;
            case action_id_delete:
                deleteOrder();
                break;
            case action_id_comment:
                CommitCommentFragment.Companion.comment(getActivity(), orderId);
                break;
            case action_id_update_logistics:
                if (order.getLogistics() == null) {
                    ToastUtil.show("未查询到物流信息");
                    return;
                }
                // Opens the shipping editor prefilled with the current company, company type and
                // tracking number, with an empty last argument.
                DeliverGoodsFragment.update(getActivity(), orderId, order.getLogistics().getCompany(), order.getLogistics().getCompanyType(), order.getLogistics().getNumber(), "");
                break;

            case action_id_create_service:
                // Unlike the adapter's getService, this passes the whole order with all its goods.
                SaleServiceHandleFragment.openView(getContext(), order);
                break;


            case R.id.order_report:
                FeedbackFragment.report(getActivity(), order.getCircleId(), order.getId());
                break;
            case R.id.order_copy_number:
                String orderNumber = order.getOrderNumber();
                // Copies the order number to the clipboard and confirms with a toast.
                Utils.copyToClipborad(getActivity(), orderNumber);
                ToastUtil.show("单号复制成功");
                break;
            case R.id.call_seller_btn:
                // Type 1 dials the company's first phone; any other type dials the phone stored on
                // the order.
                if (orderType == 1) {
                    contact(order.getCompanyPhoneFirst());
                } else {
                    contact(order.getPhone());
                }
                break;
            case R.id.store_layout:
                CircleInfoFragment.Open.showCircleInfo(getContext(), order.getCircleId());
                break;
            // The offline-pay dialog's listener ignores the state it reports, so nothing here
            // changes after the dialog closes.
            case action_id_pay_un_line:
                UnlinePayDialog.newInstance(new UnlinePayDialog.UnlineListener() {
                    @Override
                    public void getState(boolean state) {

                    }
                }, 0).show(getFragmentManager(), null);
                break;
            case action_id_invoice:
                // The invoice page URL carries the current time in milliseconds, the order id, the
                // current user's id and token, and a fixed source marker.
                WebViewFragment.openUrl(getContext(), "发票详情", String.format(
                        "https://m.shop.example/component/my-order/invoiceDetails.html?_%s&id=%s&userid=%s&token=%s&comeFrom=android"
                        , System.currentTimeMillis(), order.getId(), AppUser.getUser().getId(), AppUser.getToken()), false);
                break;
            case R.id.more_order_btn:
                // Shows the card order list of this order in a dialog.
                CardOrderDialog.newInstance(order,"更多订单").show(getFragmentManager(), null);
                break;
        }
    }

    /**
     * Type 1 and every other type get different dialog texts, but both confirm into the same
     * cancel request.
     */
    private void cancelOrder() {
        if (orderType == 1) {
            TwoButtonDialog cancel = TwoButtonDialog.newInstance("确定取消该订单？", "再想想", "我不买了");
            cancel.setOperator(new TwoButtonDialog.Operator() {
                @Override
                public void clickNegativeButton() {
                    cancelOrderRequest();
                }

                @Override
                public void clickPositiveButton() {

                }
            });
            cancel.show(getFragmentManager(), null);
        } else {
            TwoButtonDialog deliver = TwoButtonDialog.newInstance("确定取消客户的订单？", "不取消", "确定取消");
            deliver.setOperator(new TwoButtonDialog.Operator() {
                @Override
                public void clickNegativeButton() {
                    cancelOrderRequest();
                }

                @Override
                public void clickPositiveButton() {

                }
            });
            deliver.show(getFragmentManager(), null);
        }
    }

    /**
     * On success the container's result is set to 19 and a cancel broadcast is sent when the
     * activity exists; the order is then refetched so the screen switches to its new state.
     */
    private void cancelOrderRequest() {
        request(RequestBuilder.post().url("https://api.shop.example/directOrder/cancel").addParameter("id", orderId), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable t) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    if (activity != null) {
                        activity.setResult(19);
                        intent.setAction("net.bravivan.yilive.action_order_canceled");
                        activity.sendBroadcast(intent);
                    }
                    getOrderDetail();
                    ToastUtil.show("取消订单成功");
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    /**
     * Asks for confirmation; the delete request runs only from the dialog's negative-button
     * callback.
     */
    private void deleteOrder() {
        TwoButtonDialog deliver = TwoButtonDialog.newInstance("删除订单将不再显示，确定删除订单？", "不删除", "删除");
        deliver.setOperator(new TwoButtonDialog.Operator() {
            @Override
            public void clickNegativeButton() {
                deleteOrderRequest();
            }

            @Override
            public void clickPositiveButton() {

            }
        });
        deliver.show(getFragmentManager(), null);
    }

    /**
     * On success the container's result is set to 20, a delete broadcast is sent and the activity
     * is finished, since the deleted order has nothing left to show. The success toast is inside
     * the same check, so without the activity neither happens.
     */
    private void deleteOrderRequest() {
        request(RequestBuilder.post().url("https://api.shop.example/directOrder/delete").addParameter("id", orderId), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable t) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    if (activity != null) {
                        activity.setResult(20);
                        intent.setAction("net.bravivan.yilive.action_order_delete");
                        activity.sendBroadcast(intent);
                        activity.finish();
                        ToastUtil.show("删除订单成功");
                    }
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    /**
     * Asks whether the goods have arrived; only the negative-button callback sends the receive
     * request.
     */
    private void receiveOrder() {
        TwoButtonDialog deliver = TwoButtonDialog.newInstance("您确定已收到所买商品吗？", "未收到", "已收到");
        deliver.setOperator(new TwoButtonDialog.Operator() {
            @Override
            public void clickNegativeButton() {
                receiveOrderRequest();
            }

            @Override
            public void clickPositiveButton() {

            }
        });
        deliver.show(getFragmentManager(), null);
    }

    /**
     * On success it broadcasts the received action, opens the delivery result screen and refetches
     * the order behind it.
     */
    private void receiveOrderRequest() {
        request(RequestBuilder.post().url("https://api.shop.example/directOrder/received").addParameter("id", orderId), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable t) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    if (activity != null) {
                        intent.setAction("net.bravivan.yilive.action_order_received");
                        activity.sendBroadcast(intent);
                    }
                    DeliveryResultFragment.show(getContext(), orderId);
                    getOrderDetail();
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    /**
     * An empty or null number shows a toast and places no call; otherwise Utils.call receives the
     * number as given.
     */
    private void contact(String contactName) {
        if (TextUtils.isEmpty(contactName)) {
            ToastUtil.show("联系电话为空");
            return;
        }
        Utils.call(getActivity(), contactName);
    }

}
