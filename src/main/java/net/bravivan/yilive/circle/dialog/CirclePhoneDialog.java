/*
 * Bottom dialog with two action rows and a cancel button, configured by a type and a phone string
 * passed as fragment arguments. newInstance stores these values, and onCreate reads them back
 * through init before it inflates the layout and fills the rows. In MOBILE_CALL mode the rows show
 * one or two numbers taken from a comma-separated string. In PHONE_CALL mode they offer sending an
 * SMS and placing a call. onClick checks the same type to decide whether a tap dials the row's own
 * text, sends a share SMS to phone, or dials phone.
 */
package net.bravivan.yilive.circle.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.utils.DateUtils;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.circle.entity.CircleInfo;
import net.bravivan.yilive.utils.SmsUtils;

public class CirclePhoneDialog extends BaseDialogFragment implements View.OnClickListener{

    private TextView stepOne;
    private TextView stepTwo;
    private String masterPhone;
    private int type;
    /**
     * These are the type codes read from the "type" argument; any other value leaves both rows
     * with their layout text, and tapping them does nothing.
     */
    public static final int MOBILE_CALL = 256;
    public static final int PHONE_CALL = 257;
    private String phone;

    public static CirclePhoneDialog newInstance(int type, String phone) {

        Bundle args = new Bundle();
        CirclePhoneDialog fragment = new CirclePhoneDialog();
        args.putInt("type", type);
        args.putString("phone", phone);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * This variant also stores masterPhone, the fallback number shown when the phone string holds
     * neither one nor two usable numbers.
     */
    public static CirclePhoneDialog newInstance(int type, String phone, String masterPhone) {

        Bundle args = new Bundle();
        CirclePhoneDialog fragment = new CirclePhoneDialog();
        args.putInt("type", type);
        args.putString("phone", phone);
        args.putString("masterPhone", masterPhone);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run first so that type, phone and masterPhone are set before the rows are
        // filled.
        init();
        setContentView(R.layout.dialog_select_circle);
        stepOne = (TextView) findView(R.id.choose_step_one);
        stepTwo = (TextView) findView(R.id.choose_step_two);
        if (type == MOBILE_CALL) {
            // phone must be non-null here. One non-empty entry hides the first row and shows that
            // number in the second. Two entries with a non-empty second show both numbers.
            // Anything else, such as three numbers or an empty string, shows masterPhone alone.
            String[] mastPhones = phone.split(",");
            if (mastPhones.length > 0 && mastPhones.length < 2 && !TextUtils.isEmpty(mastPhones[0])) {
                stepOne.setVisibility(View.GONE);
                stepTwo.setText(mastPhones[0]);
            } else if (mastPhones.length > 1 && mastPhones.length < 3 && !TextUtils.isEmpty(mastPhones[1])) {
                stepOne.setText(mastPhones[0]);
                stepTwo.setText(mastPhones[1]);
            } else {
                stepOne.setVisibility(View.GONE);
                stepTwo.setText(masterPhone);
            }
        } else if(type == PHONE_CALL){
            stepOne.setText("发送短信");
            stepTwo.setText("拨打电话");
        }
        stepOne.setOnClickListener(this);
        stepTwo.setOnClickListener(this);
        findView(R.id.choose_step_cancel).setOnClickListener(this);
    }

    private void init() {
        final Bundle bundle = getArguments();
        if(bundle != null) {
            // Missing keys default to 0 for type and null for phone; masterPhone stays null unless
            // the three-argument factory was used.
            type = bundle.getInt("type");
            phone = bundle.getString("phone");
            if(bundle.containsKey("masterPhone")) {
                masterPhone = bundle.getString("masterPhone");
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        final Window window = dialog.getWindow();
        if (window != null) {
            // The slide animation comes from the style and matches the bottom gravity returned
            // below.
            window.setWindowAnimations(R.style.BottomWindowAnimation);
        }
        return dialog;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        // The dialog spans the full screen width, and its height wraps the content.
        return new ViewGroup.LayoutParams(ScreenUtil.getScreenWidth(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_step_one:
                // In MOBILE_CALL mode each row dials the number it displays.
                if (type == MOBILE_CALL) {
                    Utils.call(getContext(), stepOne.getText().toString());
                } else if (type == PHONE_CALL) {
                    // The share text combines the user's real name, the current circle name (blank
                    // when no circle is stored) and a share link. The link carries the current
                    // time and the circle id, which is -1 when no circle is stored.
                    String sms = AppUser.getUser().getRealName()+ "分享了示例商城\n"+(CircleInfo.getCircle() == null ? "" : CircleInfo.getCircle().getName())+",示例商城特色商品，物美价廉，更有直播购物体验!"
                            + String.format("http://m.shop.example/circleShare.html?timeStamp=%s&type=3&circleId=%s", DateUtils.getTimeMills(), CircleInfo.getCircleId());
                    SmsUtils.sendSms(getActivity(), phone, sms);
                }
                break;
            case R.id.choose_step_two:
                if (type == MOBILE_CALL) {
                    Utils.call(getContext(), stepTwo.getText().toString());
                } else if (type == PHONE_CALL) {
                    // In PHONE_CALL mode the second row dials phone directly instead of using the
                    // row's text.
                    Utils.call(getContext(), phone);
                }
                break;
            case R.id.choose_step_cancel:
                dismiss();
                break;
        }
    }
}
