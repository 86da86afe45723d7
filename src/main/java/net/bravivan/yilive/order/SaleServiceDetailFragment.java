/*
 * Shows one after-sale refund record, opened through openView with the record id stored in the
 * arguments. When the view is created, the fragment requests the record's detail; on success it
 * keeps the record in saleServiceInfo and showServiceDetail fills the text views and shows extra
 * sections by after-sale state. The address, store phone and note actions read that stored record,
 * so they depend on the request having succeeded.
 */
package net.bravivan.yilive.order;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.DateUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.circle.dialog.CirclePhoneDialog;
import net.bravivan.yilive.dialog.OneButtonDialog;
import net.bravivan.yilive.order.model.SaleService;
import net.bravivan.yilive.utils.ToastUtil;

public class SaleServiceDetailFragment extends BaseNotifyFragment implements View.OnClickListener {
    private TextView tvServiceState;
    private TextView tvAddressBtn;
    private TextView tvServiceNumber;
    private TextView tyServiceName;
    private TextView tvStoreName;
    private TextView tvRefund;
    private TextView tvPath;
    private TextView tvTimeTitle;
    private TextView tvTime;
    private TextView tvRefuse;
    private TextView tipsView;
    private LinearLayout timeLayout;
    private LinearLayout refuseLayout;
    private Context mContext;
    /**
     * Argument key shared by openView, which writes it, and init, which reads it.
     */
    private static final String ARG_SALE_SERVICE_ID = "saleServiceId";
    private String saleServiceId;
    /**
     * Null until a successful detail response, and then replaced by each later successful load.
     */
    private SaleService saleServiceInfo;
    private TextView tvServiceType;
    private TextView tvServiceRefund;
    private TextView tvServiceReason;
    private TextView tvServiceSendState;
    private TextView tvServiceDesc;
    private TextView tvServiceStartTime;

    /**
     * Opens the page in the container activity with the refund detail title, passing only the
     * record id.
     */
    public static void openView(Context context, String id) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_SALE_SERVICE_ID, id);
        JumpUtil.jump(context, SaleServiceDetailFragment.class.getName(), "退款详情", bundle);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before findViews, which looks up every view inside it.
        setContentView(R.layout.fragment_sale_service_detail);
        init();
        findViews();

    }

    private void init() {
        mContext = getContext();
        // Reads the id written by openView; arguments are expected to be present.
        saleServiceId = getArguments().getString(ARG_SALE_SERVICE_ID);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Loads the detail each time the view is created, after findViews has bound all the
        // targets.
        getServiceDetail();
    }

    @Override
    protected void findViews() {
        tvServiceState = ((TextView) findView(R.id.tv_service_state));
        tvAddressBtn = ((TextView) findViewById(R.id.tv_address_btn));
        tvRefund = ((TextView) findViewById(R.id.tv_refund));
        tvPath = ((TextView) findViewById(R.id.tv_path));
        tvTimeTitle = ((TextView) findViewById(R.id.tv_time_title));
        tvTime = ((TextView) findViewById(R.id.tv_time));
        timeLayout = ((LinearLayout) findViewById(R.id.time_layout));
        tvRefuse = ((TextView) findViewById(R.id.tv_refuse));
        refuseLayout = ((LinearLayout) findViewById(R.id.refuse_layout));
        tipsView = ((TextView) findViewById(R.id.tips_view));
        tvStoreName = ((TextView) findViewById(R.id.tv_store_name));
        tyServiceName = ((TextView) findViewById(R.id.ty_service_name));
        tvServiceNumber = ((TextView) findView(R.id.tv_service_number));
        tvServiceType = (TextView) findView(R.id.tv_service_type);
        tvServiceRefund = (TextView) findView(R.id.tv_service_refund);
        tvServiceReason = (TextView) findView(R.id.tv_service_reason);
        tvServiceSendState = (TextView) findView(R.id.tv_service_send_state);
        tvServiceDesc = (TextView) findView(R.id.tv_service_desc);
        tvServiceStartTime = (TextView) findView(R.id.tv_service_start_time);
        // Listeners are attached only after all lookups, including the address button.
        registerViews();
    }

    @Override
    protected void registerViews() {
        tvAddressBtn.setOnClickListener(this);
        findView(R.id.store_phone_call).setOnClickListener(this);
        findView(R.id.yt_phone_call).setOnClickListener(this);
        findView(R.id.note_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_address_btn:
                // Shows addressee and phone separated by three spaces, then the receiving address
                // on a second line, with one OK button.
                OneButtonDialog.newInstance(saleServiceInfo.getRefundAddressee() + "   " + saleServiceInfo.getAddresseePhone() + "\n" + saleServiceInfo.getReceivingAddress(), "确定").show(getFragmentManager(), null);
                break;
            case R.id.store_phone_call:
                // Store and note actions do nothing until the detail has loaded.
                if (saleServiceInfo == null) break;
                CirclePhoneDialog.newInstance(CirclePhoneDialog.MOBILE_CALL, saleServiceInfo.getStoreCustomerService()).show(getFragmentManager(), null);
                break;
            case R.id.yt_phone_call:
                //客服热线
                Utils.call(mContext, getResources().getString(R.string.service_phone));
                break;
            case R.id.note_layout:
                if (saleServiceInfo == null) break;
                SaleServiceNoteFragment.openView(mContext, saleServiceInfo);
                break;
        }

    }

    /*
     * 按售后状态显示退款时间或拒绝信息
     */
    private void showServiceDetail() {
        // State 1 shows the return-address button only when the handling status is 3; state 2
        // shows the refund time; state 3 shows the refusal time, reason and tips; other states add
        // nothing.
        switch (saleServiceInfo.getAfterSaleState()) {
            case 1:
                if (saleServiceInfo.getHandlingStatus() == 3) tvAddressBtn.setVisibility(View.VISIBLE);
                break;
            case 2:
                timeLayout.setVisibility(View.VISIBLE);
                tvTime.setText(DateUtils.date2String(saleServiceInfo.getRefundedDate(), "yyyy-MM-dd HH:mm"));
                break;
            case 3:
                refuseLayout.setVisibility(View.VISIBLE);
                tipsView.setVisibility(View.VISIBLE);
                timeLayout.setVisibility(View.VISIBLE);
                // State 3 reuses the time row, retitling it for the refusal time.
                tvTimeTitle.setText("拒绝时间：");
                tvTime.setText(DateUtils.date2String(saleServiceInfo.getRefuseedDate(), "yyyy-MM-dd HH:mm"));
                tvRefuse.setText(saleServiceInfo.getRefuseReason());
                break;
        }
        // The headline text comes from the record, keyed by its handling status.
        tvServiceState.setText(saleServiceInfo.getDetailState(saleServiceInfo.getHandlingStatus()));
        tvRefund.setText(Utils.getBigRMBMoney(saleServiceInfo.getApplyAmount()));
        // Refund path and service name are fixed texts, not fields of the record.
        tvPath.setText("原路返回");
        tvStoreName.setText(saleServiceInfo.getStoreName());
        tyServiceName.setText("示例客服");
        tvServiceNumber.setText(saleServiceInfo.getAfterSaleNumber());
        // Any type other than 1, not only 2, is shown as refund only.
        tvServiceType.setText(saleServiceInfo.getAfterSaleType() == 1 ? "退货退款" : "仅退款");//1，退货退款；2，仅退款
        // The applied amount fills both the refund line and the service refund line.
        tvServiceRefund.setText(Utils.getBigRMBMoney(saleServiceInfo.getApplyAmount()));
        tvServiceReason.setText(saleServiceInfo.getRefundReason());
        tvServiceSendState.setText(saleServiceInfo.getDeliveryType() == 1 ? "已收货" : "未发货");//1，已收货；其他，未发货
        tvServiceDesc.setText(saleServiceInfo.getProblemDescription());//问题描述
        // Application time uses the same minute-precision pattern as the refund and refusal times.
        tvServiceStartTime.setText(DateUtils.date2String(saleServiceInfo.getApplyDate(), "yyyy-MM-dd HH:mm"));
    }


    private void getServiceDetail() {
        // GET request with the record id as the single parameter; the loading indicator brackets
        // the call on both success and failure.
        request(RequestBuilder.get()
                .url("https://api.shop.example/aftersale/findAfterSaleDetail")
                .addParameter("id", saleServiceId), new RequestListener() {

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
                // A network failure shows the exception message and leaves saleServiceInfo
                // unchanged.
                ToastUtil.show(e.getMessage());
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                // A reply flagged unsuccessful shows the server's message and renders nothing.
                if (response.isSuccess()) {
                    saleServiceInfo = response.convertDataToObject(SaleService.class);
                    showServiceDetail();
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }
}
