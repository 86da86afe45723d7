/*
 * Loads an enterprise's saved details into a form, checks the contact and invoice fields the user
 * edits, and sends them to the server. open passes a flag into the fragment's arguments. onCreate
 * reads that flag before it binds the views, so the submit button gets the right label. Once the
 * view exists, getQualificationInfo fetches the record, keeps it in companyAuthenticationInfo and
 * fills the fields through showDetail. A tap on the button runs checkAndSubmit. Only when every
 * check passes does subMit send the request; on success it opens the result screen and closes this
 * one.
 */
package net.bravivan.yilive.main.mine.supportPoor;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.user.entity.EnterpriseEnterInfo;
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.view.ViewUtil;

/**
 * 企业信息
 */

public class CompanyInfoFragment extends BaseNotifyFragment implements View.OnClickListener {

    private EditText edtUserName;
    private EditText edtServicePhone;
    private TextView tvCompanyName;
    private TextView tvCompanyTaxpayerId;
    private EditText edtInvoicePhone;
    private EditText edtInvoiceEmail;

    /**
     * Read from the arguments by init. A value of 1 selects the open-service label for the button,
     * and any other value selects the save label; with no arguments it stays 0.
     */
    private int flag;

    private EditText tvBtnSub;

    /**
     * The flag goes into the Bundle under the key "flag", which is the key init reads back.
     */
    public static void open(Context context,  int flag) {
        Bundle bundle = new Bundle();
        bundle.putInt("flag", flag);
        JumpUtil.jump(context, CompanyInfoFragment.class.getName(), "企业信息", bundle);

    }

    /**
     * Stays null until a fetch succeeds; showDetail does nothing while it is null.
     */
    private EnterpriseEnterInfo companyAuthenticationInfo;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_company_info);
        // init has to run before findViews, because initViews reads flag to set the button text.
        init();
        findViews();
    }

    private void init() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            flag = bundle.getInt("flag");
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fetch starts only after the view exists, because its success path writes into the
        // bound fields.
        getQualificationInfo();
    }

    @Override
    protected void findViews() {
        super.findViews();
        edtUserName = (EditText) findView(R.id.edt_user_name);
        edtServicePhone = (EditText) findView(R.id.edt_service_phone);
        tvCompanyName = (TextView) findView(R.id.tv_company_name);
        tvCompanyTaxpayerId = (TextView) findView(R.id.tv_company_taxpayer_id);
        edtInvoicePhone = (EditText) findView(R.id.edt_invoice_phone);
        edtInvoiceEmail = (EditText) findView(R.id.edt_invoice_email);

        tvBtnSub = (EditText) findView(R.id.tv_btn_sub);

        initViews();
        registerViews();
    }


    @Override
    protected void initViews() {
        super.initViews();
        tvBtnSub.setText(flag == 1 ? "开通消费帮扶" : "保存");
    }

    @Override
    protected void registerViews() {
        super.registerViews();
        tvBtnSub.setOnClickListener(this);
    }


    /**
     * Copies the fetched record into the form. When no record was fetched, for example after a
     * failed or non-success response, the fields keep their layout defaults.
     */
    private void showDetail() {
        if (companyAuthenticationInfo == null) {
            return;
        }

        edtUserName.setText(companyAuthenticationInfo.getLegalPerson());
        edtServicePhone.setText(companyAuthenticationInfo.getLegalPerson());
        tvCompanyName.setText(companyAuthenticationInfo.getEnterpriseName());
        tvCompanyTaxpayerId.setText(companyAuthenticationInfo.getCreditCode());
        edtInvoicePhone.setText(companyAuthenticationInfo.getLegalPerson());
        edtInvoiceEmail.setText(companyAuthenticationInfo.getLegalPerson());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_btn_sub:
                checkAndSubmit();
                break;
        }
    }

    /**
     * Checks trimmed text in a fixed order: contact name, service phone, invoice phone, invoice
     * email. The first failure shows a toast and returns, so later fields are not checked until
     * that one is corrected.
     */
    private void checkAndSubmit() {
        String name = ViewUtil.getTrimText(edtUserName);
        if (TextUtils.isEmpty(name)) {
            ToastUtil.show("联系人不能为空！");
            return;
        }
        // Names containing emoji are rejected, and every name must be 2–8 characters long.
        if (Utils.containsEmoji(name)) {
            ToastUtil.show("联系人不能包含表情！");
            return;
        }
        // length() counts UTF-16 chars: a one-character name is rejected, and so is a
        // nine-character one.
        if (name.length() < 2 || name.length() > 8) {
            ToastUtil.show("联系人为2~8位字符！");
            return;
        }

        // The service phone is only checked for being non-empty; no format rule applies to it.
        String servicePhone = ViewUtil.getTrimText(edtServicePhone);
        if (TextUtils.isEmpty(servicePhone)) {
            ToastUtil.show("客服电话不能为空！");
            return;
        }


        String phone = ViewUtil.getTrimText(edtInvoicePhone);
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show("收票电话不能为空！");
            return;
        }
        // The value must be exactly 11 digits.
        if (phone.length() != 11 || !TextUtils.isDigitsOnly(phone)) {
            ToastUtil.show("收票电话为11位手机号码！");
            return;
        }

        // The email must be non-empty and pass Utils.isEmail before anything is sent.
        String email = ViewUtil.getTrimText(edtInvoiceEmail);
        if (TextUtils.isEmpty(email)) {
            ToastUtil.show("收票邮箱不能为空！");
            return;
        }
        if (!Utils.isEmail(email)) {
            ToastUtil.show("邮箱格式不正确！");
            return;
        }
        subMit();

    }


    /**
     *提交
     */
    private void subMit() {
        // The loading indicator is shown on start and hidden on both outcomes. A failure only
        // hides it, with no message; a non-success response shows the server's message and leaves
        // the form open.
        request(RequestBuilder.get().url("https://api.shop.example/circle/enterpriseEnterInfo"), new RequestListener() {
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
                    // The result screen is opened before finish, so the user lands on it rather
                    // than on the previous screen.
                    CompanySupportPoorOpenResultFragment.open(getContext());
                    finish();
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }


    /**
     * 获取企业信息
     */
    private void getQualificationInfo() {
        // Fetches the enterprise record. On success the data is converted to EnterpriseEnterInfo
        // and shown; a non-success response toasts the server message, and a failure only hides
        // the loading indicator.
        request(RequestBuilder.get().url("https://api.shop.example/circle/enterpriseEnterInfo"), new RequestListener() {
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
                    companyAuthenticationInfo = response.convertDataToObject(EnterpriseEnterInfo.class);
                    showDetail();
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

}
