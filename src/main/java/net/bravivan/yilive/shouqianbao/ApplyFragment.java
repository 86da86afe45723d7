/*
 * Lets the user order a payment code: it loads the price from the wallet service, lets the user
 * pick a mailing address, then starts payment through PayFragment. getDetail fills amount, which
 * gates the apply button. AddressMangeFragment returns the chosen address and PayFragment returns
 * the payment outcome, both through onActivityResult, and a successful payment closes the hosting
 * activity.
 */
package net.bravivan.yilive.shouqianbao;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import java.math.BigDecimal;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.address.AddressMangeFragment;
import net.bravivan.yilive.address.model.UserAddressModel;
import net.bravivan.yilive.main.home.entity.SpannableParams;
import net.bravivan.yilive.main.home.entity.SpannableStringUtil;
import net.bravivan.yilive.money.entity.PayInfo;
import net.bravivan.yilive.money.entity.QDZRequestListener;
import net.bravivan.yilive.money.entity.Response;
import net.bravivan.yilive.pay.PayFragment;
import net.bravivan.yilive.utils.ToastUtil;

/**
 * 申请收款码
 */

public class ApplyFragment extends BaseNotifyFragment implements View.OnClickListener {

    private TextView addressTextView;
    private TextView priceTextView;
    /**
     * Set from the address picker result; apply refuses to start payment while it is null.
     */
    private UserAddressModel address;
    /**
     * Null until getDetail succeeds; while null the apply button does nothing and shows no
     * message.
     */
    private BigDecimal amount;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_apply_for_shouqianbao);
        findViews();
        registerViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDetail();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the payment and the address picker report here, and results are told apart by their
        // data: a successful payment closes the activity, and otherwise an "address" extra, if
        // present, is parsed as UserAddressModel JSON.
        if (PayFragment.paySuccess(data))
            getActivity().finish();
        else {
            if (data != null && data.hasExtra("address")) {
                address = GsonUtil.newGson().fromJson(data.getStringExtra("address"), UserAddressModel.class);
                // The address row shows name and phone on one line and the full address on the
                // next.
                addressTextView.setText(address.getUserName() + " " + address.getPhone() + "\n" + address.getAddress());
            }
        }
    }

    @Override
    protected void findViews() {
        addressTextView = (TextView) findView(R.id.shouqianbao_address_value);
        priceTextView = (TextView) findView(R.id.shouqianbao_price);
    }

    @Override
    protected void registerViews() {
        findView(R.id.shouqianbao_address).setOnClickListener(this);
        findView(R.id.shouqianbao_apply).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shouqianbao_address:
                AddressMangeFragment.selectAddress(this);
                break;
            case R.id.shouqianbao_apply:
                if (amount == null)
                    return;
                if (address == null) {
                    ToastUtil.show("请输入邮寄地址");
                    return;
                }
                // The amount is passed as a double together with the picked address and its phone,
                // and this fragment receives the payment result in onActivityResult.
                PayFragment.pay(this, PayInfo.newPayInfo(30).setAmount(amount.doubleValue())
                        .setAddress(address.getAddress()).setMobile(address.getPhone()), "");
                break;
        }
    }

    private void getDetail() {
        request(RequestBuilder.get().url("https://pay.wallet.example/api/applyScanCodeBrand/findApplyScanCodeBrandAmount")
                , new QDZRequestListener() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onFail(Throwable e) {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(Response result) {
                        hideLoading();
                        if (result.isSuccess()) {
                            // The response body is read as a number and kept as a BigDecimal, then
                            // formatted with Utils.getRMBMoneyString for display.
                            amount = result.getDatabody().getAsBigDecimal();
                            // The price line is two 14dp spans: the label in #333333 followed by
                            // the amount in #ff7200.
                            SpannableStringUtil.INSTANCE.setText(priceTextView, new SpannableParams("成本价：",
                                            ScreenUtil.dip2px(getContext(), 14), Color.parseColor("#333333"))
                                    , new SpannableParams(Utils.getRMBMoneyString(amount.doubleValue()),
                                            ScreenUtil.dip2px(getContext(), 14), Color.parseColor("#ff7200")));
                        }
                    }
                });
    }
}
