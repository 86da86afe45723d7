/*
 * Shows one managed user's profile from the User passed in as JSON: avatar, verification badge,
 * name, a call button, certification state and a payment-code discount. Each onResume fetches the
 * audit record again. An approved, directly managed user then starts a wallet-service chain: login
 * runs only when WalletUser has no Account and saves the wallet cookie, and getFeeRatio sends that
 * cookie to load the current discount and reveal the fee row. Tapping the fee row loads the
 * discount options into AgentsRatioListDialog and posts the picked value with setFeeRatio. The
 * authentication field is shared by the audit response and the certificate click, which routes to
 * a validate or result screen.
 */
package net.bravivan.yilive.agents;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.agents.certify.AgentCompanyResultFragment;
import net.bravivan.yilive.agents.certify.AgentCompanyValidateFragment;
import net.bravivan.yilive.agents.certify.AgentPersonalResultFragment;
import net.bravivan.yilive.agents.certify.AgentPersonalValidateFragment;
import net.bravivan.yilive.agents.certify.entity.AgentValidateUser;
import net.bravivan.yilive.agents.model.User;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.money.entity.Account;
import net.bravivan.yilive.money.entity.QDZRequestListener;
import net.bravivan.yilive.money.entity.WalletUser;
import net.bravivan.yilive.utils.ToastUtil;

public class AgentUserInfoFragment extends BaseNotifyFragment implements View.OnClickListener {

    private User user;
    private ImageView headImageView, userTypeImageView;
    private TextView nameTextView, certificateStateTextView, feeValueEditText, feeNoticeTextView;
    private View callButton, feeView;
    /**
     * Certification code. It is seeded from the passed-in User in onCreate and replaced by the
     * audit response in getValidate, so a tap before that response uses the seeded value.
     */
    private int authentication = 0;

    /**
     * Serializes the User to JSON under the "user" key, which onCreate parses back; "代理详情" is
     * passed to the jump as the title.
     */
    public static void showAgentUserInfo(Context context, User user) {
        Bundle bundle = new Bundle();
        bundle.putString("user", GsonUtil.newGson().toJson(user));
        JumpUtil.jump(context, AgentUserInfoFragment.class.getName(), "代理详情", bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must carry the "user" JSON written by showAgentUserInfo. It is parsed before
        // any view is bound because initViews and the click handlers read it.
        user = GsonUtil.newGson().fromJson(getArguments().getString("user"), User.class);
        authentication = user.getAuthentication();
        // setContentView must come before findViews, and findViews before initViews and
        // registerViews, since those two use the fields findViews assigns.
        setContentView(R.layout.fragment_agents_user_info);
        findViews();
        initViews();
        registerViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so returning from a certification screen
        // redraws the state text and may restart the discount chain.
        getValidate();
    }

    @Override
    protected void findViews() {
        headImageView = (ImageView) findView(R.id.agent_user_head);
        userTypeImageView = (ImageView) findView(R.id.agent_user_head_type);
        nameTextView = (TextView) findView(R.id.agent_user_name);
        callButton = findView(R.id.agent_user_call);
        certificateStateTextView = (TextView) findView(R.id.agent_user_certificate_state);
        feeView = findView(R.id.agent_user_fee);
        feeValueEditText = (TextView) findView(R.id.agent_user_fee_value);
        feeNoticeTextView = (TextView) findView(R.id.agent_user_fee_notice);
    }

    @Override
    protected void initViews() {
        ImageLoadUtils.loadCircleImage(getContext(), Utils.getSmallImageUrl(user.getHead()), headImageView);
        // This is the only place the call button is made visible, and only when a phone number
        // exists; otherwise the layout's visibility stands.
        if (!TextUtils.isEmpty(user.getPhone())) {
            callButton.setVisibility(View.VISIBLE);
        }
        // Agent status is checked first. An agent gets the agent badge but still shows the company
        // name if enterprise, else the real name. Non-agents fall through enterprise, then
        // personal, then nickname with the unverified badge.
        if (user.isAgent()) {
            userTypeImageView.setImageResource(R.mipmap.yys_verify_agent);
            if (user.isEnterprise()) {
                nameTextView.setText(user.getCompanyName());
            } else {
                nameTextView.setText(user.getRealName());
            }
        } else if (user.isEnterprise()) {
            userTypeImageView.setImageResource(R.mipmap.yys_verify_company);
            nameTextView.setText(user.getCompanyName());
        } else if (user.isPersonal()) {
            userTypeImageView.setImageResource(R.mipmap.yys_verify_personal);
            nameTextView.setText(user.getRealName());
        } else {
            userTypeImageView.setImageResource(R.mipmap.yys_verify_none);
            nameTextView.setText(user.getNickName());
        }
    }

    @Override
    protected void registerViews() {
        feeView.setOnClickListener(this);
        callButton.setOnClickListener(this);
        findView(R.id.agent_user_certificate).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.agent_user_call:
                final String phone = user.getPhone();
                // The dialog shows the number with two buttons. The call is placed only from
                // clickNegativeButton; the positive callback does nothing.
                TwoButtonDialog dialog = TwoButtonDialog.newInstance(phone, "取消", "呼叫");
                dialog.setOperator(new TwoButtonDialog.Operator() {
                    @Override
                    public void clickPositiveButton() {
                    }

                    @Override
                    public void clickNegativeButton() {
                        Utils.call(getActivity(), phone);
                    }
                });
                dialog.show(getFragmentManager(), null);
                break;
            case R.id.agent_user_certificate:
                // Uses the current authentication field, which getValidate may have changed since
                // onCreate.
                moveDetail(authentication);
                break;
            case R.id.agent_user_fee:
                getFeeRatioList();
                break;
        }
    }

    /**
     * Renders rather than fetches: it maps an auth code to a coloured state label. Codes 2 to 5
     * count as passed (green) and, for a directly managed user, start the discount lookup. 1 is
     * pending and -1 rejected, both red. Any other value, e.g. 0, reads as not submitted in grey.
     */
    public void getAuthentication(int auth) {
        String state;
        // Red is set first as the default, so the pending and rejected branches need no colour of
        // their own.
        certificateStateTextView.setTextColor(Color.parseColor("#ff0000"));
        if (auth == 2 || auth == 3 || auth == 4 || auth == 5) {
            state = "已通过";
            certificateStateTextView.setTextColor(Color.parseColor("#08d12e"));
            if (user.isDirectly()) {
                getFee();
            }
        } else if (auth == 1) {
            state = "待审核";
        } else if (auth == -1) {
            state = "未通过";
        } else {
            certificateStateTextView.setTextColor(Color.parseColor("#888888"));
            state = "未提交";
        }
        certificateStateTextView.setText(state);
    }

    /**
     * Routes by auth code. 1 opens the company or personal validate screen: company if a company
     * name is present, else personal if a real name is. 2 opens the company result; 3, 4 and 5 the
     * personal result; -1 the company or personal result by the same name test. Other codes, and 1
     * or -1 with both names empty, open nothing.
     */
    public void moveDetail(int auth) {
        String userId = String.valueOf(user.getCid());
        if (TextUtils.isEmpty(userId)) {
            ToastUtil.show("用户信息不能为空");
            return;
        }
        if (auth == 1) {
            if (!TextUtils.isEmpty(user.getCompanyName())) {
                AgentCompanyValidateFragment.open(getContext(), userId);
            } else if (!TextUtils.isEmpty(user.getRealName())) {
                AgentPersonalValidateFragment.open(getContext(), userId);
            }
        } else if (auth == 4 || auth == 5) {
            AgentPersonalResultFragment.open(getContext(), userId);
        } else if (auth == 2) {
            AgentCompanyResultFragment.open(getContext(), userId);
        } else if (auth == 3) {
            AgentPersonalResultFragment.open(getContext(), userId);
        } else if (auth == -1) {
            if (!TextUtils.isEmpty(user.getCompanyName())) {
                AgentCompanyResultFragment.open(getContext(), userId);
            } else if (!TextUtils.isEmpty(user.getRealName())) {
                AgentPersonalResultFragment.open(getContext(), userId);
            }
        }
    }

    //获取基本资料
    private void getValidate() {
        // Fetches the audit record for this user's cid. The state label is redrawn only when the
        // response reports success.
        request(RequestBuilder.get()
                .url("https://api.live-app.example/user/auditDetail")
                .addParameter("id", String.valueOf(user.getCid())), new RequestListener() {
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
                    // This local shadows the user field; only its authentication value is kept.
                    AgentValidateUser user = result.convertDataToObject(AgentValidateUser.class);
                    if (user != null) {
                        // A null payload keeps the previous code, so the label is redrawn with the
                        // value from onCreate or an earlier resume.
                        authentication = user.getAuthentication();
                    }
                    getAuthentication(authentication);
                }
            }
        });
    }

    //获取是否是该代理的推广码
    private void getFee() {
        // The wallet requests send a cookie that login saves. So login runs first when no Account
        // is cached in WalletUser; with one cached, getFeeRatio runs directly.
        Account account = WalletUser.getAccount();
        if (account == null) {
            login();
        } else {
            getFeeRatio();
        }
    }

    private void login() {
        // Stores the wallet-domain cookie from this response. getFeeRatio, getFeeRatioList and
        // setFeeRatio send it back. The request carries the app user's sn and isStore set to 4.
        request(RequestBuilder.post()
                .url("https://pay.wallet-app.example/api/user/login")
                .saveCookie("https://pay.wallet-app.example")
                .addParameter("isStore", "4")
                .addParameter("sn", AppUser.getSn()), new QDZRequestListener() {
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
                    // The Account is cached, so later visits skip this login. getFeeRatio follows
                    // only a successful login; otherwise the server message is toasted.
                    WalletUser.setAccount(result.convert(Account.class));
                    getFeeRatio();
                } else {
                    ToastUtil.show(result.getMsg());
                }
            }
        });
    }

    /**
     * Last discount state returned by getFeeRatio; it is read only inside that callback.
     */
    private FeeRatio feeRatio;

    private void getFeeRatio() {
        // Asks, by the user's org number, whether that org has a payment QR code and what its
        // current discount is.
        request(RequestBuilder.post()
                .url("https://pay.wallet-app.example/api/QRCodeGenerator/thisUserIsHaveQRCode")
                .useCookie("https://pay.wallet-app.example")
                .addParameter("orgId", user.getNumber()), new QDZRequestListener() {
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
                    feeRatio = result.convert(FeeRatio.class);
                    // The fee row and its notice are made visible only when a QR code exists.
                    // Otherwise they stay as laid out, and the discount list cannot be opened from
                    // this screen.
                    if (feeRatio != null && feeRatio.haveQRCode) {
                        if (feeRatio.isHave) {
                            // The discount is a fraction shown in tenths. 0.85 × 10 = 8.50, scaled
                            // half-up to 8.5, prints "8.5 折"; 0.9 gives 9.0, which "#.#" prints as
                            // "9". isHave false shows that no discount applies.
                            DecimalFormat decimalFormat = new DecimalFormat("#.#");
                            feeValueEditText.setText(decimalFormat.format(feeRatio.number.multiply(new BigDecimal("10")).setScale(1, RoundingMode.HALF_UP)) + " 折");
                        } else {
                            feeValueEditText.setText("不参与折扣");
                        }
                        feeView.setVisibility(View.VISIBLE);
                        feeNoticeTextView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Gson target for the QR-code check. haveQRCode gates the fee row, isHave says whether a
     * discount is set, and number holds it as a fraction of full price.
     */
    public static class FeeRatio {
        private boolean isHave;
        private BigDecimal number;
        private boolean haveQRCode;

        public boolean isHave() {
            return isHave;
        }

        public void setHave(boolean have) {
            isHave = have;
        }

        public BigDecimal getNumber() {
            return number;
        }

        public void setNumber(BigDecimal number) {
            this.number = number;
        }

        public boolean isHaveQRCode() {
            return haveQRCode;
        }

        public void setHaveQRCode(boolean haveQRCode) {
            this.haveQRCode = haveQRCode;
        }
    }

    /**
     * Loads the discount options. The dialog opens only for a non-empty list; a failed,
     * unsuccessful or empty response leaves the screen unchanged.
     */
    private void getFeeRatioList() {
        request(RequestBuilder.post()
                .url("https://pay.wallet-app.example/api/live/qrcodeConfig/qrcodeDeductionList")
                .useCookie("https://pay.wallet-app.example"), new QDZRequestListener() {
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
                    final List<AgentsRatioListDialog.RatioConfig> datas = result.convertList(AgentsRatioListDialog.RatioConfig.class);
                    if (datas != null && datas.size() > 0) {
                        AgentsRatioListDialog dialog = AgentsRatioListDialog.newInstance(datas);
                        dialog.setCallBack(new AgentsRatioListDialog.CallBack() {
                            @Override
                            public void OnRatio(AgentsRatioListDialog.RatioConfig config) {
                                // Options with no discount are ignored. Otherwise the label is
                                // updated at once with the same tenths formatting, and the raw
                                // fraction, e.g. "0.85", is posted through setFeeRatio.
                                if (config.getDiscount() != null) {
                                    DecimalFormat decimalFormat = new DecimalFormat("#.#");
                                    feeValueEditText.setText(decimalFormat.format(config.getDiscount().multiply(new BigDecimal("10")).setScale(1, RoundingMode.HALF_UP)) + " 折");
                                    setFeeRatio(config.getDiscount() + "");
                                }
                            }
                        });
                        dialog.show(getFragmentManager(), null);
                    }
                }
            }
        });
    }

    /**
     * Posts the chosen fraction for the user's org number. The label was already changed by the
     * caller; on failure or a rejected response only a toast reports the outcome.
     */
    private void setFeeRatio(String number) {
        request(RequestBuilder.post()
                .url("https://pay.wallet-app.example/service/liveUserRatio/updateLiveUserRatio")
                .useCookie("https://pay.wallet-app.example")
                .addParameter("orgId", user.getNumber())
                .addParameter("number", number), new QDZRequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
                ToastUtil.show("设置“收款码折扣”失败");
                feeValueEditText.setEnabled(true);
            }

            @Override
            public void onSuccess(net.bravivan.yilive.money.entity.Response result) {
                hideLoading();
                if (result.isSuccess()) {
                    ToastUtil.show("设置“收款码折扣”成功");
                } else {
                    ToastUtil.show(result.getMsg());
                }
            }
        });
    }

}
