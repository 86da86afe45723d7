/*
 * Edits the purchasing-company details for the cart in a bottom-anchored, full-width dialog.
 * newInstance stores the CompanyInfo as JSON in the arguments; onCreate parses it in init, then
 * findViews and registerViews bind the views to that parsed copy. The static saveCompanyInfo and
 * getCompanyInfo write and read the same object under the shared-preference key "company_info".
 * Tapping an unlocked name field opens CompanyNameSearchDialog with the same listener and
 * registers this dialog with CarBuyFragment. Submit validates the form, copies the name and
 * checkbox state into the copy and passes it to listener.saveInfo.
 */
package net.bravivan.yilive.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.SharedPreferenceUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.BravivanApp;
import net.bravivan.yilive.shopCart.CarBuyFragment;
import net.bravivan.yilive.shopCart.model.CompanyInfo;
import net.bravivan.yilive.utils.ToastUtil;

/**
 * 企业信息弹窗
 */

public class CompanyInfoDialog extends BaseDialogFragment implements View.OnClickListener {

    private Context mContext;
    /**
     * Held only in this field and not in the arguments, so it is null after the fragment is
     * recreated; submit then just dismisses.
     */
    private CompanyDialogListener companyDialogListener;
    /**
     * Working copy parsed from the arguments; registerViews and setCompanyInfo change it, and
     * submit hands it to the listener.
     */
    private CompanyInfo companyInfo;
    private ImageView dialogCloseBtn;
    private TextView compSubBtn;
    private CheckedTextView compCheckView;
    private LinearLayout compInfoLayout;
    private TextView compNameInput;

    public static CompanyInfoDialog newInstance(CompanyInfo companyInfo, CompanyDialogListener listener) {
        CompanyInfoDialog dialog = new CompanyInfoDialog();
        dialog.setCompanyDialogListener(listener);
        Bundle args = new Bundle();
        // The dialog works on a deserialized copy, so the caller's object is not changed by edits
        // here.
        args.putString("objData", GsonUtil.newGson().toJson(companyInfo));
        dialog.setArguments(args);
        return dialog;
    }

    public static void saveCompanyInfo(Context context, CompanyInfo companyInfo) {
        SharedPreferenceUtil.saveStringContent(context, "company_info", GsonUtil.newGson().toJson(companyInfo));
    }

    public static CompanyInfo getCompanyInfo(Context context) {
        String jsonStr = SharedPreferenceUtil.getStringContent(context, "company_info", "");
        // A missing or empty preference falls back to "{}", so callers get an empty CompanyInfo
        // rather than null, and getBuyCompName can be called on the result.
        return GsonUtil.newGson().fromJson(TextUtils.isEmpty(jsonStr) ? "{}" : jsonStr, CompanyInfo.class);
    }

    public void setCompanyDialogListener(CompanyDialogListener companyDialogListener) {
        this.companyDialogListener = companyDialogListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_company_info);
        // init must run before findViews, because registerViews reads companyInfo and mContext.
        init();
        findViews();
    }

    private void init() {
        mContext = getContext();
        String jsonStr = getArguments().getString("objData");
        companyInfo = GsonUtil.newGson().fromJson(jsonStr, CompanyInfo.class);
    }

    @Override
    protected void findViews() {
        dialogCloseBtn = (ImageView) findViewById(R.id.dialog_close_btn);
        compSubBtn = (TextView) findViewById(R.id.comp_sub_btn);
        compCheckView = (CheckedTextView) findViewById(R.id.comp_check_view);
        compInfoLayout = (LinearLayout) findViewById(R.id.comp_info_layout);
        compNameInput = (TextView) findViewById(R.id.comp_name_input);

        registerViews();
    }

    @Override
    protected void registerViews() {
        // Passing a null CompanyInfo to newInstance stores "null", which Gson parses back to null;
        // the saved preference copy is used instead.
        if(companyInfo == null) {
            companyInfo = getCompanyInfo(mContext);
        }
        // Both flags are forced true before the checkbox reads isCompany, so the checkbox always
        // starts checked and the info layout visible, whatever was stored.
        companyInfo.setCompany(true);
        companyInfo.setCommerce(true);
        compCheckView.setChecked(companyInfo.isCompany());
        compInfoLayout.setVisibility(compCheckView.isChecked() ? View.VISIBLE : View.GONE);
        compCheckView.setOnClickListener(this);

        dialogCloseBtn.setOnClickListener(this);
        compSubBtn.setOnClickListener(this);

        compNameInput.setText(companyInfo.getBuyCompName());
        // With a non-empty BravivanApp.companyNameEX, the name field is marked selected and shows a
        // clear icon. While it is selected, onClick will not open the search dialog.
        if(!TextUtils.isEmpty(BravivanApp.companyNameEX)) {
            compNameInput.setSelected(true);
            Drawable drawable = getResources().getDrawable(R.mipmap.home_sousuo_guanbi_30);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getMinimumHeight());//设置边界
            compNameInput.setCompoundDrawables(null, null, drawable, null);
            compNameInput.setText(companyInfo.getBuyCompName());

            compNameInput.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        // Index 2 is the right-hand compound drawable, the clear icon set above.
                        Drawable right = compNameInput.getCompoundDrawables()[2];
                        // A press counts as a tap on the icon when x falls within the icon's width
                        // from the right edge; with a width of 600 and a 30-wide icon, x >= 570
                        // qualifies.
                        if (right != null && motionEvent.getX() >= (compNameInput.getWidth() - right.getBounds().width())) {

                            // Clearing unlocks the field and restores the temporary name. It also
                            // swaps the touch handler for the click handler, so later taps open
                            // the search dialog.
                            compNameInput.setSelected(false);
                            Drawable drawable = getResources().getDrawable(R.mipmap.nongteguan_home_chankangengduoi_30);
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getMinimumHeight());//设置边界
                            compNameInput.setCompoundDrawables(null, null, drawable, null);
                            compNameInput.setText(companyInfo.getTmpBuyCompName());
                            compNameInput.setOnTouchListener(null);
                            compNameInput.setOnClickListener(CompanyInfoDialog.this);
                            // Consuming the press stops a tap on the icon from also acting as an
                            // ordinary touch on the field.
                            return true;
                        }
                    }
                    return false;
                }
            });

        } else {
            compNameInput.setOnClickListener(this);
        }
    }

    @Override
    public void onDestroyView() {
        CarBuyFragment.clearDialog();
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.comp_name_input:
                if(!view.isSelected()) {
                    if (TextUtils.isEmpty(getCompanyInfo(mContext).getBuyCompName())){
                        CompanyNameSearchDialog.newInstance(companyInfo, companyDialogListener, 0).show(getFragmentManager(), null);
                    } else {
                        CompanyNameSearchDialog.newInstance(companyInfo, companyDialogListener, 0).show(getFragmentManager(), null);
                    }
                    // Registers this dialog with CarBuyFragment; onDestroyView and the add
                    // dialog's saveAddInfo call clearDialog.
                    CarBuyFragment.addDialog(this);
                }
                break;
            case R.id.comp_check_view:
                // The checked state is flipped here and the info layout's visibility follows the
                // new value.
                compCheckView.setChecked(!compCheckView.isChecked());
                compInfoLayout.setVisibility(!compCheckView.isChecked() ? View.GONE : View.VISIBLE);
                break;
            case R.id.dialog_close_btn:
                dismiss();
                break;
            case R.id.comp_sub_btn:
                // An invalid form leaves the dialog open without calling the listener.
                if (!checkForm())
                    return;
                setCompanyInfo();
                if (companyDialogListener != null) {
                    companyDialogListener.saveInfo(companyInfo);
                }
                dismiss();
                break;

        }
    }

    private String getEdtRelStr(TextView text) {
        return text.getText().toString().trim();
    }

    private void setCompanyInfo() {
        // The trimmed name is copied even when the checkbox is unchecked; only the company flag
        // records that choice.
        companyInfo.setBuyCompName(getEdtRelStr(compNameInput));
        companyInfo.setCompany(compCheckView.isChecked());
    }

    private boolean checkForm() {
        // A name is required only while the checkbox is checked; a name of "  " trims to length 0
        // and is rejected.
        if (compCheckView.isChecked() && getEdtRelStr(compNameInput).length() < 1) {
            ToastUtil.show("采购企业名称不能为空");
            return false;
        }
        return true;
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
        // Uses mContext set in init, so it relies on onCreate having run first.
        return new ViewGroup.LayoutParams(ScreenUtil.getScreenWidth(mContext), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    /**
     * saveAddInfo is called by CompanyNameAddDialog with its type (0 company tab, 1 commerce tab);
     * saveInfo is called by this dialog's submit.
     */
    public interface CompanyDialogListener {

        void saveAddInfo(CompanyInfo companyInfo, int type);

        void saveInfo(CompanyInfo companyInfo);
    }
}
