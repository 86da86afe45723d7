/*
 * Shows one CardOther in detail. show serializes the card to JSON in the arguments and jumps here
 * under the title "卡详情". onCreate parses the card back, inflates the layout and binds the views,
 * and onViewCreated fills them. That order matters: the card and the views must exist before
 * showCardOtherDetail runs.
 */
package net.bravivan.yilive.card;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.largeimage.LargeImageView;
import net.bravivan.library.utils.DateUtils;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.card.entity.CardOther;

public class CardOtherDetailFragment extends BaseNotifyFragment {
    private CardOther cardOther;

    private LargeImageView cardOtherBg;
    private TextView cardOtherType;
    private TextView cardOtherStart;
    private TextView cardOtherEnd;
    private TextView cardOtherUse;
    private TextView cardDetailUse;
    private TextView cardDetailTime;
    private ImageView cardDetailCode;
    private TextView cardOtherName;

    /**
     * The card crosses the Bundle as a Gson JSON string under the key "cardOther", which init must
     * read with the same key.
     */
    public static void show(Context context, CardOther cardOther) {
        Bundle args = new Bundle();
        args.putString("cardOther", GsonUtil.newGson().toJson(cardOther));
        JumpUtil.jump(context, CardOtherDetailFragment.class.getName(), "卡详情", args);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        showCardOtherDetail();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        setContentView(R.layout.fragment_card_other_detail);
        findViews();
    }

    private void init() {
        Bundle args = getArguments();
        // If the argument is missing, cardOther stays null.
        if (args != null && args.containsKey("cardOther")) {
            cardOther = GsonUtil.newGson().fromJson(args.getString("cardOther"), CardOther.class);
        }
    }

    @Override
    protected void findViews() {
        cardOtherBg = (LargeImageView) findView(R.id.card_other_bg);//背景
        cardOtherBg.setEnabled(false);
        cardOtherName = (TextView) findView(R.id.card_other_name);//名字
        cardOtherType = (TextView) findView(R.id.card_other_type);//类型
        cardOtherStart = (TextView) findView(R.id.card_other_start);//金钱数
        cardOtherEnd = (TextView) findView(R.id.card_other_end);
        cardOtherUse = (TextView) findView(R.id.card_other_use);//使用情况
        cardDetailUse = (TextView) findView(R.id.card_detail_use);//使用规则
        cardDetailTime = (TextView) findView(R.id.card_detail_time);//使用时间
        cardDetailCode = (ImageView) findView(R.id.card_detail_code);//二维码
    }

    private void showCardOtherDetail() {

        int cardKind = cardOther.getCardKind();//卡的类型

        String activityName = cardOther.getActivityName();

        //名字
        cardOtherName.setText(activityName);

        //根据卡类型，设置卡背景
        switch (cardKind) {
            case 1://购物券
                cardOtherType.setText("购物券");
                cardOtherBg.setImage(R.mipmap.card_other_gouwu_v331);
                break;
            case 2://餐票券
                cardOtherType.setText("餐票券");
                cardOtherBg.setImage(R.mipmap.card_other_canpiao_v331);
                break;
            case 3://门票券
                cardOtherType.setText("门票券");
                cardOtherBg.setImage(R.mipmap.card_other_menpiao_v331);
                break;
            default:
                cardOtherBg.setImage(R.mipmap.card_other_gouwu_v331);
                break;
        }

        //卡的详情
        int status = cardOther.getStatus();
        // Only statuses 3 and 6 are handled. Any other status leaves the alpha and usage text as
        // the layout set them.
        switch (status) {
            case 3:
                //未使用
                cardOtherBg.setAlpha(1f);
                cardOtherUse.setText("待使用");
                break;
            case 6:
                //已经使用,灰色背景
                cardOtherBg.setAlpha(0.5f);
                cardOtherUse.setText("已使用");
                break;
        }

        //添加二维码
        String format = "https://pay.cardmall.example/api/qrCode/getQRCode?content=%s&width=%s&height=%s&imageType=%s";
        int length = 176;
        String url = String.format(format, cardOther.getQrcodeString(), length, length, "png");
        ImageLoadUtils.loadImage(getContext(), url, cardDetailCode);

        //添加金钱
        String moneyString = Utils.getMoneyString(cardOther.getFaceValue());
        String start = moneyString.substring(0, moneyString.indexOf("."));
        String end = moneyString.substring(moneyString.indexOf(".") + 1);
        cardOtherStart.setText(start);
        cardOtherEnd.setText(end);

        //使用规则
        String use = "仅限" + activityName + "抵扣一次性使用，出示二维码完成扫描销券。";
        cardDetailUse.setText(use);


        //有效期使用
        String sendCardTime = "仅限" + DateUtils.getDateString(cardOther.getValidTimeEnd()) + "当日使用，过期作废。";
        cardDetailTime.setText(sendCardTime);

    }
}
