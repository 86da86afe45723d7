/*
 * Collects a name, phone number and amount in a form whose fields start with values from the
 * arguments bundle. init copies those values into fields before the layout is built, and findViews
 * writes any non-empty ones into the inputs. Cancel reports to the Operator and closes. Confirm
 * runs the checks in submit and closes only when all pass, handing the trimmed texts to the
 * Operator.
 */
package net.bravivan.yilive.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.utils.InputCheckUtil;
import net.bravivan.yilive.view.ViewUtil;

public class InputDialog extends BaseDialogFragment implements View.OnClickListener{
    private Operator operator;
    private EditText etName;
    private EditText etPhone;
    private EditText etMoney;

    public static InputDialog newInstance(String name, String phone, String appointMoney) {
        // The keys name, phone and money must match the ones init reads.
        Bundle bundle = JumpUtil.BundleBuilder.newBuilder()
                .putString("name", name)
                .putString("phone", phone)
                .putString("money", appointMoney)
                .getBundle();
        return newInstance(bundle);
    }

    /**
     * The bundle must be non-null, since init reads from getArguments without a check.
     */
    public static InputDialog newInstance(Bundle bundle) {
        InputDialog dialog = new InputDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    private String name;
    private String phone;
    private String money;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs before findViews because findViews prefills the inputs from the fields it
        // sets.
        init();
        setContentView(R.layout.dialog_input);
        findViews();
    }

    private void init() {
        Bundle bundle = getArguments();
        name = bundle.getString("name");
        phone = bundle.getString("phone");
        money = bundle.getString("money");
    }

    @Override
    protected void findViews() {
        etName = (EditText) findView(R.id.et_name);
        etPhone = (EditText) findView(R.id.et_phone);
        etMoney = (EditText) findView(R.id.et_money);
        if (!TextUtils.isEmpty(name)) {
            etName.setText(name);
            // Puts the cursor after the prefilled name instead of at its start.
            etName.setSelection(name.length());
        }
        if (!TextUtils.isEmpty(phone)) {
            etPhone.setText(phone);
        }
        if (!TextUtils.isEmpty(money)) {
            etMoney.setText(money);
        }
        findView(R.id.btn_cancel).setOnClickListener(this);
        findView(R.id.btn_sure).setOnClickListener(this);
    }

    public void setOperator(Operator operator) {
        this.operator = operator;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                if (operator != null) {
                    operator.clickNegativeButton();
                }
                dismiss();
                break;
            // Confirm does not dismiss here; submit decides whether the dialog closes.
            case R.id.btn_sure:
                submit();
                break;
        }
    }

    private void submit() {
        // Checks run in the order name, phone, amount; the first failure returns and leaves the
        // dialog open with the input intact.
        if (InputCheckUtil.isEmpty(ViewUtil.getTrimText(etName), "真实姓名不能为空！")) {
            return;
        }
        if (!InputCheckUtil.isPhoneNumber(ViewUtil.getTrimText(etPhone), "")) {
            return;
        }
        if (InputCheckUtil.isEmpty(ViewUtil.getTrimText(etMoney), "预约金额不能为空！")) {
            return;
        }
        if (operator != null) {
            // Each value is read and trimmed again from its input at this point.
            operator.clickPositiveButton(ViewUtil.getTrimText(etName), ViewUtil.getTrimText(etPhone), ViewUtil.getTrimText(etMoney));
        }
        dismiss();
    }

    public interface Operator {
        void clickPositiveButton(String name, String phone, String appointMoney);

        void clickNegativeButton();
    }
}
