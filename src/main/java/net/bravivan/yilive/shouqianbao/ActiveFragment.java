/*
 * Lets the signed-in user activate a payment code named by the "number" argument: it shows the
 * user's name and phone, collects an SMS code, an area and a store address, and submits them to
 * the wallet service. Each resume refreshes the user profile and redraws the name and phone rows.
 * A missing phone hides the SMS row and offers a trip to BindPhoneFragment, whose result sets
 * bindPhone. Requesting an SMS code first logs in to the wallet host, saving its cookie, and only
 * then asks for the code. After SelectAreaFragment is opened, the area arrives as an RxBus
 * "selectArea" event.
 */
package net.bravivan.yilive.shouqianbao;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.entity.User;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.rxBus.RxBus;
import net.bravivan.library.rxBus.RxBusResult;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.address.SelectAreaFragment;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.main.MainActivity;
import net.bravivan.yilive.main.mine.setting.BindPhoneFragment;
import net.bravivan.yilive.money.entity.Account;
import net.bravivan.yilive.money.entity.QDZRequestListener;
import net.bravivan.yilive.money.entity.WalletUser;
import net.bravivan.yilive.user.info.UserInfoUtil;
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.view.GetSMSCodeButton;

/**
 * 激活收款码
 */

public class ActiveFragment extends BaseNotifyFragment implements View.OnClickListener {

    /**
     * Used both for the bind-phone jump and for the check in onActivityResult, so the two must
     * keep the same value.
     */
    private static final int REQUESTCODE = 101;
    private TextView nameTextView;
    private TextView phoneTextView;
    private EditText smsCodeEditText;
    private GetSMSCodeButton getSMSCodeButton;
    private TextView areaTextView;
    private EditText addressEditText;
    private View smsCodeView;

    private LinearLayout smsCodeLayout;

    /**
     * Set only from the selectArea event; checkInput refuses to submit while it is empty.
     */
    private String areaId;
    /**
     * Put in front of the typed address in the activation request.
     */
    private String areaName;
    private RxBus rxBus;

    /**
     * Only the value 1 relaxes the rules: commit is then allowed with no phone shown, no SMS code
     * is required, and bandMobile is sent as "0".
     */
    private int bindPhone;//1 为已绑定手机号

    /**
     * Records that the bind-phone dialog was already offered from showUserInfo, so later resumes
     * with no phone do not open it again.
     */
    private boolean isShowBindPhone;

    /**
     * Payment code number from the fragment arguments, sent as the number parameter on activation.
     */
    private String codeNumber;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with arguments holding "number", since they are read before
        // the layout is set.
        codeNumber = getArguments().getString("number");
        setContentView(R.layout.fragment_shouqianbao_active);
        findViews();
        registerViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a BindPhoneFragment result under REQUESTCODE is used; its data then supplies the
        // bindPhone extra, with 0 taken when absent.
        if (requestCode == REQUESTCODE && resultCode == BindPhoneFragment.RESULTCODE) {
            bindPhone = data.getIntExtra("bindPhone", 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the bind-phone screen, so the phone row
        // follows the profile's latest state.
        getUserInfo();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rxBus = RxBus.getInstance();
        // The event data is a string of the form "id,name": "12,Some Area" yields areaId "12" and
        // areaName "Some Area". Only the first two comma-separated parts are used.
        rxBus.toObserverableOnMainThread("selectArea", new RxBusResult() {
            @Override
            public void onRxBusResult(Object data) {
                String[] strings = ((String) data).split(",");
                areaId = strings[0];
                areaName = strings[1];
                areaTextView.setText(areaName);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        rxBus.removeAll();
    }

    @Override
    protected void findViews() {
        nameTextView = (TextView) findView(R.id.active_name);
        phoneTextView = (TextView) findView(R.id.active_phone);
        smsCodeEditText = (EditText) findView(R.id.active_sms);
        getSMSCodeButton = (GetSMSCodeButton) findView(R.id.active_sms_get);
        areaTextView = (TextView) findView(R.id.active_area_value);
        addressEditText = (EditText) findView(R.id.active_address);
        smsCodeLayout = (LinearLayout) findView(R.id.active_sms_layout);
        smsCodeView = findView(R.id.active_sms_view);
    }

    private void showUserInfo() {
        // For a certified user the name row shows the certified real name for personal accounts
        // and the company name otherwise; an uncertified user sees the profile real name.
        if (AppUser.getUser().isCertified()) {
            if (AppUser.getUser().isPersonal())
                nameTextView.setText(AppUser.getUser().getCertificationInfo().getRealName());
            else
                nameTextView.setText(AppUser.getUser().getCertificationInfo().getCompanyName());
        } else
            nameTextView.setText(AppUser.getUser().getRealName());
        String phone = AppUser.getUser().getPhone();
        // With no phone only a hint is set, so phoneTextView.length() stays 0, which onClick uses
        // to tell that no phone is bound.
        if (TextUtils.isEmpty(phone)) {
            phoneTextView.setHint("请绑定手机号");
            // From here the dialog opens only the first time; calls from onClick still open it
            // every time.
            if (!isShowBindPhone)
                notBindPhone();
            isShowBindPhone = true;
            // The SMS input and its companion view are hidden because there is no number to send a
            // code to.
            smsCodeLayout.setVisibility(View.GONE);
            smsCodeView.setVisibility(View.GONE);
        } else {
            phoneTextView.setText(phone);
            smsCodeLayout.setVisibility(View.VISIBLE);
            smsCodeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void registerViews() {
        getSMSCodeButton.setOnClickListener(this);
        findView(R.id.active_area).setOnClickListener(this);
        findView(R.id.active_commit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.active_sms_get:
                // The phone text is handed to login, which then calls getSmsCode; with no phone
                // the user is prompted to bind one instead.
                if (phoneTextView.length() > 0)
                    login(phoneTextView.getText().toString());
                else
                    notBindPhone();
                break;
            case R.id.active_area:
                JumpUtil.jump(getActivity(), SelectAreaFragment.class.getName(), "区域选择");
                break;
            case R.id.active_commit:
                // Commit goes ahead when a phone is shown or the bind-phone screen reported 1;
                // otherwise the bind prompt opens again.
                if (phoneTextView.length() > 0 || bindPhone == 1)
                    checkInput();
                else
                    notBindPhone();
                break;
        }
    }

    private void notBindPhone() {
        TwoButtonDialog dialog = TwoButtonDialog.newInstance("前去绑定手机号", "取消", "确定");
        // The positive callback is empty; only the negative callback opens BindPhoneFragment for a
        // result under REQUESTCODE, which onActivityResult handles.
        dialog.setOperator(new TwoButtonDialog.Operator() {
            @Override
            public void clickPositiveButton() {
            }

            @Override
            public void clickNegativeButton() {
                JumpUtil.jumpForResult(ActiveFragment.this, BindPhoneFragment.class.getName(), "绑定手机号码", REQUESTCODE);
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    private void getUserInfo() {
        UserInfoUtil.getUserInfo(getBaseActivity(), new RequestListener() {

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
                // The fetched profile replaces the stored user before showUserInfo reads it back
                // through AppUser.
                if (result.isSuccess()) {
                    AppUser.setUserInfo(result.convertDataToObject(User.class));
                    showUserInfo();
                }
            }
        });
    }

    private void login(final String phone) {
        // Cookies from this login response are saved for the wallet host, so getSmsCode and active
        // can send them through useCookie.
        request(RequestBuilder.post().url("https://pay.wallet.example/api/user/login")
                        .saveCookie("https://pay.wallet.example")
                        .addParameter("isStore", "4").addParameter("sn", AppUser.getSn())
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
                    public void onSuccess(net.bravivan.yilive.money.entity.Response result) {
                        hideLoading();
                        // The SMS request is chained here so that it runs only after login has
                        // succeeded and the account is stored in WalletUser.
                        if (result.isSuccess()) {
                            WalletUser.setAccount(result.convert(Account.class));
                            getSmsCode(phone);
                        } else
                            ToastUtil.show(result.getMsg());
                    }
                });
    }

    private void getSmsCode(String phone) {
        request(RequestBuilder.post().url("https://pay.wallet.example/api/mobile/getBindQRCode")
                        .useCookie("https://pay.wallet.example").addParameter("mobile", phone)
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
                    public void onSuccess(net.bravivan.yilive.money.entity.Response result) {
                        hideLoading();
                        if (result.isSuccess()) {
                            // The toast text is the msg field of the response's data object, read
                            // as a string.
                            ToastUtil.show(result.getDatabody().getAsJsonObject().get("msg").getAsString());
                            getSMSCodeButton.disableIn(60);
                        } else
                            ToastUtil.show(result.getMsg());
                    }
                });
    }

    /**
     * Checks the inputs in the order SMS code, area, address, and stops at the first missing one
     * with a toast; name and phone are read from the displayed rows, not from edit fields.
     */
    private void checkInput() {
        String name = nameTextView.getText().toString();
        String phone = phoneTextView.getText().toString();
        String smsCode = smsCodeEditText.getText().toString();
        // The SMS code may be empty only when bindPhone is 1.
        if (TextUtils.isEmpty(smsCode) && bindPhone != 1) {
            ToastUtil.show("请输入验证码");
            return;
        }
        if (TextUtils.isEmpty(areaId)) {
            ToastUtil.show("请选择区域");
            return;
        }
        String address = addressEditText.getText().toString();
        if (TextUtils.isEmpty(address)) {
            ToastUtil.show("请输入门店地址");
            return;
        }
        active(name, phone, smsCode, address);
    }

    private void active(String name, String phone, String smsCode, String address) {
        QDZRequestListener qdzRequestListener = new QDZRequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
            }

            @Override
            public void onSuccess(net.bravivan.yilive.money.entity.Response result) {
                hideLoading();
                if (result.isSuccess()) {
                    ToastUtil.show("收款码激活成功");
                    MainActivity.goMain(getActivity(), "mine");
                } else
                    ToastUtil.show(result.getMsg());
            }
        };
        // The address sent is areaName followed directly by the typed text, so area "Area" and
        // address "No. 5" are sent as "AreaNo. 5".
        RequestBuilder requestBuilder = RequestBuilder.post()
                .url("https://pay.wallet.example/user/QRCodeGenerator/updateBindQRCodeGenerator")
                .useCookie("https://pay.wallet.example").addParameter("orgId", AppUser.getUser().getNumber())
                .addParameter("number", codeNumber)
                .addParameter("realName", name).addParameter("mobile", phone).addParameter("address", areaName + address);
        // A user with no phone bound here sends the SMS code together with bandMobile "1"; after a
        // bind that reported 1, no code is sent and bandMobile is "0".
        if (bindPhone != 1) {
            requestBuilder.addParameter("code", smsCode);
            requestBuilder.addParameter("bandMobile", "1");
        } else
            requestBuilder.addParameter("bandMobile", "0");
        request(requestBuilder, qdzRequestListener);
    }
}
