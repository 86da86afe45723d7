/*
 * Runs the withdrawal screen for the QR-code collection account. Once the view exists, it posts a
 * request for the withdrawable figures and keeps the result in amount. Until that reply arrives,
 * both input checking and submitting do nothing. Each edit recomputes the fee preview from the
 * shared amount state. Submitting runs limit checks and may show a confirmation dialog before
 * commit opens TakeOutCardFragment with request code 18. Result code 21 coming back under that
 * request closes this screen as well.
 */
package net.bravivan.yilive.shouqianbao;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import java.math.BigDecimal;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.money.TakeOutCardFragment;
import net.bravivan.yilive.money.entity.QDZRequestListener;
import net.bravivan.yilive.money.entity.Response;
import net.bravivan.yilive.money.entity.WalletUser;
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.view.NumberEditText;

/***
 * 提现页面
 */
public class TakeOutFragment extends BaseNotifyFragment implements View.OnClickListener {

    /**
     * Holds the server reply as converted by Response.convert in getAvailableAmount. Fields are
     * read directly as BigDecimal and turned into doubles wherever the screen does arithmetic.
     */
    private static class Amount {
        private BigDecimal withdrawalsAmount; //可用余额
        private BigDecimal surplusQuotaAmount; //本月剩余免费额度
        /**
         * Used as a fixed fee. commitCheck compares it against the balance left after withdrawing.
         */
        private BigDecimal freeAmount; //手续费
        private BigDecimal amountAccount;
        /**
         * A percentage, so the fee formulas divide by 100.
         */
        private BigDecimal freeRatio; //手续费率
        private String state;
        private String message;
    }

    private NumberEditText amountEditView;
    private TextView feeTextView;
    private TextView infoTextView;
    private TextView submitBtn;
    /**
     * Stays null until the first successful reply. checkInput and commitCheck both return silently
     * while it is null.
     */
    private Amount amount;

    private TextView quotaAmountTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_money_take_out_qrcode);
        init();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The text button is added only when the host is a ContainerActivity. It opens the
        // withdrawal history filtered by the same account label that this screen sends.
        ContainerActivity activity = getContainerActivity();
        if (activity != null) {
            activity.addTextButton("提现记录", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    net.bravivan.yilive.money.TakeOutHistoryFragment.jump(getActivity(), "收款码提现");
                }
            });
        }
        // Fetched here rather than in onCreate, so the title button and the views exist before the
        // reply fills them.
        getAvailableAmount();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 18 matters, which is the code commit passes to jumpForResult. Result
        // 21 is passed up to this activity's caller before finishing, so the whole flow closes
        // together.
        switch (requestCode) {
            case 18:
                switch (resultCode) {
                    case 21:
                        getActivity().setResult(resultCode);
                        getActivity().finish();
                        return;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.take_out_commit:
                commitCheck();
                break;
        }
    }

    /**
     * Must run after setContentView in onCreate, because every lookup here reads the inflated
     * layout.
     */
    private void init() {
        amountEditView = (NumberEditText) findViewById(R.id.take_out_amount);
        feeTextView = (TextView) findViewById(R.id.take_out_amount_fee);
        infoTextView = (TextView) findViewById(R.id.take_out_info);
        amountEditView.setTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkInput();
            }
        });
        submitBtn = (TextView) findView(R.id.take_out_commit);
        submitBtn.setOnClickListener(this);
        quotaAmountTextView = (TextView) findView(R.id.quotaAmount);
    }

    /**
     * Called after every edit. With an empty or zero input, it restores the balance hint and the
     * fixed fee. Otherwise it previews a percentage fee on the part above the free monthly quota.
     */
    private void checkInput() {
        if (amount != null) {
            double inputAmount = amountEditView.getNumber();
            double surplusQuotaAmount = amount.surplusQuotaAmount.doubleValue();
            if (inputAmount == 0) {
                amountEditView.setHint("账户余额" + Utils.getMoneyString(amount.withdrawalsAmount.doubleValue()) + "元");
                feeTextView.setText("费率" + Utils.getMoneyString(amount.freeAmount.doubleValue()) + "元");
            } else {
                // Example: input 500, remaining quota 200, ratio 0.6 gives (500-200)*0.6/100 =
                // 1.8. An input below the quota gives a negative value.
                double inputFreeAmount = ((inputAmount - surplusQuotaAmount) * amount.freeRatio.floatValue()) / 100;
                // Negative results and tiny results up to 0.01 are both shown as a zero fee.
                if (inputFreeAmount <= 0.01) {
                    feeTextView.setText("费率0.00元");
                } else {
                    feeTextView.setText("费率" + Utils.getMoneyString(inputFreeAmount) + "元");
                }
            }
        }
    }

    /**
     * Checks run in a fixed order, and the first failing one shows its toast and stops. They are:
     * over the balance, under 100, the wallet's QR-code balance under 100, and then the available
     * balance under 100.
     */
    private void commitCheck() {
        if (amount != null) {
            double inputAmount = amountEditView.getNumber();
            double maxAmount = amount.withdrawalsAmount.doubleValue();
            if (inputAmount > maxAmount) {
                ToastUtil.show("提现金额超限");
            } else if (inputAmount < 100) {
                ToastUtil.show("最小提现金额100元");
            } else if (WalletUser.getBalance().getQrCodePrice() < 100) {
                ToastUtil.show("账户金额不足");
            } else if (maxAmount < 100) {
                ToastUtil.show("最小提现金额100元，提现费率:" + amount.freeRatio.floatValue() + "%；");
            } else {
                double freeAmount = amount.freeAmount.doubleValue();
                double surplusQuotaAmount = amount.surplusQuotaAmount.doubleValue();
                // Example: balance 1000, input 999, fixed fee 2. The 1 left over is below 2, so
                // the dialog offers the balance minus the computed percentage fee instead.
                if (maxAmount - inputAmount < freeAmount) {
                    double inputFreeAmount = ((inputAmount - surplusQuotaAmount) * amount.freeRatio.floatValue()) / 100;
                    TwoButtonDialog dialog = TwoButtonDialog.newInstance("剩余金额不足以支付手续费" + Utils.getRMBMoneyString(inputFreeAmount) + "，当前可提现最大金额" + Utils.getRMBMoneyString(maxAmount - inputFreeAmount) + "，是否全部提现？", "取消", "全部提现");
                    // Only the negative-button callback acts. It commits the reduced amount and
                    // writes it back into the input with the cursor at the end.
                    dialog.setOperator(new TwoButtonDialog.Operator() {
                        @Override
                        public void clickPositiveButton() {

                        }

                        @Override
                        public void clickNegativeButton() {
                            commit(maxAmount - inputFreeAmount);
                            amountEditView.setText(Utils.getMoneyString(maxAmount - inputFreeAmount));
                            amountEditView.setSelection(amountEditView.length());
                        }
                    });
                    dialog.show(getFragmentManager(), null);
                } else {
                    commit(inputAmount);
                }
            }
        }
    }

    /**
     * The amount goes out as a formatted string together with the account label and days = 1. Code
     * 18 here must match the case in onActivityResult.
     */
    private void commit(double amount) {
        Bundle bundle = new Bundle();
        bundle.putString("amount", Utils.getMoneyString(amount));
        bundle.putString("accountType", "收款码账户");
        bundle.putInt("days", 1);
        JumpUtil.jumpForResult(this, TakeOutCardFragment.class.getName(), "收款码提现", bundle, 18);
    }

    private void getAvailableAmount() {
        // Sends dayOfNumber 1 and the same account label that commit uses. Loading is shown on
        // start and hidden on both failure and success.
        request(RequestBuilder.post()
                .url("https://pay.wallet.example/user/account/findYouCanWithdrawCashAmount")
                .useCookie("https://pay.wallet.example")
                .addParameter("dayOfNumber", "1")
                .addParameter("accountType", "收款码账户"), new QDZRequestListener() {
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
                    amount = result.convert(Amount.class);
                    // An "error" state only shows its message. The views below are still filled
                    // from the same object.
                    if ("error".equalsIgnoreCase(amount.state)) {
                        ToastUtil.show(amount.message);
                    }
                    quotaAmountTextView.setText("本月剩余免费提现额：" + Utils.getMoneyString(amount.surplusQuotaAmount.doubleValue()) + "元");
                    amountEditView.setHint("账户余额" + Utils.getMoneyString(amount.withdrawalsAmount.doubleValue()) + "元");
                    feeTextView.setText("费率" + Utils.getMoneyString(amount.freeAmount.doubleValue()) + "元");
                    infoTextView.setText("提现手续费" + amount.freeRatio.floatValue() + "%。");
                } else {
                    ToastUtil.show(result.getMsg());
                }
            }
        });
    }
}
