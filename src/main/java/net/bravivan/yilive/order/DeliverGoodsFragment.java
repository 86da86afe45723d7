/*
 * Runs the screen where a seller enters a logistics company and waybill number, either to ship an
 * order or to change the logistics of one already shipped. The static entry points build an
 * argument Bundle and open the fragment through JumpUtil, or first choose between whole-order and
 * per-item shipping. initData reads those arguments before the views exist, and findViews uses
 * them to choose between ship mode and edit mode. The company comes back from a picker screen and
 * the waybill can be typed or scanned with the camera. Both arrive in onActivityResult. Submitting
 * validates the fields and posts either to the delivery endpoint or to the updateLogistics
 * endpoint.
 */
package net.bravivan.yilive.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.List;

import net.bravivan.library.base.BaseActivity;
import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.library.zxing.activity.CaptureActivity;
import net.bravivan.yilive.R;
import net.bravivan.yilive.dialog.BottomButtonGroupDialog;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.order.model.DeliveryEvent;
import net.bravivan.yilive.order.model.LogisticsCompany;
import net.bravivan.yilive.order.model.Order;
import net.bravivan.yilive.utils.InputCheckUtil;
import net.bravivan.yilive.utils.ParcelableData;
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.view.BotItem;
import net.bravivan.yilive.view.GridSpacingItemDecoration;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;

import rx.functions.Action1;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

public class DeliverGoodsFragment extends BaseNotifyFragment implements View.OnClickListener {

    /**
     * Request code for the company picker; onActivityResult matches it to tell the picker's result
     * apart from the scanner's.
     */
    private static final int REQUEST_CHOICE_COMPANY = 256;

    /**
     * Previous logistics values from update's arguments. A non-empty logisticeName is what
     * switches both findViews and the submit handler into edit mode.
     */
    private String logisticeName;
    private String logisticeType;
    private String waybillNumber;
    private String sonId;
    private View goodsLayout;
    private RecyclerView rvGoods;
    private TextView tvDeliveryType;
    /**
     * Cover URLs rebuilt from the comma-joined "extra" argument. It stays null when no list was
     * passed, and the goods adapter then counts zero items.
     */
    private List<String> goodsCoverList;
    /**
     * Stays 0 when the argument is absent, as in edit mode, so the per-item branch of
     * deliveryLayout is the default.
     */
    private int deliverType; // 发货方式 1:整单发货 其他:单品发货
    private View deliveryLayout;

    /**
     * An order whose deliverType is 1 goes straight to item selection. Otherwise the child orders
     * decide: with two or more the user picks a mode from a bottom dialog, and with exactly one,
     * or a null list, the whole order ships. An empty list matches neither size branch, so nothing
     * opens.
     */
    public static void openChoseDialog(final BaseActivity activity, final Order order) {
        if (order.getDeliverType() == 1) {
            DeliverySelectGoodsFragment.open(activity, order.getId());
        } else {
            List<Order.Goods> sonOrder = order.getSonOrder();
            if (sonOrder != null) {
                if (sonOrder.size() > 1) {
                    BottomButtonGroupDialog dialog = BottomButtonGroupDialog.newInstance();
                    // The listeners are anonymous classes, so they can capture only a final local,
                    // which is why this copy exists; dialog itself is not final.
                    final BottomButtonGroupDialog finalDialog = dialog;
                    dialog.setBotItems(
                            new BotItem.Builder().setTitle("整单发货").setClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            DeliverGoodsFragment.deliver(activity, order.getId(), 1, null);
                                            finalDialog.dismiss();
                                        }
                                    }
                            ).build(),
                            new BotItem.Builder().setTitle("单品发货").setClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            DeliverySelectGoodsFragment.open(activity, order.getId());
                                            finalDialog.dismiss();
                                        }
                                    }
                            ).build()
                    ).show(activity.getSupportFragmentManager(), "");
                } else if (sonOrder.size() == 1) {// 只要一个直接执行整单发货
                    deliver(activity, order.getId(), 1, null);
                }
            } else {// 直接跳整单发货
                deliver(activity, order.getId(), 1, null);
            }
        }
    }

    /**
     * 去发货
     *
     * @param orderId 订单id
     * @param type    1:整单发货 其他:单品发货
     * @param extra   商品封面图地址列表
     */
    public static void deliver(Context context, String orderId, int type, Object extra) {
        // The type is stored as "deliverType", where 1 means whole order and any other value means
        // per-item. It is read back in initData and decides which layout deliveryLayout builds.
        Bundle bundle = new Bundle();
        bundle.putString("orderId", orderId);
        bundle.putInt("deliverType", type);
        // Only a List survives: for example, ["a.jpg", "b.jpg"] becomes "a.jpg,b.jpg". A null or
        // non-list extra is dropped, and no "extra" key is written.
        if (extra instanceof List)
            bundle.putString("extra", StringUtils.join(((List) extra).toArray(), ","));
        JumpUtil.jump(context, DeliverGoodsFragment.class.getName(), "发货", bundle);
    }

    /**
     * 修改物流
     *
     * @param orderId 订单id
     */
    public static void update(Context context, String orderId, String logisticeName, String logisticeType, String waybillNumber, String sonId) {
        // Passes the current logistics so the form opens prefilled. No deliverType is stored,
        // because edit mode hides the delivery section.
        Bundle bundle = new Bundle();
        bundle.putString("orderId", orderId);
        bundle.putString("logisticeName", logisticeName);
        bundle.putString("logisticeType", logisticeType);
        bundle.putString("waybillNumber", waybillNumber);
        bundle.putString("sonId", sonId);
        JumpUtil.jump(context, DeliverGoodsFragment.class.getName(), "修改物流", bundle);
    }


    private String mOrderId;
    private EditText mLogisticsCode;
    private TextView mLogisticsText;
    private EditText mLogisticsInput;
    private View mLogisticsComs;
    /**
     * Company picked in this session; null until the picker returns OK. update falls back to the
     * argument type while it is null.
     */
    private LogisticsCompany Logisticscompany;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be read before findViews, which branches on logisticeName and
        // deliverType.
        initData();
        setContentView(R.layout.fragment_deliever_goods);
        findViews();
    }

    private void initData() {
        Bundle data = getArguments();
        if (data != null) {
            if (data.containsKey("orderId")) {
                mOrderId = data.getString("orderId");
            }
            // The other three values are read only together with logisticeName, so they stay null
            // when update was not the entry point.
            if (data.containsKey("logisticeName")) {
                logisticeName = data.getString("logisticeName");
                logisticeType = data.getString("logisticeType");
                waybillNumber = data.getString("waybillNumber");
                sonId = data.getString("sonId");
            }
            if (data.containsKey("deliverType")) {
                deliverType = data.getInt("deliverType");
            }
            if (data.containsKey("extra")) {
                goodsCoverList = Utils.str2arr(data.getString("extra"));
            }
        }
    }

    @Override
    protected void findViews() {
        findView(R.id.fragment_iv_logistics_scan).setOnClickListener(this);
        deliveryLayout = findView(R.id.delivery_layout);
        tvDeliveryType = (TextView) findView(R.id.tv_delivery_type);
        goodsLayout = findView(R.id.goods_layout);
        rvGoods = (RecyclerView) findView(R.id.rv_goods);
        mLogisticsCode = (EditText) findView(R.id.fragment_et_logistics_code);
        mLogisticsText = (TextView) findView(R.id.fragment_tv_logistics_company);
        mLogisticsInput = (EditText) findView(R.id.fragment_et_logistics_company);
        mLogisticsComs = findView(R.id.fragment_lin_logistics_other_company);

        // Edit mode relabels the button and prefills the company and waybill. The cursor is moved
        // to the end of the waybill so typing appends to it.
        if (!TextUtils.isEmpty(logisticeName)) {
            deliveryLayout.setVisibility(View.GONE); // 隐藏发货提示
            TextView requestBtn = (TextView) findView(R.id.tv_deliever_btn);
            requestBtn.setText("确认修改");
            mLogisticsText.setText(logisticeName);
            mLogisticsCode.setText(waybillNumber);
            mLogisticsCode.setSelection(mLogisticsCode.length());
        } else {
            deliveryLayout();
        }

        findView(R.id.fragment_lin_logistics_company).setOnClickListener(this);
        findView(R.id.tv_deliever_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The company label must be non-empty. When it reads "其它", the name typed in the
                // extra input field is used instead, and that field must be non-empty too.
                String company = mLogisticsText.getText().toString().trim();
                if (InputCheckUtil.isEmpty(company, "请输入物流公司名称")) {
                    return;
                }
                if (company.equals("其它")) {
                    company = mLogisticsInput.getText().toString().trim();
                    if (InputCheckUtil.isEmpty(company, "请输入物流公司名称")) {
                        return;
                    }
                }
                String waybillNumber = mLogisticsCode.getText().toString().trim();
                if (InputCheckUtil.isEmpty(waybillNumber, "请输入物流单号")) {
                    return;
                }
                // The mode comes from the argument field, not from the form; the local
                // waybillNumber here hides the field of the same name.
                if (!TextUtils.isEmpty(logisticeName)) {
                    update(company, waybillNumber);
                } else {
                    Confirm(company, waybillNumber);
                }
            }
        });
    }

    private void deliveryLayout() {
        deliveryLayout.setVisibility(View.VISIBLE);
        // With deliverType 1 the goods grid is hidden. Otherwise a four-column grid of covers is
        // shown, with nested scrolling off so it scrolls with the page.
        if (deliverType == 1) {// 无单品时自己只剩发货操作就行了，隐藏goodsView
            tvDeliveryType.setText("整单发货");
            goodsLayout.setVisibility(View.GONE);
        } else {
            tvDeliveryType.setText("单品发货");
            goodsLayout.setVisibility(View.VISIBLE);
            rvGoods.setLayoutManager(new GridLayoutManager(getContext(), 4));
            rvGoods.setNestedScrollingEnabled(false);
            rvGoods.setHasFixedSize(true);
            rvGoods.addItemDecoration(new GridSpacingItemDecoration(4, getResources().getDimensionPixelSize(R.dimen.x8), false));
            rvGoods.setAdapter(new EasyAdapter(getContext()) {

                @Override
                public int getItemLayout(int viewType) {
                    return R.layout.item_delivery_goods_cover;
                }

                @Override
                public void onBindViewHolder(EasyViewHolder holder, int position) {
                    // Binding can only happen when getItemCount returned more than zero, so this
                    // guard matches the null check there.
                    if (goodsCoverList == null) return;
                    ImageLoadUtils.loadImage(getContext(), Utils.getMiddleImageUrl(goodsCoverList.get(position)), holder.getImageView(R.id.img_cover));
                }

                @Override
                public int getItemCount() {
                    return goodsCoverList == null ? 0 : goodsCoverList.size();
                }
            });
        }
    }

    private void Confirm(final String logisticeName, final String waybillNumber) {
        // The submitted company name arrives as a parameter, which may be the typed "其它" name.
        // state is sent as "3", and the type comes from the company picked in this session.
        request(RequestBuilder.post()
                        .url("https://api.shop.example/directOrder/delivery")
                        .addParameter("id", mOrderId)
                        .addParameter("state", "3")
                        .addParameter("logisticeName", logisticeName)
                        .addParameter("logisticeType", Logisticscompany.getType())
                        .addParameter("waybillNumber", waybillNumber),
                new RequestListener() {

                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onSuccess(Response response) {
                        hideLoading();
                        // On success, listeners get a DeliveryEvent through EventBus and the host
                        // activity closes. A server-side failure shows its message and keeps the
                        // form open. onFail only clears the loading state.
                        if (response.isSuccess()) {
                            ToastUtil.show("发货成功");
                            EventBus.getDefault().post(new DeliveryEvent());
                            getActivity().finish();
                        } else {
                            ToastUtil.show(response.getMessage());
                        }
                    }

                    @Override
                    public void onFail(Throwable error) {
                        hideLoading();
                    }
                });
    }

    private void update(final String logisticeName, final String waybillNumber) {
        // Sends sonId from the arguments along with the order id. Unlike Confirm, no EventBus
        // event is posted on success.
        request(RequestBuilder.post()
                        .url("https://api.shop.example/directOrder/updateLogistics")
                        .addParameter("id", mOrderId)
                        .addParameter("sonId", sonId)
                        .addParameter("logisticeName", logisticeName)
                        .addParameter("logisticeType", Logisticscompany == null ? logisticeType : Logisticscompany.getType())
                        .addParameter("waybillNumber", waybillNumber),
                new RequestListener() {

                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onSuccess(Response response) {
                        hideLoading();
                        if (response.isSuccess()) {
                            ToastUtil.show("修改物流成功");
                            getActivity().finish();
                        } else {
                            ToastUtil.show(response.getMessage());
                        }
                    }

                    @Override
                    public void onFail(Throwable error) {
                        hideLoading();
                    }
                });
    }

    private void checkPermission() {
        // Once camera access is granted, the scanner is started with this fragment so its result
        // lands in onActivityResult. A refusal shows the settings prompt.
        new RxPermissions(getActivity()).request("android.permission.CAMERA")
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            CaptureActivity.scanAndReturnValue(DeliverGoodsFragment.this);
                        } else {
                            notCameraPermission();
                        }
                    }
                });
    }

    private void notCameraPermission() {
        TwoButtonDialog dialog = TwoButtonDialog.newInstance("易田e家尚未获得相机权限，请前往应用管理开启定位权限", "暂不开启", "去开启");
        // The negative-button callback opens the app's system settings page, and the
        // positive-button callback does nothing.
        dialog.setOperator(new TwoButtonDialog.Operator() {
            @Override
            public void clickNegativeButton() {
                Utils.openAppSettings(getContext());
            }

            @Override
            public void clickPositiveButton() {

            }
        });
        dialog.show(getFragmentManager(), null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_iv_logistics_scan:
                checkPermission();
                break;
            case R.id.fragment_lin_logistics_company:
                // Opens the company picker for a result under REQUEST_CHOICE_COMPANY.
                JumpUtil.jumpForResult(this, OrderCompanyFragment.class.getName(), "物流公司", REQUEST_CHOICE_COMPANY);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHOICE_COMPANY) {
            if (resultCode == getActivity().RESULT_OK) {
                // The picked company arrives as a string extra converted into LogisticsCompany.
                // The free-text company row is shown only when the name is "其它", and hidden again
                // for any other pick.
                Logisticscompany = ParcelableData.convert(data.getStringExtra("company"), LogisticsCompany.class);
                if (Logisticscompany.getName().equals("其它")) {
                    mLogisticsComs.setVisibility(View.VISIBLE);
                } else {
                    mLogisticsComs.setVisibility(View.GONE);
                }
                mLogisticsText.setText(Logisticscompany.getName());
            }
        }

        // This runs after the company branch for every result. Only a non-empty scanner value
        // overwrites the waybill field.
        String result = CaptureActivity.getResult(requestCode, resultCode, data);

        if (!TextUtils.isEmpty(result)) {
            mLogisticsCode.setText(result);
        }
    }
}
