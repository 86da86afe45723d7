/*
 * Bottom dialog that shows the bank account details for offline payment, lets the user copy them
 * and choose between continuing online and switching offline. paySign comes from the arguments
 * Bundle and decides which buttons are visible. findViews binds the views, then registerViews sets
 * listeners and visibility, then getPayInfo fetches the details and fills the text. The listener
 * gets true for switching offline and false for continuing online, while the close and acknowledge
 * buttons only dismiss.
 */
package net.bravivan.yilive.dialog;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.bravivan.library.base.BaseActivity;
import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.pay.model.PayCardInfo;
import net.bravivan.yilive.utils.ToastUtil;

/**
 * 支付线上到线下的弹窗
 */

public class UnlinePayDialog extends BaseDialogFragment implements View.OnClickListener {


    private TextView tvBankInfo;//银行账号信息Textview
    /**
     * Platform line separator put between the fields of the bank text.
     */
    private String lineSeparator = System.getProperty("line.separator");//每行分割
    private Context mContext;
    private LinearLayout bottomLayout;//底部的2个按钮的布局
    private TextView goOnBtn;//继续线上支付按钮
    private TextView goUnlineBtn;//转为线下支付
    private TextView knowBtn;//我知道了按钮


    private UnlineListener unlineListener;
    /**
     * Read from the arguments in onCreate; the values 0 and 6 change which buttons show, and any
     * other value leaves the layout's own visibility.
     */
    private int paySign;

    /**
     * The listener is kept in a field, while paySign travels in the arguments Bundle.
     */
    public static UnlinePayDialog newInstance(UnlineListener listener, int paySign) {
        UnlinePayDialog fragment = new UnlinePayDialog();
        fragment.setUnlineListener(listener);
        Bundle args = new Bundle();
        args.putInt("paySign", paySign);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_unline_pay);
        mContext = getContext();
        // Must be read before findViews, because registerViews switches on it.
        paySign = getArguments().getInt("paySign");
        findViews();
    }


    @Override
    protected void findViews() {
        tvBankInfo = (TextView) findView(R.id.tv_bank_info);
        bottomLayout = (LinearLayout) findView(R.id.bottom_layout);
        goOnBtn = (TextView) findView(R.id.go_on_btn);
        goUnlineBtn = (TextView) findView(R.id.go_un_line_btn);
        knowBtn = (TextView) findView(R.id.know_btn);
        // Listeners and visibility are set before the request, so the buttons work while the text
        // is still loading.
        registerViews();
        getPayInfo();
    }

    @Override
    protected void registerViews() {
        goOnBtn.setOnClickListener(this);
        findView(R.id.close_btn).setOnClickListener(this);
        goUnlineBtn.setOnClickListener(this);
        findView(R.id.copy_btn).setOnClickListener(this);
        knowBtn.setOnClickListener(this);
        switch (paySign) {
            case 0:
                // With 0 the two-button bar is hidden and the single acknowledge button is shown
                // instead.
                bottomLayout.setVisibility(View.GONE);
                knowBtn.setVisibility(View.VISIBLE);
                break;
            case 6:
                // With 6 only the offline button stays in the bar, relabelled "线下支付".
                goOnBtn.setVisibility(View.GONE);
                goUnlineBtn.setText("线下支付");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.copy_btn:
                //复制
                ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                if (cm != null) {
                    // Copies whatever the text view holds at that moment, which is the layout's
                    // initial text if the request has not finished.
                    cm.setPrimaryClip(ClipData.newPlainText("text", tvBankInfo.getText()));
                    ToastUtil.show("银行信息已复制");
                }
                break;
            case R.id.go_on_btn:
                //继续线上支付
                if (unlineListener != null) {
                    unlineListener.getState(false);
                }
                // Dismisses whether or not a listener is set.
                this.dismiss();
                break;
            case R.id.go_un_line_btn:
                //转为线下支付
                if (unlineListener != null) {
                    unlineListener.getState(true);
                }
                // Same as above but reports true.
                this.dismiss();
                break;
            case R.id.close_btn:
                this.dismiss();
                break;
            case R.id.know_btn:
                this.dismiss();
                break;
        }

    }

    /**
     * 获取银行账号信息
     */
    private void getPayInfo() {
        ((BaseActivity) getActivity()).request(RequestBuilder.get()
                .url("https://m.app.example/util/configure/offlinePay.json")
                , new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    // The five fields are joined with four separators; for example account, bank
                    // name, holder, issuing bank and phone become five lines in that order.
                    PayCardInfo cardInfo = response.convertDataToObject(PayCardInfo.class);
                    StringBuilder infoUIStr = new StringBuilder();
                    infoUIStr.append(cardInfo.getBankAccount());
                    infoUIStr.append(lineSeparator);
                    infoUIStr.append(cardInfo.getBankName());
                    infoUIStr.append(lineSeparator);
                    infoUIStr.append(cardInfo.getAccountName());
                    infoUIStr.append(lineSeparator);
                    infoUIStr.append(cardInfo.getIssuingBank());
                    infoUIStr.append(lineSeparator);
                    infoUIStr.append(cardInfo.getCheckPhone());
                    tvBankInfo.setText(infoUIStr.toString());
                } else {
                    // On a server failure the text view keeps its initial content.
                    ToastUtil.show(response.getMessage());
                }
            }

            @Override
            public void onFail(Throwable error) {
                ToastUtil.show(error.getMessage());
            }
        });

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A tap outside the dialog does not close it, so the user must use a button.
        dialog.setCanceledOnTouchOutside(false);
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
        // Width is the full screen width and height wraps the content, matching the BOTTOM
        // gravity.
        return new ViewGroup.LayoutParams(ScreenUtil.getScreenWidth(mContext), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setUnlineListener(UnlineListener unlineListener) {
        this.unlineListener = unlineListener;
    }

    public interface UnlineListener {
        /**
         * True means the user chose offline payment, and false means continue online.
         */
        void getState(boolean isUnline);
    }
}
