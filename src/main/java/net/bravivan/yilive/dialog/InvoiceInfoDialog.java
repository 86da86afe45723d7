/*
 * Shows a bottom-anchored form for invoice details and hands the filled-in InvoiceInfo back
 * through CallBack when the user submits. Starting data arrives as JSON in the arguments; if that
 * yields nothing, the copy saved in shared preferences is used, and the latest record from the
 * server replaces it when one arrives. The call order is fixed: onCreate runs findViews, findViews
 * runs registerViews, and registerViews runs showView and then getInvoiceData. The radio groups
 * drive which inputs are visible. Submitting runs checkForm and sets isSubBtn, and onDestroyView
 * copies the form back into info before calling the callback.
 */
package net.bravivan.yilive.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import net.bravivan.library.base.BaseActivity;
import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.SharedPreferenceUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.shopCart.model.InvoiceInfo;
import net.bravivan.yilive.utils.InputCheckUtil;
import net.bravivan.yilive.utils.ToastUtil;

/**
 * 发票信息填写对话框
 */
public class InvoiceInfoDialog extends BaseDialogFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	/**
	 * 监听器
	 *
	 */
	public interface CallBack {
		/**
		 * 获取发票信息
		 * @param info 发票信息
		 */
		void getInvoice(InvoiceInfo info);
	}

	/**
	 * 创建对话框
	 */
	public static InvoiceInfoDialog newInstance(InvoiceInfo objData, CallBack callBack) {
		// The callback lives only on this instance, not in the arguments, so a fragment the system
		// re-creates from its arguments has none until setCallBack is called again.
		InvoiceInfoDialog dialog = new InvoiceInfoDialog();
		dialog.setCallBack(callBack);
		Bundle args = new Bundle();
		// Stored as JSON under "objData" and parsed back into info in onCreate.
		args.putString("objData", GsonUtil.newGson().toJson(objData));
		dialog.setArguments(args);
		return dialog;
	}

	/**
	 * 保存发票信息
	 */
	public static void saveInvoiceInfo(Context context, InvoiceInfo invoiceInfo) {
		// Uses the same "company_invoice_info" key that getInvoiceInfo reads.
		SharedPreferenceUtil.saveStringContent(context, "company_invoice_info", GsonUtil.newGson().toJson(invoiceInfo));
	}

	/**
	 * 取出保存的发票信息
	 */
	public static InvoiceInfo getInvoiceInfo(Context context) {
		String infoStr = SharedPreferenceUtil.getStringContent(context, "company_invoice_info", "");
		// A missing or empty entry becomes "{}", so a user with nothing saved gets an InvoiceInfo
		// with default fields to show.
		if (TextUtils.isEmpty(infoStr))
			infoStr = "{}";
		return GsonUtil.newGson().fromJson(infoStr, InvoiceInfo.class);
	}

	ImageView dialogCloseBtn;
	TextView invoiceHelpBtn, compSubBtn;
	RadioGroup invoiceSwitchRg, invoiceClassRg, invoiceHeadRg, invoiceTypeRg;
	EditText compInvoiceNameInput, compPayCodeInput, compBankAccountInput, compBankNameInput, compBankAddressInput, compNameInput,
			compPhoneInput, compEmailInput;
	LinearLayout invoiceInfoLayout;
	RadioButton invoiceHeadPerson;

	private Context mContext;
	/**
	 * Becomes true only after checkForm passes. onDestroyView reads it, so closing the dialog any
	 * other way never reaches the callback.
	 */
	private boolean isSubBtn;
	/**
	 * The record the form is loaded from and written back into; getInvoiceData may replace it with
	 * the server's copy.
	 */
	private InvoiceInfo info;
	private CallBack callBack;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_invoice_info_dialog);
		mContext = getContext();
		// Reads the arguments that newInstance put under "objData".
		info = GsonUtil.newGson().fromJson(getArguments().getString("objData"), InvoiceInfo.class);
		findViews();
	}

	@Override
	protected void findViews() {
		invoiceHelpBtn = (TextView) findView(R.id.invoice_help_btn);
		dialogCloseBtn = (ImageView) findView(R.id.dialog_close_btn);

		invoiceSwitchRg = (RadioGroup) findView(R.id.invoice_switch_rg);
		invoiceClassRg = (RadioGroup) findView(R.id.invoice_class_rg);
		invoiceHeadRg = (RadioGroup) findView(R.id.invoice_head_rg);
		invoiceHeadPerson = (RadioButton) findView(R.id.invoice_head_person);
		invoiceTypeRg = (RadioGroup) findView(R.id.invoice_type_rg);
		compInvoiceNameInput = (EditText) findView(R.id.comp_invoice_name_input);
		compPayCodeInput = (EditText) findView(R.id.comp_pay_code_input);
		compBankAccountInput = (EditText) findView(R.id.comp_bank_account_input);
		compBankNameInput = (EditText) findView(R.id.comp_bank_name_input);
		compBankAddressInput = (EditText) findView(R.id.comp_bank_address_input);
		compNameInput = (EditText) findView(R.id.comp_name_input);
		compPhoneInput = (EditText) findView(R.id.comp_phone_input);
		compEmailInput = (EditText) findView(R.id.comp_email_input);
		invoiceInfoLayout = (LinearLayout) findView(R.id.invoice_info_layout);
		compSubBtn = (TextView) findView(R.id.comp_sub_btn);

		// registerViews is reached only from here, so listeners and initial data depend on
		// findViews having run first.
		registerViews();
	}

	@Override
	protected void registerViews() {
		// setFlags replaces every paint flag, so anti-aliasing is added back next to the
		// underline.
		invoiceHelpBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		// The listeners are attached before showView so its check calls can go through
		// onCheckedChanged and adjust which inputs are visible.
		invoiceSwitchRg.setOnCheckedChangeListener(this);
		invoiceClassRg.setOnCheckedChangeListener(this);
		invoiceHeadRg.setOnCheckedChangeListener(this);
		invoiceHelpBtn.setOnClickListener(this);
		dialogCloseBtn.setOnClickListener(this);
		compSubBtn.setOnClickListener(this);

		// Falls back to the invoice saved on the device when the arguments decoded to nothing.
		if(info == null) {
			info = getInvoiceInfo(mContext);
		}
		showView();

		// Runs after the form is filled, so a later server response overwrites what is shown.
		getInvoiceData();
	}

	private void showView() {
		// "1" selects the first option of each group, and any other value, including null, selects
		// the second. For example, invoiceClass "2" checks the special class.
		invoiceSwitchRg.check(info.isHaveInvoice() ? R.id.invoice_switch_yes : R.id.invoice_switch_no);
		invoiceClassRg.check("1".equals(info.getInvoiceClass()) ? R.id.invoice_class_normal : R.id.invoice_class_special);
		invoiceHeadRg.check("1".equals(info.getInvoiceHead()) ? R.id.invoice_head_person : R.id.invoice_head_company);
		invoiceTypeRg.check("1".equals(info.getInvoiceType()) ? R.id.invoice_type_net : R.id.invoice_type_paper);
		compInvoiceNameInput.setText(info.getInvoiceCompName());
		compPayCodeInput.setText(info.getPayCode());
		compBankAccountInput.setText(info.getInvoiceBankAccount());
		compBankNameInput.setText(info.getInvoiceBankName());
		compBankAddressInput.setText(info.getInvoiceBankAddress());
		compNameInput.setText(info.getInvoiceContactName());
		compPhoneInput.setText(info.getPhoneNumber());
		compEmailInput.setText(info.getEmail());
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (group.getId()) {
			case R.id.invoice_switch_rg://显示隐藏发票信息模块

				// Hides or shows the whole details block, but its contents are kept and still
				// written back in setInfo.
				invoiceInfoLayout.setVisibility(checkedId == R.id.invoice_switch_yes ? View.VISIBLE : View.GONE);
				break;
			case R.id.invoice_class_rg://企业开票类型
				if(checkedId == R.id.invoice_class_normal) {
					invoiceHeadPerson.setVisibility(View.VISIBLE);
				} else {
					// The special class allows only a company header, so the person option is
					// hidden and company is forced. That check in turn runs the invoice_head_rg
					// branch and shows the company inputs.
					invoiceHeadPerson.setVisibility(View.GONE);
					invoiceHeadRg.check(R.id.invoice_head_company);
				}
				break;
			case R.id.invoice_head_rg://企业发票抬头
				if(checkedId == R.id.invoice_head_person) {
					// A personal header hides the company, bank and recipient-name inputs, but
					// phone and email stay visible.
					compInvoiceNameInput.setVisibility(View.GONE);
					compPayCodeInput.setVisibility(View.GONE);
					compBankAccountInput.setVisibility(View.GONE);
					compBankNameInput.setVisibility(View.GONE);
					compBankAddressInput.setVisibility(View.GONE);
					compNameInput.setVisibility(View.GONE);
				} else {
					compInvoiceNameInput.setVisibility(View.VISIBLE);
					compPayCodeInput.setVisibility(View.VISIBLE);
					compBankAccountInput.setVisibility(View.VISIBLE);
					compBankNameInput.setVisibility(View.VISIBLE);
					compBankAddressInput.setVisibility(View.VISIBLE);
					compNameInput.setVisibility(View.VISIBLE);
				}
				break;
		}
	}

	@Override
	public void onDestroyView() {
		// The form is copied into info on every teardown, submitted or not; only the callback
		// depends on isSubBtn.
		setInfo();
		if (isSubBtn && callBack != null)
			callBack.getInvoice(info);
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.dialog_close_btn:
				dismiss();
				break;
			case R.id.invoice_help_btn://发票帮助
				// Opens the help dialog on top of this one without closing it.
				HelpInfoDialog.newInstance(HelpInfoDialog.Type.INVOICE, "发票须知").show(getFragmentManager(), null);
				break;
			case R.id.comp_sub_btn://提交信息
				// On failure checkForm has already shown its message, and the dialog stays open.
				if (!checkForm())
					return;
				isSubBtn = true;
				dismiss();
				break;
		}
	}

	private boolean checkForm() {
		// Fields are checked only when an invoice is wanted; otherwise the form always passes.
		if (invoiceSwitchRg.getCheckedRadioButtonId() == R.id.invoice_switch_yes) {
			// Company and bank fields are required only for a company header; phone and email are
			// checked for both headers.
			if (invoiceHeadRg.getCheckedRadioButtonId() == R.id.invoice_head_company) {
				if (getEdtRelStr(compInvoiceNameInput).length() < 1) {
					ToastUtil.show("发票抬头企业名称不能为空！");
					return false;
				}

				// The tax code must be 15, 18 or 20 characters long; a 16-character code fails.
				if (getEdtRelStr(compPayCodeInput).length() != 15 && getEdtRelStr(compPayCodeInput).length() != 18 && getEdtRelStr(compPayCodeInput).length() != 20) {
					ToastUtil.show("纳税人识别码不合法！");
					return false;
				}

				if (getEdtRelStr(compBankAccountInput).length() < 1) {
					ToastUtil.show("开户行账号不能为空！");
					return false;
				}

				if (getEdtRelStr(compBankNameInput).length() < 1) {
					ToastUtil.show("开户行名称不能为空！");
					return false;
				}

				if (getEdtRelStr(compBankAddressInput).length() < 1) {
					ToastUtil.show("开户行地址不能为空！");
					return false;
				}

				if (getEdtRelStr(compNameInput).length() < 1) {
					ToastUtil.show("收票人名称不能为空！");
					return false;
				}
			}

			if (TextUtils.isEmpty(getEdtRelStr(compPhoneInput))) {
				ToastUtil.show("手机号码不能为空！");
				return false;
			}
			// The phone must be 11 characters and start with "1": "13800000000" passes,
			// "23800000000" fails.
			if (getEdtRelStr(compPhoneInput).length() != 11 || !getEdtRelStr(compPhoneInput).startsWith("1")) {
				ToastUtil.show("手机号码格式不正确！");
				return false;
			}
			if (TextUtils.isEmpty(getEdtRelStr(compEmailInput))) {
				ToastUtil.show("邮箱不能为空！");
				return false;
			}
			// The email check is last, and its result is returned as is, along with the message
			// for a bad format.
			return InputCheckUtil.isRightEmail(getEdtRelStr(compEmailInput), "邮箱格式不正确！");
		}
		return true;
	}

	/**
	 * 从输入框获取相对应的字符串形式
	 *
	 * @return 字符串
	 */
	private String getEdtRelStr(TextView text) {
		// The text is trimmed, so input made only of spaces counts as empty.
		return text.getText().toString().trim();
	}

	private void setInfo() {
		// This is the reverse of showView's mapping: the first option of each group is stored as
		// "1", anything else as "2".
		info.setHaveInvoice(invoiceSwitchRg.getCheckedRadioButtonId() == R.id.invoice_switch_yes);
		info.setInvoiceType(invoiceTypeRg.getCheckedRadioButtonId() == R.id.invoice_type_net ? "1" : "2");
		info.setInvoiceClass(invoiceClassRg.getCheckedRadioButtonId() == R.id.invoice_class_normal ? "1" : "2");
		info.setInvoiceHead(invoiceHeadRg.getCheckedRadioButtonId() == R.id.invoice_head_person ? "1" : "2");
		info.setInvoiceCompName(getEdtRelStr(compInvoiceNameInput));
		info.setPayCode(getEdtRelStr(compPayCodeInput));
		info.setInvoiceBankAccount(getEdtRelStr(compBankAccountInput));
		info.setInvoiceContactName(getEdtRelStr(compNameInput));
		info.setInvoiceBankAddress(getEdtRelStr(compBankAddressInput));
		info.setInvoiceBankName(getEdtRelStr(compBankNameInput));
		info.setPhoneNumber(getEdtRelStr(compPhoneInput));
		info.setEmail(getEdtRelStr(compEmailInput));
	}

	/**
	 * 取得用户最新的发票信息
	 */
	private void getInvoiceData() {
		((BaseActivity) getActivity()).request(RequestBuilder.get()
						.url("https://api.shop.example/directOrder/findNewestInvoiceInfo")
						.addParameter("userId", "" + AppUser.getUser().getId()),
				new RequestListener() {
					@Override
					public void onStart() {

					}

					// The form is replaced only by a successful response with non-null data. Both
					// invoice flags are set to true so the switch shows yes, and showView puts the
					// new values on screen. Failures change nothing.
					@Override
					public void onSuccess(Response response) {
						if (response.isSuccess()) {
							InvoiceInfo info = response.convertDataToObject(InvoiceInfo.class);
							if (info != null) {
								InvoiceInfoDialog.this.info = info;
								InvoiceInfoDialog.this.info.setLastHaveInvoice(true);
								InvoiceInfoDialog.this.info.setHaveInvoice(true);
								showView();
							}
						}
					}

					@Override
					public void onFail(Throwable t) {

					}
				});
	}

	@Override
	@NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// The window can be null, so the slide animation is applied only when it exists.
		if (dialog.getWindow() != null) {
			dialog.getWindow().setWindowAnimations(R.style.BottomWindowAnimation);
		}
		return dialog;
	}

	@Override
	public int getGravity() {
		return Gravity.BOTTOM;
	}

	@Override
	public ViewGroup.LayoutParams getLayoutParams() {
		// Full screen width with height wrapping the content, matching the bottom gravity.
		return new ViewGroup.LayoutParams(ScreenUtil.getScreenWidth(mContext), ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}
}
