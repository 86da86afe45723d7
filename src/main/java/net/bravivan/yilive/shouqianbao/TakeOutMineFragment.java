/*
 * Transfers money out of the QR-code account to the user's own account, protected by a payment
 * password. Each edit of the amount field runs checkInput, which cleans the text and enables the
 * confirm button only for a positive amount within the wallet's QR-code balance. Confirm opens a
 * password dialog, and its callback passes the current field texts to takeOut. On a successful
 * reply the activity finishes with result code 21, the value TakeOutFragment also passes on when
 * it closes its flow.
 */
package net.bravivan.yilive.shouqianbao;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.utils.Utils;
import net.bravivan.library.view.FormEditsView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.money.entity.QDZRequestListener;
import net.bravivan.yilive.money.entity.Response;
import net.bravivan.yilive.money.entity.WalletUser;
import net.bravivan.yilive.pay.PasswordDialog;
import net.bravivan.yilive.utils.ToastUtil;

/**
 * 提现给自己Fragment
 */
public class TakeOutMineFragment extends BaseNotifyFragment implements TextWatcher, View.OnClickListener {

    private EditText moneyEditText;
    private EditText descEditText;
    private TextView confirmBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_money_take_out_mine);
        findViews();
    }


    @Override
    protected void findViews() {

        FormEditsView takeOutMoneyEditView = (FormEditsView) findViewById(R.id.take_out_mine_money);
        FormEditsView takeOutDescEditView = (FormEditsView) findViewById(R.id.take_out_mine_desc);

        // The hint shows the QR-code balance as read at creation time. The same getter is read
        // again on every edit for the upper limit.
        moneyEditText = takeOutMoneyEditView.getValueEditText();
        moneyEditText.setInputType(EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_FLAG_DECIMAL);
        descEditText = takeOutDescEditView.getValueEditText();

        moneyEditText.setHint("可转金额" + Utils.getMoneyString(WalletUser.getBalance().getQrCodePrice()) + "元");
        confirmBtn = (TextView) findViewById(R.id.take_out_mine_confirm);
        registerViews();
    }

    @Override
    protected void registerViews() {
        moneyEditText.addTextChangedListener(this);
        confirmBtn.setOnClickListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        checkInput(s);
    }

    /**
     * Each correction that rewrites the text triggers this watcher again, so the early returns
     * leave the final check to the re-entrant call on the corrected text.
     */
    private void checkInput(Editable s) {
        String tempStr = s.toString();
        // A leading dot clears the field completely.
        if (tempStr.startsWith(".")) {
            moneyEditText.setText("");
            return;
        }
        // Example: "007" becomes "0", and the cursor moves to the end so typing continues after
        // it.
        if (tempStr.startsWith("00")) {
            moneyEditText.setText("0");
            int length = moneyEditText.getText().length();
            moneyEditText.setSelection(length);
            return;
        }
        // Text such as "12." is left in place but cannot be confirmed until a digit follows.
        if (tempStr.endsWith(".")) {//以.为结尾的输入无效
            confirmBtn.setEnabled(false);
            return;
        } else {//处理.后面的数字
            int posDot = tempStr.indexOf(".");
            if (posDot > 0) {
                int originLength = tempStr.length();
                // Example: "12.345" has posDot 2 and length 6, so 6-2-1 = 3 > 2, and the character
                // at index 5 is deleted, leaving "12.34". Only one character is removed per pass.
                if (originLength - posDot - 1 > 2) {
                    s.delete(posDot + 3, posDot + 4);
                }
            }
        }
        // Reads the field again instead of tempStr, because the delete above may have changed the
        // text.
        String moneyTakeOutStr = moneyEditText.getText().toString();
        if (TextUtils.isEmpty(moneyTakeOutStr)) {
            confirmBtn.setEnabled(false);
            return;
        } else {
            try {
                double moneyTakeOutDob = Double.parseDouble(moneyTakeOutStr);
                double amount = WalletUser.getBalance().getQrCodePrice();
                // Example: with a balance of 50, the text "50" enables the button and "50.01"
                // disables it. Zero is never accepted.
                confirmBtn.setEnabled(moneyTakeOutDob > 0 && moneyTakeOutDob <= amount);
                return;
            } catch (NumberFormatException e) {
                confirmBtn.setEnabled(false);
            }
        }
    }

    /**
     * 转账接口
     *
     * @param amount      提现金额
     * @param payPwd      支付密码
     * @param outAmountName 打款类型
     * @param toOrgId     转入账户ID
     * @param desc        转账说明
     */
    private void takeOut(String amount, String payPwd, String outAmountName, String toOrgId, String desc) {
        // Parameters are sent exactly as the strings given. The amount is the raw field text and
        // is not reformatted.
        String url = "https://pay.wallet.example/service/live/user/transferAccountService";
        request(RequestBuilder.post()
                .url(url)
                .useCookie("https://pay.wallet.example")
                .addParameter("amount", amount)
                .addParameter("payPwd", payPwd)
                .addParameter("outAmountName", outAmountName)
                .addParameter("toOrgId", toOrgId)
                .addParameter("desc", desc), new QDZRequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
                ToastUtil.show("转账失败");
            }

            @Override
            public void onSuccess(Response result) {
                hideLoading();
                if (result.isSuccess()) {
                    // A successful response is expected to carry a JSON body with a state string.
                    // An "error" state shows the server message and keeps the screen open.
                    String state = result.getDatabody().getAsJsonObject().get("state").getAsString();
                    if ("error".equals(state)) {
                        String message = result.getDatabody().getAsJsonObject().get("message").getAsString();
                        ToastUtil.show(message);
                    } else {
                        ToastUtil.show("转账成功");
                        // Result 21 lets the caller close its own flow as well.
                        getActivity().setResult(21);
                        getActivity().finish();
                    }
                } else {
                    ToastUtil.show(result.getMsg());
                }
                return;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only confirmBtn is registered with this listener, so every click opens the password
        // dialog.
        PasswordDialog.inputPassword(getFragmentManager(), new PasswordDialog.Callback() {
            @Override
            public void onFinishInput(String pwd) {
                String moneyTakeOutStr = moneyEditText.getText().toString();
                String descTakeOutStr = descEditText.getText().toString();

                // The field texts are read when the password is entered, not when the button was
                // clicked. outAmountName is "2" and toOrgId is empty.
                takeOut(moneyTakeOutStr, pwd, "2", "", descTakeOutStr);
            }
        });
    }
}
