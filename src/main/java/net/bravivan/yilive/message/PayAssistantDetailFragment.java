/*
 * Shows the detail screen for one payment-assistant message, using either a message passed in as
 * JSON or one fetched from the server by id. onCreate must call init first, because getDetail
 * reads the id and payMsg fields that init fills from the arguments. showPayMsgDetail fills the
 * shared header: avatar, name, signed amount and title. It then asks createContentContainer for a
 * container matching the message's transaction type. That container supplies a layout for the
 * ViewStub and fills the rows of the inflated view, so each transaction type gets its own body.
 */
package net.bravivan.yilive.message;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.main.home.entity.SpannableParams;
import net.bravivan.yilive.main.home.entity.SpannableStringUtil;
import net.bravivan.yilive.message.model.PayAssistantMessage;
import net.bravivan.yilive.money.entity.QDZRequestListener;
import net.bravivan.yilive.money.entity.Response;

public class PayAssistantDetailFragment extends BaseNotifyFragment {

    private ImageView headImageView;
    private TextView nameTextView;
    private TextView amountTextView;
    private TextView titleTextView;
    private ViewStub viewStub;

    /**
     * Opens the detail screen by message id, so the data is loaded from the server. The "id" key
     * is read back by init, and a non-empty id makes getDetail ignore any passed message.
     */
    public static void showDetail(Context context, String id) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        JumpUtil.jump(context, PayAssistantDetailFragment.class.getName(), "交易详情", bundle);
    }

    /**
     * Opens the detail screen for a message already in memory. The message is stored in the Bundle
     * as a Gson JSON string, and init turns it back into a PayAssistantMessage, so the screen
     * works on a copy rebuilt from JSON.
     */
    public static void showDetail(Context context, PayAssistantMessage payMsg) {
        Bundle bundle = new Bundle();
        bundle.putString("payMsg", GsonUtil.newGson().toJson(payMsg));
        JumpUtil.jump(context, PayAssistantDetailFragment.class.getName(), "交易详情", bundle);
    }

    /**
     * Defaults to the empty string, so TextUtils.isEmpty in getDetail selects the local-message
     * path when no id was passed.
     */
    private String id = "";
    private PayAssistantMessage payMsg;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        setContentView(R.layout.fragment_pay_assistant_detail);

        // The views must be looked up before getDetail, because with no id showPayMsgDetail runs
        // at once and writes to them.
        headImageView = (ImageView) findView(R.id.pay_assistant_head);
        nameTextView = (TextView) findView(R.id.pay_assistant_name);
        amountTextView = (TextView) findView(R.id.pay_assistant_amount);
        titleTextView = (TextView) findView(R.id.pay_assistant_title);
        viewStub = (ViewStub) findView(R.id.pay_assistant_content);

        getDetail();
    }

    private void init() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Each key is read only if present, so a Bundle from either showDetail overload fills
            // just one of the two fields.
            if (bundle.containsKey("id"))
                id = bundle.getString("id");
            if (bundle.containsKey("payMsg"))
                payMsg = GsonUtil.newGson().fromJson(bundle.getString("payMsg"), PayAssistantMessage.class);
        }
    }

    private void getDetail() {
        // An empty id means the message came in the arguments, so no request is made.
        if (TextUtils.isEmpty(id)) {
            showPayMsgDetail(payMsg);
            return;
        }
        // Posts the id to the message service with the site cookie attached. On failure only the
        // loading indicator is hidden, and the screen stays unfilled.
        request(RequestBuilder.post()
                .url("https://pay.example/service/systemMessage/findSystemMessageById")
                .useCookie("https://pay.example")
                .addParameter("id", id), new QDZRequestListener() {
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
                // A response that is not successful is also dropped without filling the screen.
                if (response.isSuccess()) {
                    PayAssistantMessage message = response.convert(PayAssistantMessage.class);
                    showPayMsgDetail(message);
                }
            }
        });
    }

    private void showPayMsgDetail(PayAssistantMessage pm) {
        // The transaction type picks the avatar and name shown above the amount. Types other than
        // the four listed fall to the default platform icon and a fixed shop name.
        switch (pm.getTranType()) {
            case "直播订单":
                ImageLoadUtils.loadCircleImage(getContext(), Utils.getSmallImageUrl(pm.getHeadImg()), R.mipmap.icon_default_head_v3, R.mipmap.icon_default_head_v3, headImageView);
                nameTextView.setText(pm.getSourceData());
                break;
            case "收款码":
                // The payment-type text is matched by substring. If it contained both markers, the
                // first check would win and the first icon would be shown.
                if (pm.getPayType().contains("支付宝")) {
                    headImageView.setImageResource(R.mipmap.icon_alipay);
                    nameTextView.setText("支付宝用户");
                } else if (pm.getPayType().contains("微信")) {
                    headImageView.setImageResource(R.mipmap.payment_wechat);
                    nameTextView.setText("微信用户");
                } else {
                    ImageLoadUtils.loadCircleImage(getContext(), Utils.getSmallImageUrl(pm.getHeadImg()), R.mipmap.icon_default_head_v3, R.mipmap.icon_default_head_v3, headImageView);
                    nameTextView.setText(pm.getToUserName());
                }
                break;
            case "转账":
                ImageLoadUtils.loadCircleImage(getContext(), Utils.getSmallImageUrl(pm.getHeadImg()), R.mipmap.icon_default_head_v3, R.mipmap.icon_default_head_v3, headImageView);
                nameTextView.setText(pm.getToUserName());
                break;
            case "收款码奖励":
                ImageLoadUtils.loadImage(getContext(), R.mipmap.icon_default_head_v3, headImageView);
                nameTextView.setText("圈子平台");
                break;
            default:
                ImageLoadUtils.loadImage(getContext(), R.mipmap.icon_default_head_v3, headImageView);
                nameTextView.setText("示例商城");
        }
        // isAmountFlow false prefixes a minus sign. For example, amount "12.50" with isAmountFlow
        // false shows "-12.50" at 40dp, followed by the unit "元" at 16dp, both in #333333. dip2px
        // converts these dp sizes to pixels for the current screen.
        SpannableStringUtil.INSTANCE.setText(amountTextView,
                new SpannableParams((pm.isAmountFlow() ? "" : "-") + pm.getAmount(), ScreenUtil.dip2px(getContext(), 40), Color.parseColor("#333333")),
                new SpannableParams("元", ScreenUtil.dip2px(getContext(), 16), Color.parseColor("#333333")));

        titleTextView.setText(getTitle(pm.getTranType()));

        // A null container leaves the stub uninflated, so unknown types show only the header.
        // setLayoutResource must be called before inflate. A ViewStub can be inflated only once,
        // so this body is built once per fragment view.
        ContentContainer contentContainer = createContentContainer(pm);
        if (contentContainer != null) {
            viewStub.setLayoutResource(contentContainer.getLayoutId());
            contentContainer.onCreateView(viewStub.inflate(), pm);
        }
    }

    /**
     * Only the settlement type gets the settle title. Every other type, including unknown ones, is
     * titled as a successful transaction.
     */
    private String getTitle(String tranType) {
        if ("结算".equals(tranType)) {
            return "结算成功";
        } else {
            return "交易成功";
        }
    }

    /**
     * Maps each transaction-type string to the container that builds its body. Three channel and
     * agent types share AwardContentContainer, and any type not listed returns null.
     */
    public ContentContainer createContentContainer(PayAssistantMessage message) {
        switch (message.getTranType()) {
            case "结算":
                return new SettleContentContainer();
            case "扫码牌成本费":
                return new ApplyCodeContentContainer();
            case "直播订单":
                return new TradeSuccessContentContainer();
            case "收款码":
                return new SKMContentContainer();
            case "收款码奖励":
                return new SKMAwardContentContainer();
            case "体验金":
                return new TryContentContainer();
            case "渠道合作":
            case "渠道发展":
            case "直播代理":
                return new AwardContentContainer();
            case "转账":
                return new TakeOutContentContainer();
            default:
                return null;
        }
    }

    // 交易成功
    private static class TradeSuccessContentContainer implements ContentContainer {
        /**
         * Layout for live-order payments. Its five rows show payment type, transaction type,
         * source, order number and time.
         */
        @Override
        public int getLayoutId() {
            return R.layout.fragment_pay_assistant_detail_pay_success;
        }

        @Override
        public void onCreateView(View contentView, PayAssistantMessage message) {
            ((TextView) contentView.findViewById(R.id.pay_assistant_value_1)).setText(message.getPayType());
            ((TextView) contentView.findViewById(R.id.pay_assistant_value_2)).setText(message.getTranType());
            ((TextView) contentView.findViewById(R.id.pay_assistant_value_3)).setText(message.getSourceData());
            ((TextView) contentView.findViewById(R.id.pay_assistant_value_4)).setText(message.getOrderNumber());
            ((TextView) contentView.findViewById(R.id.pay_assistant_value_5)).setText(message.getAddTime());
        }
    }

    // 结算成功
    private static class SettleContentContainer implements ContentContainer {
        /**
         * Settlement layout. The first two rows are fixed labels, and the rest show order number,
         * start time and add time.
         */
        @Override
        public int getLayoutId() {
            return R.layout.fragment_pay_assistant_detail_settle;
        }

        @Override
        public void onCreateView(View contentView, PayAssistantMessage message) {
            ((TextView) contentView.findViewById(R.id.pay_assistant_value_1)).setText("现金账户");
            ((TextView) contentView.findViewById(R.id.pay_assistant_value_2)).setText("直播订单");
            ((TextView) contentView.findViewById(R.id.pay_assistant_value_3)).setText(message.getOrderNumber());
            ((TextView) contentView.findViewById(R.id.pay_assistant_value_4)).setText(message.getStartTime());
            ((TextView) contentView.findViewById(R.id.pay_assistant_value_5)).setText(message.getAddTime());
        }
    }

    // 渠道合作 渠道发展 直播代理
    private static class AwardContentContainer implements ContentContainer {
        /**
         * Shared by three reward types, which all use the same four-row layout.
         */
        @Override
        public int getLayoutId() {
            return R.layout.fragment_pay_assistant_detail_award;
        }

        /**
         * Only "渠道合作" gets its own label. Both "渠道发展" and "直播代理" show the development-reward
         * label.
         */
        @Override
        public void onCreateView(View contentView, PayAssistantMessage message) {
            ((TextView) contentView.findViewById(R.id.pay_assistant_value_1)).setText(message.getTranType().equals("渠道合作") ? "渠道合作奖励" : "渠道发展奖励");
            ((TextView) contentView.findViewById(R.id.pay_assistant_value_2)).setText(message.getSourceData());
            ((TextView) contentView.findViewById(R.id.pay_assistant_value_3)).setText("现金账户");
            ((TextView) contentView.findViewById(R.id.pay_assistant_value_4)).setText(message.getAddTime());
        }
    }

    // 体验金
    private static class TryContentContainer implements ContentContainer {
        /**
         * Trial-fund layout. The first three rows are fixed texts, and the last two show the add
         * and end times.
         */
        @Override
        public int getLayoutId() {
            return R.layout.fragment_pay_assistant_detail_try_money;
        }

        @Override
        public void onCreateView(View contentView, PayAssistantMessage message) {
            ((TextView) contentView.findViewById(R.id.pay_assistant_value_1)).setText("体验金");
            ((TextView) contentView.findViewById(R.id.pay_assistant_value_2)).setText("示例商城平台");
            ((TextView) contentView.findViewById(R.id.pay_assistant_value_3)).setText("直播账户");
            ((TextView) contentView.findViewById(R.id.pay_assistant_value_4)).setText(message.getAddTime());
            ((TextView) contentView.findViewById(R.id.pay_assistant_value_5)).setText(message.getEndTime());
        }
    }

    // 扫码牌成本费
    private static class ApplyCodeContentContainer implements ContentContainer {
        /**
         * Only rows 1, 4 and 5 are written here. Any other views in this layout keep the text they
         * were inflated with.
         */
        @Override
        public int getLayoutId() {
            return R.layout.fragment_pay_assistant_detail_apply_pay_code;
        }

        @Override
        public void onCreateView(View contentView, PayAssistantMessage message) {
            ((TextView) contentView.findViewById(R.id.pay_assistant_value_1)).setText(message.getPayType());
            ((TextView) contentView.findViewById(R.id.pay_assistant_value_4)).setText(message.getOrderNumber());
            ((TextView) contentView.findViewById(R.id.pay_assistant_value_5)).setText(message.getAddTime());
        }
    }

    // 收款码
    private static class SKMContentContainer implements ContentContainer {
        /**
         * Payment-code layout. It fills rows 1, 4 and 5, the same row numbers
         * ApplyCodeContentContainer uses.
         */
        @Override
        public int getLayoutId() {
            return R.layout.fragment_pay_assistant_detail_skm;
        }

        @Override
        public void onCreateView(View contentView, PayAssistantMessage message) {
            ((TextView) contentView.findViewById(R.id.pay_assistant_value_1)).setText(message.getPayType());
            ((TextView) contentView.findViewById(R.id.pay_assistant_value_4)).setText(message.getAddTime());
            // The order number is prefixed with its label in code, so the row holds both the label
            // and the value.
            String orderText = "收款单号：" + message.getOrderNumber();
            ((TextView) contentView.findViewById(R.id.pay_assistant_value_5)).setText(orderText);
        }
    }

    // 收款码奖励
    private static class SKMAwardContentContainer implements ContentContainer {
        /**
         * Payment-code reward layout. Only the time and the message body are written.
         */
        @Override
        public int getLayoutId() {
            return R.layout.fragment_pay_assistant_detail_skm_award;
        }

        @Override
        public void onCreateView(View contentView, PayAssistantMessage message) {
            ((TextView) contentView.findViewById(R.id.pay_assistant_value_4)).setText(message.getAddTime());
            ((TextView) contentView.findViewById(R.id.pay_assistant_value_5)).setText(message.getBody());
        }
    }

    // 转账
    private static class TakeOutContentContainer implements ContentContainer {
        /**
         * Transfer layout. It is the only one with a sixth row, which holds the description.
         */
        @Override
        public int getLayoutId() {
            return R.layout.fragment_pay_assistant_detail_take_out;
        }

        @Override
        public void onCreateView(View contentView, PayAssistantMessage message) {
            // This title view is looked up in the inflated content, not the fragment's header
            // title. Source values other than the two listed keep the label from the layout.
            switch (message.getSourceData()) {
                case "转出":
                    ((TextView) contentView.findViewById(R.id.pay_assistant_title)).setText("付款方式：");
                    break;
                case "转入":
                    ((TextView) contentView.findViewById(R.id.pay_assistant_title)).setText("收款账户：");
                    break;
            }
            ((TextView) contentView.findViewById(R.id.pay_assistant_value_1)).setText(message.getAmountAccount());
            ((TextView) contentView.findViewById(R.id.pay_assistant_value_2)).setText(message.getTranType());
            ((TextView) contentView.findViewById(R.id.pay_assistant_value_3)).setText(message.getToUserName());
            ((TextView) contentView.findViewById(R.id.pay_assistant_value_4)).setText(message.getOrderNumber());
            ((TextView) contentView.findViewById(R.id.pay_assistant_value_5)).setText(message.getAddTime());
            ((TextView) contentView.findViewById(R.id.pay_assistant_value_6)).setText(message.getDescription());
        }
    }

    /**
     * Contract for one transaction-type body. getLayoutId is read before the stub is inflated, and
     * onCreateView then receives the inflated root along with the same message the header used.
     */
    private interface ContentContainer {
        int getLayoutId();

        void onCreateView(View contentView, PayAssistantMessage message);
    }
}
