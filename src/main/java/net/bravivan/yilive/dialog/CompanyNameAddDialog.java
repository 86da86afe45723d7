/*
 * Registers a new company or chamber-of-commerce name with the server from a bottom-anchored
 * dialog. Two tab layouts switch type between 0 and 1 and change the visible inputs and tip.
 * Submit trims and checks the active tab's field, then posts it through the host BaseActivity. A
 * successful company add fills the id and name into the CompanyInfo copy. If the optional commerce
 * field is also filled, a commerce add is chained; otherwise it finishes. Finishing passes the
 * copy and type to listener.saveAddInfo, clears CarBuyFragment's dialogs and dismisses.
 */
package net.bravivan.yilive.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.bravivan.library.base.BaseActivity;
import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.dialog.CompanyInfoDialog.CompanyDialogListener;
import net.bravivan.yilive.shopCart.CarBuyFragment;
import net.bravivan.yilive.shopCart.model.CompanyInfo;
import net.bravivan.yilive.utils.ToastUtil;

/**
 * 公司 商会信息
 */

public class CompanyNameAddDialog extends BaseDialogFragment implements View.OnClickListener {

    private Context mContext;
    private CompanyInfo companyInfo;
    private TextView addTip;
    private LinearLayout addLayout;
    private TextView addCompanyText;
    private View addCompanyView;
    private EditText etAddCompany;
    private EditText etAddNewCommerce;
    private TextView addCommerceText;
    private EditText etAddCommerce;
    private View addCommerceView;
    /**
     * 0 means the company tab and 1 the commerce tab; it starts at 0 as an int default. It picks
     * which field submit reads and is passed to the listener.
     */
    private int type;
    private CompanyDialogListener listener;

    /**
     * Red marks the active tab's label and black the inactive one.
     */
    private static final int RED = Color.parseColor("#e6231b");
    private static final int BLACK = Color.parseColor("#333333");

    /**
     * CompanyInfo goes into the arguments as JSON, so it survives recreation; the add callbacks
     * change the copy read back in onCreate and later hand it to the listener. The listener does
     * not, so it is null after recreation and submit then only dismisses.
     */
    public static CompanyNameAddDialog newInstance(CompanyInfo companyInfo, CompanyDialogListener listener) {
        CompanyNameAddDialog dialog = new CompanyNameAddDialog();
        Bundle args = new Bundle();
        args.putString("objData", GsonUtil.newGson().toJson(companyInfo));
        dialog.setArguments(args);
        dialog.setListener(listener);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_company_name_add);
        mContext = getContext();
        // Parsed before findViews so the request callbacks always have a copy to fill.
        companyInfo = GsonUtil.newGson().fromJson(getArguments().getString("objData"), CompanyInfo.class);
        findViews();
    }

    @Override
    protected void findViews() {
        addTip = findView(R.id.add_tip);
        addLayout = findView(R.id.add_layout);
        addCompanyText = findView(R.id.add_company_text);
        etAddCompany = findView(R.id.et_add_company);
        addCompanyView = findView(R.id.add_company_view);
        addCommerceText = findView(R.id.add_commerce_text);
        etAddCommerce = findView(R.id.et_add_commerce);
        etAddNewCommerce = findView(R.id.et_add_new_commerce);
        addCommerceView = findView(R.id.add_commerce_view);

        registerViews();
    }

    @Override
    protected void registerViews() {
        findView(R.id.dialog_close_btn).setOnClickListener(this);
        findView(R.id.comp_sub_btn).setOnClickListener(this);
        findView(R.id.add_company_layout).setOnClickListener(this);
        findView(R.id.add_commerce_layout).setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_company_layout:
                changeAddCompanyStyle();
                break;
            case R.id.add_commerce_layout:
                changeAddCommerceStyle();
                break;
            case R.id.comp_sub_btn:
                submit();
                break;
            case R.id.dialog_close_btn:
                dismiss();
                break;
        }
    }

    private void changeAddCompanyStyle() {
        // Re-tapping the active tab is ignored, so the tip and visibility are not reset.
        if (type == 0) return;
        addCompanyText.setTextColor(RED);
        addCompanyView.setVisibility(View.VISIBLE);
        addLayout.setVisibility(View.VISIBLE);
        addTip.setText("准确输入企业名称，注意空格。");


        addCommerceText.setTextColor(BLACK);
        addCommerceView.setVisibility(View.INVISIBLE);
        // The new-commerce field shows only on the commerce tab; on the company tab the commerce
        // name is read from etAddCommerce instead.
        etAddNewCommerce.setVisibility(View.GONE);
        type = 0;
    }

    private void changeAddCommerceStyle() {
        if (1 == type) return;
        addCommerceText.setTextColor(RED);
        addCommerceView.setVisibility(View.VISIBLE);
        etAddNewCommerce.setVisibility(View.VISIBLE);

        addCompanyText.setTextColor(BLACK);
        addCompanyView.setVisibility(View.INVISIBLE);
        addLayout.setVisibility(View.GONE);

        addTip.setText("准确输入商会名称，注意空格。");

        type = 1;
    }

    private void submit() {
        // With type 0 and an input of "  ", the trimmed name is empty, so only a toast is shown
        // and no request is sent.
        if (type == 0) {
            final String companyName = etAddCompany.getText().toString().trim();
            if (!TextUtils.isEmpty(companyName)) {
                addCompanyName(companyName);
            } else {
                ToastUtil.show("请输入企业名称");
            }
        } else {
            final String commerceName = etAddNewCommerce.getText().toString().trim();
            if (!TextUtils.isEmpty(commerceName)) {
                addCommerceName(commerceName);
            } else {
                ToastUtil.show("请输入新增商会名称");
            }
        }
    }

    private void addCompanyName(final String name) {
        // The cast requires the host activity to be a BaseActivity, whose request method runs the
        // call.
        BaseActivity activity = (BaseActivity) getActivity();
        RequestBuilder builder = RequestBuilder.post()
                .url("https://api.market.example/enterprise/addEnterprise")
                .addParameter("inputName", name);
        activity.request(builder, new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Response response) {
                // A response that is not a success shows the server's message and leaves the
                // dialog open for another try.
                if (response.isSuccess()) {
                    setAddCompanyInfo(name, response);
                    // The optional commerce name is sent only after the company add succeeds, so
                    // both ids end up in one CompanyInfo before the listener sees it.
                    String commerceName = etAddCommerce.getText().toString().trim();
                    if (!TextUtils.isEmpty(commerceName)) {
                        addCommerceName(commerceName);
                    } else {
                        saveAddInfo();
                    }
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }

            @Override
            public void onFail(Throwable e) {
                // A company add that fails at the network level saves nothing and keeps the dialog
                // open.
                ToastUtil.show("网络异常，请稍后重试");
            }
        });
    }

    private void addCommerceName(final String name) {
        BaseActivity activity = (BaseActivity) getActivity();
        RequestBuilder builder = RequestBuilder.post()
                .url("https://api.market.example/commerce/addCommerceApi")
                .addParameter("name", name);
        activity.request(builder, new RequestListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    setAddCommerceInfo(name, response);
                    saveAddInfo();
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }

            @Override
            public void onFail(Throwable e) {
                ToastUtil.show("网络异常，请稍后重试");
                // type is still 0 when this request was chained after a company add; a direct
                // commerce add (type 1) that fails only shows the toast.
                if (type == 0) {
                    // The company was already added, so hand the updated info to the listener.
                    saveAddInfo();
                }
            }
        });
    }

    private void setAddCompanyInfo(String name, Response response) {
        // The response data is read as a string and stored as the new id.
        String data = response.getData().getAsString();
        companyInfo.setBuyCompId(data);
        companyInfo.setCompany(true);
        companyInfo.setBuyCompName(name);
    }

    private void setAddCommerceInfo(String name, Response response) {
        String data = response.getData().getAsString();
        companyInfo.setBuyCommerceId(data);
        companyInfo.setCommerce(true);
        companyInfo.setBuyCommerceName(name);
    }

    private void saveAddInfo() {
        if(listener != null) {
            listener.saveAddInfo(companyInfo, type);
        }
        // Clearing the dialogs tracked by CarBuyFragment also covers the info and search dialogs
        // opened before this one.
        CarBuyFragment.clearDialog();
        dismiss();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null)
            dialog.getWindow().setWindowAnimations(R.style.BottomWindowAnimation);
        return dialog;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return new ViewGroup.LayoutParams(ScreenUtil.getScreenWidth(mContext), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setListener(CompanyDialogListener listener) {
        this.listener = listener;
    }

    /**
     * onCreate always overwrites companyInfo from the arguments, so a value set before onCreate
     * does not last.
     */
    public void setCompanyInfo(CompanyInfo companyInfo) {
        this.companyInfo = companyInfo;
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }
}
