/*
 * Lets the user enter a balance withdrawal amount and pick one of two settlement-day options, then
 * hands off to the card-selection screen. onViewCreated adds a history button and fetches the day
 * configuration, and until that arrives takeOutDayProperty is null and checkInput leaves the
 * submit button unchanged. Each amount edit or radio change reruns checkInput, which enables
 * submit only when the amount is at least 100 and, with any fee added, fits within the available
 * balance. commit passes amount, account type and days to TakeOutCardFragment with request code
 * 18, and a result of 21 closes this screen too.
 */
package net.bravivan.yilive.money;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.money.entity.QDZRequestListener;
import net.bravivan.yilive.money.entity.Response;
import net.bravivan.yilive.money.entity.WalletUser;
import net.bravivan.yilive.view.NumberEditText;

/**
 * 余额提现
 */
public class TakeOutFragment extends BaseNotifyFragment implements View.OnClickListener {

    private TextView infoTextView;
    /**
     * Second day option. checkInput charges no fee when it is checked.
     */
    private RadioButton takeOutDay2;
    /**
     * First day option. It is checked once the configuration loads, and its fee rate comes from
     * the configuration's number field.
     */
    private RadioButton takeOutDay1;
    private NumberEditText amountEditView;
    private TextView submitBtn;
    /**
     * Day configuration from the server. It is null until getTakeOutDays succeeds, and checkInput
     * and commit both read it.
     */
    private TakeOutDayProperty takeOutDayProperty;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init looks up its views.
        setContentView(R.layout.fragment_money_take_out);
        init();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ContainerActivity containerActivity = getContainerActivity();
        if (containerActivity != null) {
            containerActivity.addTextButton("提现记录", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the history with the 直播提现 filter preselected.
                    TakeOutHistoryFragment.jump(getActivity(), "直播提现");
                }
            });
        }
        getTakeOutDays();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 18 is the request code commit uses, and 21 is the result TakeOutCardFragment sets after
        // a successful withdrawal, so both screens close together.
        if (requestCode == 18 && resultCode == 21) {
            getActivity().setResult(resultCode);
            getActivity().finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.take_out_commit:
                commit();
                break;
        }
    }

    private void init() {
        amountEditView = (NumberEditText) findViewById(R.id.take_out_amount);
        // The hint shows amount minus subAmount from the wallet balance. For example, amount 500
        // and subAmount 120 give 380. checkInput compares against the same value.
        amountEditView.setHint("可提现金额" + Utils.getMoneyString(WalletUser.getBalance().getAmount() - WalletUser.getBalance().getSubAmount()) + "元");
        infoTextView = (TextView) findViewById(R.id.take_out_info);
        amountEditView.setTextWatcher(new TextWatcher() {
            @Override

            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                checkInput();
            }
        });
        takeOutDay1 = (RadioButton) findView(R.id.take_out_day_1);
        takeOutDay2 = (RadioButton) findView(R.id.take_out_day_2);
        // One listener serves both radio buttons, so switching the day option rechecks the fee
        // against the balance.
        CompoundButton.OnCheckedChangeListener dayListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkInput();
            }
        };
        takeOutDay1.setOnCheckedChangeListener(dayListener);
        takeOutDay2.setOnCheckedChangeListener(dayListener);
        submitBtn = (TextView) findView(R.id.take_out_commit);
        submitBtn.setOnClickListener(this);
    }

    private void checkInput() {
        // Without the configuration the fee rate is unknown, so the button keeps its current
        // state.
        if (takeOutDayProperty == null) {
            return;
        }
        try {
            // Any exception in this block, such as one from reading the number, disables submit in
            // the catch below.
            double amount = amountEditView.getNumber();
            boolean canTakeOut = true;
            double minAmount = 100;
            if (amount < minAmount) {
                canTakeOut = false;
            } else {
                // The first option adds number percent on top of the amount and the second adds
                // none. With number 0.5 and 1000 entered, the first option needs 1005 available
                // and the second needs 1000.
                double rate = takeOutDay2.isChecked() ? 0 : takeOutDayProperty.number / 100.0;
                if (amount * (1 + rate) > WalletUser.getBalance().getAmount() - WalletUser.getBalance().getSubAmount()) {
                    canTakeOut = false;
                }
            }
            submitBtn.setEnabled(canTakeOut);
        } catch (Exception e) {
            e.printStackTrace();
            submitBtn.setEnabled(false);
        }
    }

    /**
     * The amount is passed as the formatted money string, which TakeOutCardFragment posts and
     * signs unchanged. days is the day count of whichever option is checked.
     */
    private void commit() {
        Bundle bundle = new Bundle();
        bundle.putString("amount", Utils.getMoneyString(amountEditView.getNumber()));
        bundle.putString("accountType", "现金账户");
        bundle.putInt("days", takeOutDay2.isChecked() ? takeOutDayProperty.extendFieldTwo : takeOutDayProperty.extendFieldOne);
        JumpUtil.jumpForResult(this, TakeOutCardFragment.class.getName(), "余额提现", bundle, 18);
    }

    private void getTakeOutDays() {
        request(RequestBuilder.get()
                .url("https://pay.wallet.example/api/configurationSet/findNumOfDays"), new QDZRequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable throwable) {
                hideLoading();
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(Response data) {
                hideLoading();
                if (data.isSuccess()) {
                    takeOutDayProperty = data.convert(TakeOutDayProperty.class);
                    takeOutDay1.setText(String.format("T+%s日", takeOutDayProperty.extendFieldOne));
                    // If this changes the checked state, the shared listener reruns checkInput now
                    // that the configuration is set.
                    takeOutDay1.setChecked(true);
                    takeOutDay2.setText(String.format("T+%s日", takeOutDayProperty.extendFieldTwo));
                    // The stated minimum matches the 100 threshold used in checkInput.
                    infoTextView.setText("单笔提现最小额100元。");
                }
            }
        });
    }

    /**
     * Target of Response.convert for the day configuration. The shown code reads only number, the
     * fee percent of the first option, and extendFieldOne and extendFieldTwo, the day counts of
     * the two options.
     */
    private static class TakeOutDayProperty {

        private String id;
        private String name;
        private String code;
        private double number;
        private int extendFieldOne;
        private int extendFieldTwo;
        private String addTime;
    }

}
