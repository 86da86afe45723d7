/*
 * Moves money from the red packet balance into the settle account. onCreate takes a snapshot of
 * the red balance from WalletUser and wires the confirm button. onViewCreated fetches the settle
 * rule, which sets the minimum amount and shows the rule text. checkInput validates the typed
 * amount against that minimum and the snapshot, then asks for a password through PasswordDialog.
 * settle posts the amount, password and type, and finishes the activity when the reply is "ok".
 * The amount, minimum and balance are fields that these steps share.
 */
package net.bravivan.yilive.live.red;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.money.entity.QDZRequestListener;
import net.bravivan.yilive.money.entity.Response;
import net.bravivan.yilive.money.entity.WalletUser;
import net.bravivan.yilive.pay.PasswordDialog;
import net.bravivan.yilive.utils.ToastUtil;

/**
 * 红包结算
 */
public class RedSettleFragment extends BaseNotifyFragment {

    /**
     * A static entry point, so callers need only a Context to open this screen.
     */
    public static void settle(Context context) {
        JumpUtil.jump(context, RedSettleFragment.class.getName(), "红包余额结算");
    }

    private EditText editText;
    private double accountAmount;           // 账户余额
    /**
     * Written by checkInput and read later by settle when the password arrives, so settle sends
     * the last validated amount.
     */
    private double amount;                  // 本次申请结算金额
    /**
     * Stays 0 until the rule request succeeds. Until then, any amount of zero or more passes the
     * minimum check.
     */
    private double minAmount;               // 结算的最小金额

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once, at creation. A later change in the balance does not reach the check in
        // checkInput.
        accountAmount = WalletUser.getBalance().getRedPrice();
        setContentView(R.layout.fragment_red_settlement);
        editText = (EditText) findView(R.id.red_settle_amount);
        findView(R.id.red_settle_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkInput();
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The rule is requested once the view exists, because its success path writes into
        // red_settle_rule.
        getSettleRule();
    }

    /**
     * 获取规则
     */
    private void getSettleRule() {
        request(RequestBuilder.get().url("https://pay.service.example/api/configurationSet/findLiveAccountSettleRatio"), new QDZRequestListener() {

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable throwable) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                RedSettleRule rule;
                if(response.isSuccess()){
                    rule = response.convert(RedSettleRule.class);
                    // extendFieldOne serves as the minimum per settlement, and number is shown as
                    // the fee rate with a percent sign appended. For example, a number of 5 prints
                    // as 5%.
                    minAmount = rule.getExtendFieldOne();
                    TextView tv = (TextView) findView(R.id.red_settle_rule);
                    tv.setText(String.format("结算单笔最小额%s元，结算费率%s；\n红包结算即时结算到现金账户，可提现；",
                            Utils.getMoneyString(rule.getExtendFieldOne()), rule.getNumber() + "%"));
                }else{
                    // A failed reply shows the server message, and minAmount keeps its previous
                    // value.
                    ToastUtil.show(response.getMsg());
                }
            }
        });
    }

    private void checkInput() {
        if (editText.length() == 0) {
            ToastUtil.show("请输入结算金额");
            return;
        }

        try {
            amount = Double.parseDouble(editText.getText().toString());
            // The minimum is checked first, then the balance. With a minimum of 10 and a balance
            // of 50, 5 gets the minimum message, 60 gets 余额不足, and 20 opens the password dialog.
            if(amount < minAmount) {
                ToastUtil.show("结算单笔最小额" + Utils.getMoneyString(minAmount) + "元");
                return;
            }
            if (amount > accountAmount) {
                ToastUtil.show("余额不足！");
                return;
            }

            // Settling waits for the password. settle runs only when onFinishInput is called, and
            // it uses the amount field as it stands at that moment.
            PasswordDialog.inputPassword(getFragmentManager(), new PasswordDialog.Callback() {
                @Override
                public void onFinishInput(String password) {
                    settle(password);
                }
            });
        } catch (NumberFormatException e) {
            // Text that does not parse is logged and a message is shown. No request is sent.
            e.printStackTrace();
            ToastUtil.show("请输入正确的结算金额");
        } catch (Exception e) {
            // Other failures are only logged, and no message is shown.
            e.printStackTrace();
        }
    }

    private void settle(String password) {

        // The amount is sent as Utils.getMoneyString text, the same format used on screen,
        // together with the pay service cookie and a fixed type of 1.
        RequestBuilder builder = RequestBuilder.post()
                .useCookie("https://pay.service.example")
                .url("https://pay.service.example/service/account/updateRedAccountToSettleAccount")
                .addParameter("amount", Utils.getMoneyString(amount))
                .addParameter("pwd", password)
                .addParameter("type", "1");
        request(builder, new QDZRequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable throwable) {
                hideLoading();
                ToastUtil.show("发生未知错误，请重试！");
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    String result = response.convert(String.class);
                    // Only the literal reply "ok" shows success and closes the screen. A
                    // successful response with any other body shows nothing and leaves the screen
                    // open.
                    if ("ok".equals(result)) {
                        ToastUtil.show("结算成功");
                        getActivity().finish();
                    }
                } else {
                    ToastUtil.show(response.getMsg());
                    return;
                }
            }
        });
    }

    /**
     * Filled by response.convert. Only extendFieldOne and number have getters, and those two are
     * all this screen reads.
     */
    public static class RedSettleRule {
        private String addTime;
        private String code;
        private double extendFieldOne;
        private String extendFieldTwo;
        private String id;
        private String name;
        private int number;

        public double getExtendFieldOne() {
            return extendFieldOne;
        }

        public int getNumber() {
            return number;
        }
    }
}
