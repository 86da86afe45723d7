/*
 * Collects the payee's name, ID number, card number, withdrawal type, bank, area and branch
 * details for a withdrawal to a new bank card, then asks for the payment password and posts a
 * signed withdrawal request. The amount, account type and day count come in as fragment arguments
 * in onCreate. The bank and the area come back from two picker screens through onActivityResult;
 * both pickers are launched with request code 18 and told apart by result code. checkInput
 * validates the form top to bottom and fills the shared fields that takeOut then reads for both
 * the signature and the request parameters, so takeOut must only run after checkInput has passed.
 */
package net.bravivan.yilive.money;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.view.FormEditsView;
import net.bravivan.library.view.FormSelectView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.money.entity.Bank;
import net.bravivan.yilive.money.entity.QDZRequestListener;
import net.bravivan.yilive.money.entity.Response;
import net.bravivan.yilive.money.entity.WalletUser;
import net.bravivan.yilive.pay.PasswordDialog;
import net.bravivan.yilive.utils.InputCheckUtil;
import net.bravivan.yilive.utils.MD5;
import net.bravivan.yilive.utils.ToastUtil;

public class TakeOutNewCardFragment extends BaseNotifyFragment implements View.OnClickListener {

    private FormEditsView nameEditView;
    private FormEditsView idCardEditView;
    private FormEditsView bankNumberEditView;
    private RadioGroup cardTypeGroup;
    private FormSelectView bankSelectView;
    private FormSelectView areaSelectView;
    private FormEditsView bankEditView;

    /**
     * Form values are copied into these fields by checkInput just before submitting; they are not
     * kept in sync while the user types.
     */
    private String amount;
    private String bankCardNum;
    private String cardName;
    private String area;
    private String bankNameAdds;
    /**
     * Set from the radio group: 0 for the public type, 1 for the private type, -1 while neither is
     * checked.
     */
    private int bankType;
    private String bankId;
    private String idCard;
    private String accountType;
    /**
     * Stays 0 when the argument is missing, because Bundle.getInt falls back to 0. It is sent as
     * numOfDays and shown in the success toast.
     */
    private int days;

    /**
     * Null until the bank picker returns one. checkInput rejects the form while it is null, and
     * each reopen of the picker passes it back under the key "bank".
     */
    private Bank bank;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, amount and accountType stay null and days stays 0.
        Bundle bundle = getArguments();
        if (bundle != null) {
            amount = bundle.getString("amount");
            accountType = bundle.getString("accountType");
            days = bundle.getInt("days");
        }
        setContentView(R.layout.fragment_money_take_out_new_card);
        // Runs after setContentView because the views it looks up only exist once the layout is
        // inflated.
        findViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both pickers share request code 18, so the result code decides the branch. Any other
        // result code, such as a cancelled picker, leaves the form unchanged.
        if (requestCode == 18) {
            switch (resultCode) {
                case 19:
                    // For codes 19 and 20 the intent is read without a null check, so the pickers
                    // must return data along with those codes.
                    bank = data.getParcelableExtra("bank");
                    bankSelectView.setValue(bank.getName());
                    break;
                case 20:
                    areaSelectView.setValue(data.getStringExtra("area"));
                    break;
                case 21:
                    // Result 21 is passed on to this screen's own caller and the screen closes,
                    // the same signal a successful withdrawal sends.
                    getActivity().setResult(21);
                    getActivity().finish();
                    break;
            }
        }
    }

    @Override
    protected void findViews() {
        nameEditView = (FormEditsView) findView(R.id.card_name);
        idCardEditView = (FormEditsView) findView(R.id.card_id);
        bankNumberEditView = (FormEditsView) findView(R.id.card_number);
        cardTypeGroup = (RadioGroup) findView(R.id.take_out_type);
        bankSelectView = (FormSelectView) findView(R.id.card_bank);
        areaSelectView = (FormSelectView) findView(R.id.card_area);
        bankEditView = (FormEditsView) findView(R.id.card_bank_info);
        bankSelectView.setOnClickListener(this);
        areaSelectView.setOnClickListener(this);
        findView(R.id.card_commit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.card_bank:
                Bundle bundle = new Bundle();
                // On the first open no bank has been chosen yet, so the bundle goes out empty.
                if (bank != null) {
                    bundle.putParcelable("bank", bank);
                }
                JumpUtil.jumpForResult(this, CardBankFragment.class.getName(), "选择开户银行", bundle, 18);
                break;
            case R.id.card_area:
                JumpUtil.jumpForResult(this, CardAreaFragment.class.getName(), "选择开户区域", 18);
                break;
            case R.id.card_commit:
                checkInput();
                break;
        }
    }

    private void checkInput() {
        cardName = nameEditView.getValue();
        if (TextUtils.isEmpty(cardName)) {
            ToastUtil.show("请输入姓名");
            return;
        }
        idCard = idCardEditView.getValue();
        if (!InputCheckUtil.isIdCard(idCard, "请输入身份证号")) {
            return;
        }
        bankCardNum = bankNumberEditView.getValue();
        if (TextUtils.isEmpty(bankCardNum)) {
            ToastUtil.show("请输入银行卡号");
            return;
        }
        // If neither radio button is checked, getCheckedRadioButtonId returns -1 and the default
        // branch runs, which stops submission with a toast.
        switch (cardTypeGroup.getCheckedRadioButtonId()) {
            case R.id.type_public:
                bankType = 0;
                break;
            case R.id.type_private:
                bankType = 1;
                break;
            default:
                bankType = -1;
                break;
        }
        if (bankType == -1) {
            ToastUtil.show("请选择提现类型");
            return;
        }
        if (bank == null) {
            ToastUtil.show("请选择卡片所属银行");
            return;
        }
        // The bank's id, not its display name, is what gets signed and sent.
        bankId = bank.getId();
        area = areaSelectView.getValue();
        if (TextUtils.isEmpty(area)) {
            ToastUtil.show("请选择开户区域");
            return;
        }
        bankNameAdds = bankEditView.getValue();
        if (TextUtils.isEmpty(bankNameAdds)) {
            ToastUtil.show("请输入开户行信息");
            return;
        }
        // takeOut runs only from the dialog callback, and only after a complete password has been
        // entered. Nothing is sent if the dialog is dismissed.
        PasswordDialog.inputPassword(getFragmentManager(), new PasswordDialog.Callback() {
            @Override
            public void onFinishInput(String password) {
                takeOut(password);
            }
        });
    }

    private void takeOut(final String password) {
        // The description depends only on whether accountType equals the collection-code account
        // label; every other account type gets the wallet label.
        String desc = "收款码账户".equals(accountType) ? "收款码提现" : "示例钱包提现";

        // request signature: all parameters in order, followed by the account's secret key
        StringBuilder builder = new StringBuilder();
        // Each key=value pair is appended with no separator, for example "amount=100area=...".
        // bankcardid is appended with an empty value to match the empty parameter sent below. The
        // signature covers these exact strings, so any parameter changed below without the same
        // change here will no longer match sn.
        builder.append("accountType=").append(accountType)
                .append("amount=").append(amount)
                .append("area=").append(area)
                .append("bankCardNum=").append(bankCardNum)
                .append("bankId=").append(bankId)
                .append("bankNameAdds=").append(bankNameAdds)
                .append("bankType=").append(bankType)
                .append("bankcardid=")
                .append("cardName=").append(cardName)
                .append("desc=").append(desc)
                .append("idCard=").append(idCard)
                .append("numOfDays=").append(days)
                .append("paypassword=").append(password)
                .append(WalletUser.getAccount().getSeckey());
        // Only the MD5 digest is sent as sn. The secret key goes into the digest but never into
        // the request itself.
        String sn = MD5.GetMD5Code(builder.toString());
        // useCookie attaches the wallet domain's session cookie, which identifies the account
        // making the withdrawal.
        request(RequestBuilder.post()
                .url("https://pay.wallet.example/user/account/deposit")
                .useCookie("https://pay.wallet.example")
                .addParameter("accountType", accountType)
                .addParameter("amount", amount)
                .addParameter("area", area)
                .addParameter("bankcardid", "")
                .addParameter("bankCardNum", bankCardNum)
                .addParameter("bankId", bankId)
                .addParameter("bankNameAdds", bankNameAdds)
                .addParameter("bankType", bankType + "")
                .addParameter("cardName", cardName)
                .addParameter("desc", desc)
                .addParameter("idCard", idCard)
                .addParameter("numOfDays", days + "")
                .addParameter("paypassword", password)
                .addParameter("sn", sn), new QDZRequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable t) {
                hideLoading();
                ToastUtil.show("提现失败");
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                // Only the collection-code and cash account types finish the screen. For any other
                // accountType a success just hides the loading indicator.
                if (response.isSuccess()) {
                    switch (accountType) {
                        case "收款码账户":
                        case "现金账户":
                            // Sets result 21 before finishing, so a calling screen waiting for 21
                            // also closes, as onActivityResult does here.
                            getActivity().setResult(21);
                            getActivity().finish();
                            ToastUtil.show("提现申请成功！提现金额将于" + days + "个工作日后到账，请您耐心等待。", 2000);
                            break;
                    }
                } else {
                    ToastUtil.show(response.getMsg());
                }
            }
        });
    }
}
