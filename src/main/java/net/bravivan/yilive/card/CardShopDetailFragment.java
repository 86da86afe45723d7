/*
 * Shows one shopping card's details, passed in as JSON through the fragment arguments. show()
 * serializes the card under "objData" and init() parses it back in onCreate. findViews() binds the
 * views and registers clicks, and onViewCreated fills them. The background image depends on status
 * and face value, and the three clickable sections open an intro web page, the card info page and
 * the usage log, each keyed by the card id.
 */
package net.bravivan.yilive.card;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.largeimage.LargeImageView;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.WebViewFragment;
import net.bravivan.yilive.card.entity.CardShop;

/**
 * 卡详情
 */

public class CardShopDetailFragment extends BaseNotifyFragment implements View.OnClickListener {
    private LargeImageView cardDetailBg;
    private TextView tvNum;
    private TextView tvUseArea;
    private TextView tvTotal;
    private TextView tvValid;
    private CardShop cardShop;

    /**
     * The card travels as a JSON string rather than a Parcelable, so CardShop must round-trip
     * through Gson.
     */
    public static void show(Context context, CardShop cardShop) {
        Bundle bundle = new Bundle();
        bundle.putString("objData", GsonUtil.newGson().toJson(cardShop));
        JumpUtil.jump(context, CardShopDetailFragment.class.getName(), "卡详情", bundle);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        showCardBagDetailData();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        setContentView(R.layout.fragment_card_shop_detail);
        findViews();
    }

    private void init() {
        Bundle arguments = getArguments();
        // Without an "objData" argument cardShop stays null, and the later display step reads its
        // fields.
        if (arguments != null && arguments.containsKey("objData")) {
            cardShop = GsonUtil.newGson().fromJson(arguments.getString("objData"), CardShop.class);
        }
    }

    @Override
    protected void findViews() {
        cardDetailBg = findView(R.id.card_detail_bg);
        // The background image is disabled so it does not take touches meant for the views around
        // it.
        cardDetailBg.setEnabled(false);
        tvNum = findView(R.id.tv_num);
        tvUseArea = findView(R.id.tv_use_area);
        tvTotal = findView(R.id.tv_total);
        tvValid = findView(R.id.tv_valid);
        registerViews();
    }

    @Override
    protected void registerViews() {
        findView(R.id.card_introduce).setOnClickListener(this);
        findView(R.id.card_info).setOnClickListener(this);
        findView(R.id.use_log_layout).setOnClickListener(this);
    }

    /**
     * 显示卡片详情
     */
    private void showCardBagDetailData() {
        double money = cardShop.getFaceValue();
        int status = cardShop.getStatus();//3待使用，6完全使用完
        switch (status) {
            // Used-up cards get a separate background and a half-transparent number. Statuses
            // other than 3 and 6 set no background here.
            case 6:
                cardDetailBg.setImage(R.mipmap.card_none_bg_v3);
                tvNum.setAlpha(0.5f);
                break;
            case 3:
                tvNum.setAlpha(1f);
                // Bands are upper-inclusive. A face value of 750 lands in the 500 to 1000 band,
                // 200 uses the lowest image, and anything above 10000 uses the last one.
                if (money <= 200) {
                    cardDetailBg.setImage(R.mipmap.card_liangbai_bg_v3);
                } else if (money > 200 && money <= 500) {
                    cardDetailBg.setImage(R.mipmap.card_wubai_bg_v3);
                } else if (money > 500 && money <= 1000) {
                    cardDetailBg.setImage(R.mipmap.card_yiqian_bg_v3);
                } else if (money > 1000 && money <= 2000) {
                    cardDetailBg.setImage(R.mipmap.card_liangqian_bg_v3);
                } else if (money > 2000 && money <= 5000) {
                    cardDetailBg.setImage(R.mipmap.card_wuqian_bg_v3);
                } else if (money > 5000 && money <= 10000) {
                    cardDetailBg.setImage(R.mipmap.card_yiwan_bg_v3);
                } else {
                    cardDetailBg.setImage(R.mipmap.card_wuwan_bg_v3);
                }
                break;
        }
        String num = "NO." + cardShop.getShopIngCardNo();//NO.+编号
        tvNum.setText(num);
        // Only appoint type 0 counts as usable everywhere; every other value is shown as
        // restricted.
        if (cardShop.getAppointType() == 0) {
            tvUseArea.setText("全平台通用");
        } else {
            tvUseArea.setText("限制范围使用");
        }
        tvTotal.setText(Utils.getRMBMoneyString(cardShop.getFaceValue()));
        // The second amount field shows the remaining balance, not the face value again.
        tvValid.setText(Utils.getRMBMoneyString(cardShop.getBalance()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.card_introduce:
                // The current time in milliseconds is put into the query string, so each open
                // requests a different URL.
                String url = String.format("http://m.app.example/component/cardBag/singleCardIntro.html?_%s&comeFrom=android", System.currentTimeMillis());
                WebViewFragment.openUrl(getContext(), "卡介绍", url, false);
                break;
            case R.id.card_info:
                // Both target pages take the card id as a string argument.
                CardShopInfoFragment.show(getContext(), cardShop.getId()+"");
                break;
            case R.id.use_log_layout:
                CardUsedFragment.show(getContext(), cardShop.getId()+"");
                break;
        }
    }
}
