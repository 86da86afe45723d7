/*
 * Drives a card-activation form bound to an existing view tree. The card code and password fields
 * are joined, and every edit that brings the joined length to 18 starts a lookup; the lookup
 * decides whether a name-and-SMS verification section appears. The add button then sends a
 * validate request, adding name, code and phone only for cards whose isValided is true, and
 * reports the outcome through SubListener. Callbacks share state through cardBagInfo (the latest
 * card), isLoading (blocks add taps), isSub (an add tap waiting on a lookup) and usedCardNo (the
 * card the last SMS was requested for).
 */
package net.bravivan.yilive.card;

import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.bravivan.library.base.BaseActivity;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.RegexUtils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.card.entity.CardShop;
import net.bravivan.yilive.dialog.CodeCertifyDialog;
import net.bravivan.yilive.utils.InputCheckUtil;
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.view.GetSMSCodeButton;

public class CardAddProxy implements View.OnClickListener {
    private EditText edtCardPsw;
    private EditText edtCardCode;
    private TextView tvError;
    private EditText edtName;
    private TextView tvLastName;
    private TextView tvPhoneNum;
    private EditText edtVerifyCode;
    private LinearLayout checkLayout;
    private TextView addBtn;
    private GetSMSCodeButton tvGetCodeBtn;
    private String usedCardNo;
    private CardShop cardBagInfo;
    private SubListener listener;
    private boolean isLoading;
    private BaseActivity baseActivity;

    /**
     * Views are bound before listener and baseActivity are assigned. This is fine because the
     * watchers and click handlers registered in init only run on later events.
     */
    private CardAddProxy(BaseActivity baseActivity, View contentView, SubListener listener) {
        init(contentView);
        this.listener = listener;
        this.baseActivity = baseActivity;
    }

    @NonNull
    public static CardAddProxy init(BaseActivity baseActivity, View contentView, SubListener listener) {
        return new CardAddProxy(baseActivity, contentView, listener);
    }

    /**
     * Every id must exist in contentView. Otherwise findViewById returns null and the listener
     * registration below throws.
     */
    private void init(View contentView) {
        //输入卡密布局
        edtCardCode = (EditText) contentView.findViewById(R.id.edt_card_code);
        edtCardPsw = (EditText) contentView.findViewById(R.id.edt_card_psw);
        tvError = (TextView) contentView.findViewById(R.id.tv_error);

        //验证
        edtName = (EditText) contentView.findViewById(R.id.edt_name);
        tvLastName = (TextView) contentView.findViewById(R.id.tv_last_name);
        tvPhoneNum = (TextView) contentView.findViewById(R.id.tv_phone_num);
        tvGetCodeBtn = (GetSMSCodeButton) contentView.findViewById(R.id.tv_get_code_btn);
        edtVerifyCode = (EditText) contentView.findViewById(R.id.edt_verify_code);
        checkLayout = (LinearLayout) contentView.findViewById(R.id.check_layout);
        addBtn = (TextView) contentView.findViewById(R.id.add_btn);
        addBtn.setOnClickListener(this);
        tvGetCodeBtn.setOnClickListener(this);

        // Both watchers call dealCard with the joined text, so editing either field re-checks the
        // whole card number.
        edtCardCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                dealCard(getCardNum());
            }
        });

        edtCardPsw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                dealCard(getCardNum());
            }
        });
    }

    /**
     * Each part is trimmed before joining. For example, a 14-character code and a 4-character
     * password give 18 characters, but the split is not checked, so 13 plus 5 also gives 18.
     */
    private String getCardNum() {
        return edtCardCode.getText().toString().trim() + edtCardPsw.getText().toString().trim();
    }

    /**
     * Exactly 18 characters starts a lookup. Any other length drops the previous card and clears
     * and hides the verification inputs, so a stale card can't be submitted after the number
     * changes.
     */
    private void dealCard(String cardNo) {
        if (cardNo.length() == 18) getCardInfo(cardNo);
        else {
            cardBagInfo = null;
            edtName.setText("");
            edtVerifyCode.setText("");
            tvError.setVisibility(View.INVISIBLE);
            checkLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_btn:

                //卡号+密码
                if (TextUtils.isEmpty(getCardNum()) || getCardNum().length() != 18) {
                    ToastUtil.show("卡密不正确，请核对14位卡号+4位激活密码！");
                    return;
                }

                // This blocks taps while a lookup or an activation is in flight.
                if (!isLoading) {

                    // A card with isValided needs a non-empty name and code before validate. Any
                    // other card goes straight to validate.
                    if (cardBagInfo != null) {
                        if (cardBagInfo.isValided()) {
                            //姓名
                            if (TextUtils.isEmpty(edtName.getText().toString().trim())) {
                                ToastUtil.show("姓名验证不正确！");
                                return;
                            }

                            //验证码
                            if (TextUtils.isEmpty(edtVerifyCode.getText().toString().trim())) {
                                ToastUtil.show("验证码不正确！");
                                return;
                            }
                        }
                        validate();
                    } else {
                        // This repeats the lookup for the same number. If the result needs
                        // verification, the section becomes visible and the user must fill it in
                        // and tap again.
                        isSub = true;
                        getCardInfo(getCardNum());
                    }
                }
                break;

            case R.id.tv_get_code_btn:
                // The code button does nothing until a lookup has produced cardBagInfo. When
                // InputCheckUtil.isEmpty reports the image code empty, no SMS is requested.
                if (cardBagInfo != null) {
                    CodeCertifyDialog dialog = CodeCertifyDialog.CodeCertifyInstance(cardBagInfo.getPhone());
                    dialog.setResultCode(new CodeCertifyDialog.GetResultCode() {
                        @Override
                        public void resultCode(String code) {
                            if (InputCheckUtil.isEmpty(code, "输入图片验证码为空"))
                                return;
                            sendSmsCode(cardBagInfo.getPhone(), code);
                        }
                    });
                    dialog.show(baseActivity.getSupportFragmentManager(), null);
                }
                break;
        }
    }

    /**
     * Set by an add-button tap without card info. Cleared when the next lookup completes; only a
     * card without isValided then goes on to validate.
     */
    private boolean isSub;

    /**
     * Looks up the card by its joined number. onStart hides any old error and raises isLoading,
     * and both outcomes lower it again.
     */
    private void getCardInfo(String cardNo) {

        RequestBuilder builder = RequestBuilder.post().url("https://api.cardmall.example/shopIngCard/getShopIngCard")
                .addParameter("cardNo", cardNo);

        baseActivity.request(builder, new RequestListener() {

            @Override
            public void onStart() {
                tvError.setVisibility(View.INVISIBLE);
                isLoading = true;
            }

            @Override
            public void onFail(Throwable e) {
                // A failed lookup disables the add button. Only a later lookup that returns a card
                // turns it back on, because shorter input never re-enables it.
                isLoading = false;
                isSub = false;
                addBtn.setEnabled(false);
                checkLayout.setVisibility(View.GONE);
                ToastUtil.show(e.getMessage());
            }

            @Override
            public void onSuccess(Response response) {
                isLoading = false;
                // isSub is copied and cleared before any branch, so every outcome resets it, and
                // the local copy decides whether to auto-validate.
                final boolean sub = isSub;
                isSub = false;
                if (response.isSuccess()) {
                    // A null conversion shows a toast, leaves the add button as it was and keeps
                    // cardBagInfo null, so the next add tap looks up again.
                    cardBagInfo = response.convertDataToObject(CardShop.class);
                    if (cardBagInfo != null) {
                        addBtn.setEnabled(true);
                        if (cardBagInfo.isValided()) {
                            checkLayout.setVisibility(View.VISIBLE);
                            // When the current number differs from the one the last SMS was sent
                            // for, and the button text is not the default "发送验证码", disableIn is
                            // called with 0, whereas a successful SMS send uses 60.
                            if (!getCardNum().equals(usedCardNo) && !tvGetCodeBtn.getText().toString().trim().equals("发送验证码"))
                                tvGetCodeBtn.disableIn(0);
                            tvLastName.setText(cardBagInfo.getRealName());
                            tvPhoneNum.setText(RegexUtils.getFriendPhone(cardBagInfo.getPhone()));
                        } else if (sub) {
                            isSub = false;
                            validate();
                        }
                    } else {
                        ToastUtil.show("卡密不正确，请核对18位密码再尝试！");
                    }
                } else {
                    // A lookup the server rejects shows its message in tvError, hides verification
                    // and disables the add button.
                    checkLayout.setVisibility(View.GONE);
                    tvError.setVisibility(View.VISIBLE);
                    tvError.setText(response.getMessage());
                    addBtn.setEnabled(false);
                }
            }
        });
    }

    /**
     * 验证
     */
    private void validate() {
        // Callers only reach this with a non-null cardBagInfo. The realName sent is the stored
        // name shown in tvLastName followed by the typed text: stored "Li" plus typed "Ming" sends
        // "LiMing".
        RequestBuilder builder = RequestBuilder.post().url("https://api.cardmall.example/shopIngCard/validShopIngCard");
        builder.addParameter("cardNo", getCardNum());
        if (cardBagInfo.isValided()) {
            builder.addParameter("realName", cardBagInfo.getRealName() + edtName.getText().toString().trim());
            builder.addParameter("code", edtVerifyCode.getText().toString().trim());
            builder.addParameter("phone", cardBagInfo.getPhone());
        }
        // isLoading is raised here rather than in onStart, so add taps are blocked from the moment
        // validate is called.
        isLoading = true;
        baseActivity.request(builder, new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFail(Throwable e) {
                isLoading = false;
                if (listener != null)
                    listener.fail();
                ToastUtil.show(e.getMessage());
            }

            @Override
            public void onSuccess(Response response) {
                isLoading = false;
                if (response.isSuccess()) {
                    // On success, cardBagInfo is replaced by the returned card, which goes to the
                    // listener. CardAddFragment then closes its activity.
                    cardBagInfo = response.convertDataToObject(CardShop.class);
                    ToastUtil.show("购物卡激活成功");
                    if (listener != null)
                        listener.success(cardBagInfo);
                } else {
                    if (listener != null)
                        listener.fail();
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    /**
     * 发送验证码
     *
     * @param phone 手机号
     * @param code  图片验证码
     */
    private void sendSmsCode(String phone, String code) {
        // onStart records the current card number in usedCardNo, which later lookups compare
        // against. A success starts disableIn(60), and a failure only shows a toast.
        RequestBuilder builder = RequestBuilder.post().url("https://api.cardmall.example/user/sendMsgCode")
                .addParameter("phone", phone).addParameter("code", code);
        baseActivity.request(builder, new RequestListener() {
            @Override
            public void onStart() {
                usedCardNo = getCardNum();
            }

            @Override
            public void onFail(Throwable e) {
                ToastUtil.show(e.getMessage());
            }

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    tvGetCodeBtn.disableIn(60);
                } else
                    ToastUtil.show(response.getMessage());
            }
        });
    }

    /**
     * Only validate calls these methods. fail covers both network and server rejection, and lookup
     * failures never reach the listener.
     */
    public interface SubListener {
        void success(CardShop info);

        void fail();
    }
}
