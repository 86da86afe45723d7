/*
 * Lets a payer enter an amount after scanning a merchant's payment code. The scanned url arrives
 * in the arguments, and its "number" query parameter is sent to the server. The converted CodeInfo
 * then decides the route. A code that is not activated hands its number to NotActivedFragment, and
 * a disabled code shows a toast; both close this activity. Any other result shows the merchant and
 * arms the amount field. The pay button builds a PayInfo from the amount and codeInfo, and a
 * successful payment starts CommonService with the merchant's orgId and closes the screen.
 */
package net.bravivan.yilive.shouqianbao;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.money.entity.PayInfo;
import net.bravivan.yilive.money.entity.QDZRequestListener;
import net.bravivan.yilive.money.entity.Response;
import net.bravivan.yilive.pay.PayFragment;
import net.bravivan.yilive.service.CommonService;
import net.bravivan.yilive.utils.ToastUtil;

public class ScanResultFragment extends BaseNotifyFragment {

    private ImageView headImageView;
    private TextView nameTextView;
    private EditText amountEditText;
    private View payButton;
    /**
     * Written by the getCodeInfo success callback, then read by the pay button and
     * onActivityResult for the merchant's number and orgId.
     */
    private CodeInfo codeInfo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requests the soft keyboard to be visible when this window gains focus, ready for the
        // amount field.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        setContentView(R.layout.fragment_shouqianbao_input_amount);
        findViews();
        String url = getArguments().getString("url");
        HashMap<String, String> parameters = Utils.getUrlParameters(url);
        // Without a "number" parameter no request is made and codeInfo stays null.
        if (parameters.containsKey("number")) {
            getCodeInfo(parameters.get("number"));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes through PayFragment.paySuccess; requestCode and resultCode are not
        // checked, so only the returned data decides.
        if (PayFragment.paySuccess(data)) {
            CommonService.startCircle(getActivity(), codeInfo.getOrgId());
            getActivity().finish();
        }
    }

    @Override
    protected void findViews() {
        headImageView = (ImageView) findView(R.id.shouqianbao_head);
        nameTextView = (TextView) findView(R.id.shouqianbao_name);
        amountEditText = (EditText) findView(R.id.shouqianbao_amount);
        payButton = findView(R.id.shouqianbao_pay);

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty or non-numeric text throws in parseDouble, which is caught, and d stays 0,
                // so the tap does nothing. "12.5" pays 12.5, while "-3" and "NaN" both fail the d
                // > 0 test.
                String s = amountEditText.getText().toString();
                double d = 0;
                try {
                    d = Double.parseDouble(s);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (d > 0) {
                    // The merchant's number and orgId come from the server's CodeInfo, not from
                    // the scanned url. The fragment itself is passed to PayFragment.pay, and the
                    // outcome is read back in onActivityResult.
                    PayInfo payInfo = PayInfo.newPayInfo(31).setAmount(d).setNumber(codeInfo.getNumber()).setOrgId(codeInfo.getOrgId());
                    PayFragment.pay(ScanResultFragment.this, payInfo, "");
                }
            }
        });
    }

    private void getCodeInfo(String number) {
        RequestBuilder requestBuilder = RequestBuilder.get().url("https://pay.example/api/threeCodeToOne/getUserInfo")
                .addHeader("User-Agent", "ExampleLive")
                .addParameter("number", number);
        QDZRequestListener listener = new QDZRequestListener() {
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
                    codeInfo = result.convert(CodeInfo.class);
                    // Routing by message: an exact "未激活" forwards the number to
                    // NotActivedFragment, any message containing "停用" closes with a toast, and
                    // every other message shows the payment form.
                    if ("未激活".equals(codeInfo.getMessage())) { //未激活
                        Bundle bundle = new Bundle();
                        bundle.putString("number", codeInfo.getNumber());
                        JumpUtil.jump(getActivity(), NotActivedFragment.class.getName(), "收款码激活", bundle);
                        getActivity().finish();
                    } else if (codeInfo.getMessage().contains("停用")) {
                        ToastUtil.show("该收款码已停用！\n若需激活，请联系客服人员处理！\n客服热线：400-000-0000");
                        getActivity().finish();
                    } else {
                        showCodeInfo();
                    }
                } else {
                    ToastUtil.show(result.getMsg());
                }
            }
        };
        request(requestBuilder, listener);
    }

    private void showCodeInfo() {
        if (codeInfo != null) {
            ImageLoadUtils.loadCircleImage(getActivity(), codeInfo.getHeadImg(), headImageView);
            nameTextView.setText("向商家“" + codeInfo.getOrgName() + "”付款");
            // The watcher is added only after code info arrives, so typing before then does not
            // change the button or the text size.
            amountEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Any text enables the pay button, even text that parseDouble will reject;
                    // typed amounts show at 30 dp and the empty field at 15 dp.
                    payButton.setEnabled(amountEditText.length() > 0);
                    amountEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, amountEditText.length() > 0 ? 30 : 15);
                }
            });
        }
    }

    /**
     * Response data read through result.convert; this class uses only message, number, orgId,
     * orgName and headImg.
     */
    public static class CodeInfo {

        private String headImg;
        private String message;
        private String number;
        private String orgId;
        private String orgName;
        private String sourceType;
        private String state;

        public String getMessage() {
            return message;
        }

        public String getHeadImg() {
            return headImg;
        }

        public String getOrgId() {
            return orgId;
        }

        public String getNumber() {
            return number;
        }

        public String getOrgName() {
            return orgName;
        }

        public String getSourceType() {
            return sourceType;
        }

        public String getState() {
            return state;
        }
    }

    /**
     * Holder pairing an amount with an order number; unlike CodeInfo it has setters, so code can
     * fill it directly.
     */
    public static class ReceiveResult {

        private double amount;
        private String orderNumber;

        public double getAmount() {
            return amount;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public String getOrderNumber() {
            return orderNumber;
        }

        public void setOrderNumber(String orderNumber) {
            this.orderNumber = orderNumber;
        }
    }

}
