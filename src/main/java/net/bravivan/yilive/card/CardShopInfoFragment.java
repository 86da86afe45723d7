/*
 * Loads one shopping card's full record from the server by id and shows it in a fixed set of text
 * views. show() passes the id as the "id" argument. onCreate reads it and binds the views after
 * the layout is set, and onViewCreated posts the detail request. A successful reply is parsed into
 * cardInfo and rendered by showInfo; failures only show a toast.
 */
package net.bravivan.yilive.card;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.DateUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.card.entity.CardInfo;
import net.bravivan.yilive.utils.ToastUtil;

public class CardShopInfoFragment extends BaseNotifyFragment {

    private CardInfo cardInfo;
    private String cardId;
    private TextView tvFace;
    private TextView tvCreateTime;
    private TextView tvDeadline;
    private TextView tvActiveTime;
    private TextView tvUseState;
    private TextView tvBalance;
    private TextView tvUsedCount;
    private TextView tvUseArea;

    public static void show(Context context, String cardId) {
        Bundle bundle = new Bundle();
        bundle.putString("id", cardId);
        JumpUtil.jump(context, CardShopInfoFragment.class.getName(), "卡信息", bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_card_shop_info);
        // getArguments() is expected to be non-null here, so the page must be opened through
        // show().
        cardId=getArguments().getString("id");
        // Views are looked up only after setContentView, because findView searches that layout.
        initViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getCardInfo();
    }

    @Override
    protected void initViews() {
        super.initViews();
        tvFace = (TextView) findView(R.id.tv_face);
        tvCreateTime = (TextView) findView(R.id.tv_create_time);
        tvDeadline = (TextView) findView(R.id.tv_deadline);
        tvActiveTime = (TextView) findView(R.id.tv_active_time);
        tvUseState = (TextView) findView(R.id.tv_use_state);
        tvBalance = (TextView) findView(R.id.tv_balance);
        tvUsedCount = (TextView) findView(R.id.tv_used_count);
        tvUseArea = (TextView) findView(R.id.tv_use_area);
    }

    private void showInfo() {
        // Guards against rendering before a successful reply has filled cardInfo.
        if (cardInfo == null) {
            return;
        }

        tvFace.setText(Utils.getRMBMoneyString(cardInfo.getFaceValue()));
        tvCreateTime.setText(DateUtils.getYMDHMTime(cardInfo.getPutTime()));
        // An end time of 0 means the card never expires and is shown as permanent instead of being
        // formatted as a date.
        tvDeadline.setText(cardInfo.getValidTimeEnd() == 0 ? "永久" : DateUtils.getYMDHMTime(cardInfo.getValidTimeEnd()));
        tvActiveTime.setText(DateUtils.getYMDHMTime(cardInfo.getActivateTime()));
        // The card counts as used as soon as it has at least one usage record; the same count also
        // appears as a number below.
        tvUseState.setText(cardInfo.getUseRecordCount() > 0 ? "是" : "否");
        tvBalance.setText(Utils.getRMBMoneyString(cardInfo.getBalance()));
        tvUsedCount.setText(cardInfo.getUseRecordCount() + "条");
        // Types 1 and 2 name the helper hall and the shop respectively, and type 3 shows both on
        // two lines. Other values leave the view's text unchanged.
        switch (cardInfo.getAppointType()) {
            case 0:
                tvUseArea.setText("全平台通用");
                break;
            case 1:
                String text = "适用帮扶馆：" + cardInfo.getAreaShopName();
                tvUseArea.setText(text);
                break;
            case 2:
                text = "适用店铺：" + cardInfo.getCircleName();
                tvUseArea.setText(text);
                break;
            case 3:
                text = "适用帮扶馆：" + cardInfo.getAreaShopName() + "\n适用店铺：" + cardInfo.getCircleName();
                tvUseArea.setText(text);
                break;
        }
    }

    private void getCardInfo() {
        // Sent as POST with the card id as its only parameter.
        request(RequestBuilder.post()
                .url("https://api.app.example/shopIngCard/getShopIngCardDetailInfo")
                .addParameter("id", cardId), new RequestListener() {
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
                    // cardInfo is replaced only on a successful reply, so a rejected request keeps
                    // any earlier data.
                    cardInfo = response.convertDataToObject(CardInfo.class);
                    showInfo();
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }
}
