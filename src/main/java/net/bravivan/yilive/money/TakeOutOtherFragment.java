/*
 * Transfers money from the wallet to another user, who is found by mobile number. Typing a mobile
 * number into the account field asks the server for matching users and lists their names. Tapping
 * a name fills the field and stores that user's orgId and verification flag, which the transfer
 * needs. The money watcher and the name tap both decide whether the confirm button is enabled, by
 * checking the amount against a balance chosen by the takeOutOther argument. Confirming shows a
 * warning first if the user is unverified, then asks for the payment password and posts the
 * transfer.
 */
package net.bravivan.yilive.money;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.utils.RegexUtils;
import net.bravivan.library.utils.Utils;
import net.bravivan.library.view.FormEditsView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.money.entity.QDZRequestListener;
import net.bravivan.yilive.money.entity.Response;
import net.bravivan.yilive.money.entity.TakeOutUserInfo;
import net.bravivan.yilive.money.entity.WalletUser;
import net.bravivan.yilive.pay.PasswordDialog;
import net.bravivan.yilive.utils.ToastUtil;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

public class TakeOutOtherFragment extends BaseNotifyFragment implements View.OnClickListener {

    /**
     * A value of 1 means the transfer draws on the wallet amount minus subAmount and is sent as
     * outAmountName "1". Any other value, including the default 0 when the argument is absent,
     * draws on qrCodePrice and is sent as "2".
     */
    private int takeOutOther;
    /**
     * The recipient's orgId from the last tapped list entry. It is reset to null whenever the
     * account text changes, and the money check keeps confirm disabled while it is empty.
     */
    private String toOrgId;
    /**
     * Verification flag of the tapped recipient. When it is false, checkTakeOut shows a warning
     * dialog before the password prompt.
     */
    private boolean isValidation;

    private EditText moneyEditText;
    private EditText accountEditText;
    private EditText descEditText;
    private TextView confirmBtn;

    private RecyclerView nickNameRecyclerView;
    private RecyclerView.Adapter nickNameAdapter;
    /**
     * getTakeOutUserInfo replaces this list with a new one. The adapter reads the field on every
     * call rather than keeping its own copy, so it sees the new list after notifyDataSetChanged.
     */
    private List<TakeOutUserInfo> userInfoList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_money_take_out_other);
        init();
        findViews();
    }

    private void init() {
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("takeOutOther")) {
            takeOutOther = bundle.getInt("takeOutOther");
        }
        initAdapter();
    }

    private void initAdapter() {
        userInfoList = new ArrayList<>();
        // Each row's click goes to this fragment's onClick, and the row position is stored as its
        // tag so onClick can find the entry in userInfoList.
        nickNameAdapter = new EasyAdapter(getContext()) {
            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                holder.getTextView(R.id.take_out_nickname).setText(userInfoList.get(position).getName());
                holder.itemView.setOnClickListener(TakeOutOtherFragment.this);
                holder.itemView.setTag(position);
            }

            @Override
            public int getItemCount() {
                return userInfoList.size();
            }

            @Override
            public int getItemLayout(int position) {
                return position;
            }

            @Override
            public int getItemViewType(int position) {
                return R.layout.item_take_out_nickname;
            }
        };
    }

    @Override
    protected void findViews() {
        FormEditsView moneyFormView = (FormEditsView) findViewById(R.id.take_out_other_money);
        FormEditsView accountFormView = (FormEditsView) findViewById(R.id.take_out_other_account);
        FormEditsView descFormView = (FormEditsView) findViewById(R.id.take_out_other_desc);
        moneyEditText = moneyFormView.getValueEditText();
        // The input type allows digits and a decimal point. The format rules themselves, such as a
        // leading dot or at most two decimals, are enforced by checkMoneyTakeOutInput.
        moneyEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        if (takeOutOther == 1) {
            // For example, an amount of 100.0 and a subAmount of 20.0 give a hint showing 80.0
            // formatted by getMoneyString.
            moneyEditText.setHint("可转金额" + Utils.getMoneyString((WalletUser.getBalance().getAmount() - WalletUser.getBalance().getSubAmount())) + "元");
        } else {
            moneyEditText.setHint("可转金额" + Utils.getMoneyString(WalletUser.getBalance().getQrCodePrice()) + "元");
        }
        accountEditText = accountFormView.getValueEditText();
        accountEditText.setInputType(InputType.TYPE_CLASS_PHONE);
        descEditText = descFormView.getValueEditText();

        nickNameRecyclerView = (RecyclerView) findViewById(R.id.nickname_recyclerView);
        nickNameRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        nickNameRecyclerView.setAdapter(nickNameAdapter);

        confirmBtn = (TextView) findViewById(R.id.take_out_other_confirm);

        // Runs last because the listeners need the edit texts and the confirm button set above.
        registerViews();
    }

    @Override
    protected void registerViews() {
        moneyEditText.addTextChangedListener(moneyTextWatcher);
        accountEditText.addTextChangedListener(accountTextWatcher);
        confirmBtn.setOnClickListener(this);
    }

    private void checkTakeOut() {
        if (isValidation) {
            takeOutOther();
        } else {
            // The dialog's negative callback continues to the password prompt; the positive
            // callback does nothing, so the dialog just closes.
            TwoButtonDialog twoButtonDialog = TwoButtonDialog
                    .newInstance("该账户未实名认证，为了保障您的资金安全，请谨慎操作!", "取消", "继续前往");
            twoButtonDialog.setOperator(new TwoButtonDialog.Operator() {
                @Override
                public void clickPositiveButton() {

                }

                @Override
                public void clickNegativeButton() {
                    takeOutOther();
                }
            });
            twoButtonDialog.show(getFragmentManager(), null);
        }
    }

    private void takeOutOther() {
        PasswordDialog.inputPassword(getFragmentManager(), new PasswordDialog.Callback() {
            @Override
            public void onFinishInput(String password) {
                String amount = moneyEditText.getText().toString();
                String desc = descEditText.getText().toString();
                // The amount is read as text without parsing again here. It relies on the confirm
                // button having been enabled only for a valid amount.
                if (takeOutOther == 1) {
                    takeOut(amount, password, "1", toOrgId, desc);
                } else {
                    takeOut(amount, password, "2", toOrgId, desc);
                }
            }
        });
    }

    private void getTakeOutUserInfo(String account) {
        request(RequestBuilder.post()
                .url("https://pay.wallet.example/api/live/user/findUserInfo")
                .addParameter("mobile", account), new QDZRequestListener() {

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable t) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    // The old list is dropped and a new one takes its place. A response that is
                    // not a success leaves the previous suggestions on screen.
                    userInfoList = response.convertList(TakeOutUserInfo.class);
                    nickNameAdapter.notifyDataSetChanged();
                } else {
                    ToastUtil.show(response.getMsg());
                }
            }

        });
    }

    private void takeOut(String amount, String password, String outAmountName, String toOrgId, String desc) {
        request(RequestBuilder.post()
                .url("https://pay.wallet.example/service/live/user/transferAccountService")
                .useCookie("https://pay.wallet.example")
                .addParameter("amount", amount)
                .addParameter("payPwd", password)
                .addParameter("outAmountName", outAmountName)
                .addParameter("toOrgId", toOrgId)
                .addParameter("desc", desc), new QDZRequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable t) {
                hideLoading();
                ToastUtil.show("转账失败");
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    // A successful response can still carry state "error" in its data body; in
                    // that case its message is shown and the screen stays open.
                    if ("error".equals(response.getDatabody().getAsJsonObject().get("state").getAsString())) {
                        String msg = response.getDatabody().getAsJsonObject().get("message").getAsString();
                        ToastUtil.show(msg);
                    } else {
                        ToastUtil.show("转账成功");
                        // Result 21 tells the calling screen the transfer went through.
                        getActivity().setResult(21);
                        getActivity().finish();
                    }
                } else {
                    ToastUtil.show(response.getMsg());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Any other clicked view is a list row, since rows are the only other views that use this
        // listener.
        if (v.getId() == R.id.take_out_other_confirm) { // 确认转账
            checkTakeOut();
        } else { // 单击收款账户
            int position = (int) v.getTag();
            TakeOutUserInfo userInfo = userInfoList.get(position);
            String nickName = userInfo.getName();
            // setText fires accountTextWatcher straight away, which clears toOrgId. That is why
            // toOrgId and isValidation are assigned after this call, not before it.
            accountEditText.setText(nickName);
            toOrgId = userInfo.getOrgId();
            isValidation = userInfo.isValidation();
            // Moves the cursor to the end of the name just filled in.
            accountEditText.setSelection(accountEditText.getText().length());
            // Re-checks the amount here because the account watcher, triggered by setText, has
            // just disabled confirm.
            checkClickTakeOutUser();
        }
    }

    TextWatcher moneyTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            checkMoneyTakeOutInput(s);
        }
    };

    TextWatcher accountTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            checkAccountTakeOutInput();
        }
    };

    private void checkMoneyTakeOutInput(Editable s) {
        String content = s.toString();
        // Clearing the text fires this watcher again with an empty string. That pass reaches the
        // final branch and disables confirm because the amount is empty.
        if (content.startsWith(".")) {
            moneyEditText.setText("");
        } else if (content.startsWith("00")) {
            // Turns inputs like "00" or "005" into "0". The cursor moves to the end because
            // setText would otherwise reset it.
            moneyEditText.setText("0");
            int index = moneyEditText.getText().length();
            moneyEditText.setSelection(index);
        } else if (content.endsWith(".")) {
            confirmBtn.setEnabled(false);
        } else {
            int index = content.indexOf(".");
            // Keeps at most two decimals by deleting the third digit after the dot. For "1.234",
            // index is 1 and 5 - 1 - 1 = 3 > 2, so the character at 4 is removed, leaving "1.23".
            // Each edit fires the watcher again, which trims any further extra digit.
            if (index > 0 && content.length() - index - 1 > 2) {
                s.delete(index + 3, index + 4);
            }
            String moneyNum = moneyEditText.getText().toString();
            String account = accountEditText.getText().toString();
            // All three are needed before confirm can be enabled. toOrgId is only set by tapping a
            // listed user.
            if (!TextUtils.isEmpty(moneyNum) && !TextUtils.isEmpty(account) && !TextUtils.isEmpty(toOrgId)) {
                try {
                    double money = Double.parseDouble(moneyNum);
                    double takeOutMoney = takeOutOther == 1 ? WalletUser.getBalance().getAmount() - WalletUser.getBalance().getSubAmount()
                            : WalletUser.getBalance().getQrCodePrice();
                    // Zero is rejected and the full available balance is allowed. With 80.0
                    // available, "80" enables confirm and "80.01" disables it.
                    if (money > 0 && money <= takeOutMoney) {
                        confirmBtn.setEnabled(true);
                    } else {
                        confirmBtn.setEnabled(false);
                    }
                } catch (NumberFormatException e) {
                    confirmBtn.setEnabled(false);
                }
            } else {
                confirmBtn.setEnabled(false);
            }
        }
    }

    private void checkAccountTakeOutInput() {
        String account = accountEditText.getText().toString();
        // Any edit to the account text cancels the previous recipient and disables confirm until a
        // user is tapped again.
        toOrgId = null;
        confirmBtn.setEnabled(false);
        // Only text that RegexUtils accepts as a mobile number triggers a lookup. Any other text
        // empties the suggestion list; the size check avoids a needless refresh when the list is
        // already empty.
        if (RegexUtils.isMobileSimple(account)) {
            getTakeOutUserInfo(account);
        } else {
            if (userInfoList.size() > 0) {
                userInfoList.clear();
                nickNameAdapter.notifyDataSetChanged();
            }
        }
    }

    private void checkClickTakeOutUser() {
        // Same amount rules as checkMoneyTakeOutInput, minus the account and orgId checks, because
        // a recipient has just been chosen.
        String moneyNum = moneyEditText.getText().toString();
        if (!TextUtils.isEmpty(moneyNum)) {
            if (moneyNum.endsWith(".")) {
                confirmBtn.setEnabled(false);
            } else {
                try {
                    double money = Double.parseDouble(moneyNum);
                    double takeOutMoney = takeOutOther == 1 ? WalletUser.getBalance().getAmount() - WalletUser.getBalance().getSubAmount()
                            : WalletUser.getBalance().getQrCodePrice();
                    if (money > 0 && money <= takeOutMoney) {
                        confirmBtn.setEnabled(true);
                    } else {
                        confirmBtn.setEnabled(false);
                    }
                } catch (NumberFormatException e) {
                    confirmBtn.setEnabled(false);
                }
            }
        } else {
            confirmBtn.setEnabled(false);
        }
    }
}
