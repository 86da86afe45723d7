/*
 * A bottom action sheet for one customer entry, offering SMS, a phone call, customer-tag editing,
 * removal and a share action. Which rows appear depends on the type passed to newInstance. The
 * customer travels through the fragment arguments as a Gson JSON string along with its list
 * position. init restores the type, customer and position before the content view is built.
 * onCreate then hides rows by type and wires every row to onClick, which runs the action directly
 * or, for removal, reports the position back to the Operator.
 */
package net.bravivan.yilive.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.library.utils.DateUtils;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.clientele.ClienteleUpdateFragment;
import net.bravivan.yilive.clientele.model.ClienteleCustomer;
import net.bravivan.yilive.share.ShareSelect;
import net.bravivan.yilive.utils.ParcelableData;
import net.bravivan.yilive.utils.SmsUtils;

public class ClientelePhoneDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Type codes that choose which rows are visible; only these three are handled by the switch in
     * onCreate.
     */
    public static final int SHARE_TYPE_ACTIVE = 101;
    public static final int SHARE_TYPE_UNACTIVE = 102;
    public static final int SHARE_TYPE_DETAIL = 103;
    /**
     * Default used only when there are no arguments; newInstance always supplies a type.
     */
    private int type = SHARE_TYPE_ACTIVE;
    private ClienteleCustomer customer;
    private int position;
    private boolean isActive; // 客户标签是否为激活或未激活

    public static ClientelePhoneDialog newInstance(int type, ClienteleCustomer customer, int position) {
        Bundle args = new Bundle();
        ClientelePhoneDialog fragment = new ClientelePhoneDialog();
        args.putInt("type", type);
        // The customer is stored as JSON text rather than as an object, and is read back in init
        // with ParcelableData.convert.
        args.putString("customer", GsonUtil.newGson().toJson(customer));
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the switch below, which reads the type restored from the arguments.
        init();
        setContentView(R.layout.dialog_select_client);
        // Any other type value matches no case, so every row stays visible and isActive stays
        // false.
        switch (type) {
            case SHARE_TYPE_ACTIVE:
                findView(R.id.choose_message_take).setVisibility(View.GONE); // 发送短信
                findView(R.id.view_sms_line).setVisibility(View.GONE);
                findViewById(R.id.choose_wechat_take).setVisibility(View.GONE); // 微信
                findView(R.id.view_wechat_line).setVisibility(View.GONE);
                findView(R.id.remove_clientele_id).setVisibility(View.GONE); //移除Key客户
                // isActive is passed on when the tag editor is opened from the tag row.
                isActive = true;
                break;
            case SHARE_TYPE_UNACTIVE:
                isActive = false;
                break;
            // The detail type leaves isActive false and keeps the SMS and share rows visible,
            // while hiding the tag, call and remove rows.
            case SHARE_TYPE_DETAIL:
                findView(R.id.choose_clientele_take).setVisibility(View.GONE); // 修改客户标签
                findView(R.id.view_clientele_line).setVisibility(View.GONE);
                findView(R.id.choose_phone_take).setVisibility(View.GONE); // 拨打电话
                findView(R.id.view_phone_line).setVisibility(View.GONE);
                findView(R.id.remove_clientele_id).setVisibility(View.GONE); //移除Key客户
                findView(R.id.view_client_remove_line).setVisibility(View.GONE);
                break;
        }
        // Listeners are attached to all six rows regardless of type; only the rows left visible
        // can receive taps.
        findView(R.id.choose_message_take).setOnClickListener(this);
        findView(R.id.choose_wechat_take).setOnClickListener(this);
        findView(R.id.choose_clientele_take).setOnClickListener(this);
        findView(R.id.choose_phone_take).setOnClickListener(this);
        findView(R.id.remove_clientele_id).setOnClickListener(this);
        findView(R.id.choose_image_cancel).setOnClickListener(this);
    }

    private void init() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type");
            customer = ParcelableData.convert(bundle.getString("customer"), ClienteleCustomer.class);
            position = bundle.getInt("position");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setWindowAnimations(R.style.BottomWindowAnimation);
        return dialog;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return new ViewGroup.LayoutParams(ScreenUtil.getScreenWidth(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_image_cancel:
                dismiss();
                break;
            case R.id.choose_message_take: // 短信
                // The message text joins a fixed first line, the client_share string resource and
                // a share link whose timeStamp query value is the current time from
                // DateUtils.getTimeMills.
                SmsUtils.sendSms(getActivity(), customer.getCustomerPhone(),
                        "激活示例商城采购通道" + "\n" + getResources().getString(R.string.client_share) + String.format("http://m.app.example/shareActive/main.html?timeStamp=%s", DateUtils.getTimeMills()));
                break;
            case R.id.choose_phone_take: // 电话
                Utils.call(getContext(), customer.getCustomerPhone());
                break;
            case R.id.choose_clientele_take: // 修改客户标签
                Bundle bundle = new Bundle();
                // The tag editor is opened by class name through JumpUtil with the customer id and
                // the current isActive flag, after which this sheet closes.
                bundle.putString("id", customer.getId());
                bundle.putBoolean("isActive", isActive);
                JumpUtil.jump(getContext(), ClienteleUpdateFragment.class.getName(), "修改", bundle);
                this.dismiss();
                break;
            case R.id.remove_clientele_id: // 移除Key客户
                if (operator != null) {
                    // Removal itself is left to the Operator, which receives the list position
                    // given to newInstance; the sheet closes whether or not an Operator is set.
                    operator.onRemove(position);
                }
                dismiss();
                break;
            case R.id.choose_wechat_take: // 微信
                // Sharing does not close the sheet, unlike tag editing and removal.
                ShareSelect.shareClient(getActivity());
                break;
        }
    }

    private Operator operator;

    public void setOperator(Operator operator) {
        this.operator = operator;
    }

    public interface Operator {
        void onRemove(int position);
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

}
