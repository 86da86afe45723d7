/*
 * Shows the signed-in user's own payment QR code. On creation it sizes the code area to the screen
 * width, loads the user's avatar and posts a request. A successful result is converted into
 * CodeInfo. A missing qrCode or an empty url opens NotActiveDialog; otherwise showCodeInfo draws
 * the org name and a QR bitmap built from the url. The codeInfo field is shared between that
 * callback and showCodeInfo, so there is only data to show after a successful response. A long
 * press on the save view offers to write that view as an image to external storage.
 */
package net.bravivan.yilive.shouqianbao;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.money.entity.QDZRequestListener;
import net.bravivan.yilive.money.entity.Response;
import net.bravivan.yilive.utils.QRCode;
import net.bravivan.yilive.utils.ToastUtil;

public class MyShouqianbaoFragment extends BaseNotifyFragment {

    private ImageView codeImageView;
    /**
     * Set only by the success callback in getMyCode and null until then, which is why showCodeInfo
     * checks it first.
     */
    private CodeInfo codeInfo;
    private ImageView headImageView;
    private TextView nameTextView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_shouqianbao_mine);
        View codeBack = findView(R.id.my_shouqianma_code_back);
        codeImageView = (ImageView) findView(R.id.my_shouqianma_code);
        // The casts require the back view to sit in a LinearLayout and the code image in a
        // FrameLayout; other parents in the layout file would throw ClassCastException here.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) codeBack.getLayoutParams();
        // Sizes follow a 750-unit-wide design scaled to the real width. On a 1080 px screen
        // (factor 1.44) the back area becomes 1080 × 1008, the code 495 × 495 (344 × 1.44 =
        // 495.36, truncated) and its top margin 89 (62 × 1.44 = 89.28).
        int width = ScreenUtil.getScreenWidth(getActivity());
        params.width = width;
        params.height = (int) (width / 750f * 700f);
        codeBack.setLayoutParams(params);
        FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) codeImageView.getLayoutParams();
        params1.width = (int) (width / 750f * 344f);
        params1.height = params1.width;
        params1.gravity = Gravity.CENTER_HORIZONTAL;
        params1.topMargin = (int) (width / 750f * 62f);
        codeImageView.setLayoutParams(params1);

        headImageView = (ImageView) findView(R.id.my_shouqianma_head);
        nameTextView = (TextView) findView(R.id.my_shouqianma_name);
        // The avatar comes from the logged-in AppUser, not from CodeInfo; its headImg is not read
        // in this class.
        ImageLoadUtils.loadCircleImage(getActivity(), Utils.getSmallImageUrl(AppUser.getUser().getHead()), headImageView);

        findView(R.id.my_shouqianma_save).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The long-pressed view is handed to the dialog, and that view, not codeImageView,
                // is what gets rendered into the saved bitmap.
                showSaveDialog(v);
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });
        // Started only after every view is looked up, so the response callbacks can use
        // nameTextView, codeImageView and the disabled overlay.
        getMyCode();
    }

    private void showSaveDialog(final View codeView) {
        TwoButtonDialog dialog = TwoButtonDialog.newInstance("是否需要保存此二维码到手机上？", "否", "是");
        dialog.setOperator(new TwoButtonDialog.Operator() {
            @Override
            public void clickPositiveButton() {
            }

            // Saving runs from the negative-button callback; the positive callback has no body.
            @Override
            public void clickNegativeButton() {
                // Every save targets the same fixed file name in the external storage root, and
                // the toast reflects the boolean that saveBitmapToFile returns.
                String filepath = Environment.getExternalStorageDirectory() + "/示例应用收款码.jpg";
                Bitmap bitmap = QRCode.viewToBitmap(codeView);
                if (QRCode.saveBitmapToFile(bitmap, filepath)) {
                    ToastUtil.show("已将此二维码保存到SD卡根目录");
                } else {
                    ToastUtil.show("保存失败");
                }
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    private void getMyCode() {
        // No parameters are added; the request relies on the cookie that useCookie sets up for the
        // pay host.
        RequestBuilder requestBuilder = RequestBuilder.post()
                .url("https://pay.example/api/QRCodeGenerator/isHaveQRCode")
                .useCookie("https://pay.example");
        QDZRequestListener listener = new QDZRequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                // On failure only the loading indicator is hidden, and the screen stays without a
                // code.
                hideLoading();
            }

            @Override
            public void onSuccess(Response result) {
                hideLoading();
                if (result.isSuccess()) {
                    codeInfo = result.convert(CodeInfo.class);
                    // A missing qrCode object or an empty url is treated as not activated;
                    // NotActiveDialog then finishes the activity when it is dismissed.
                    if (codeInfo.getQrCode() == null ||
                            TextUtils.isEmpty(codeInfo.getQrCode().getUrl())) {
                        NotActiveDialog dialog = new NotActiveDialog();
                        dialog.show(getFragmentManager(), null);
                    } else {
                        showCodeInfo();
                        // The code is still drawn, and the disabled overlay is placed on top only
                        // for the exact state string; nothing here hides the overlay again.
                        if (codeInfo.getQrCode().getState().equals("停用")) {
                            findView(R.id.my_shouqianma_code_disable).setVisibility(View.VISIBLE);
                        }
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
            // Relies on getQrCode() being non-null, which getMyCode checks before calling here.
            nameTextView.setText(codeInfo.getQrCode().getOrgName());
            codeImageView.setImageBitmap(QRCode.createQRCode(codeInfo.getQrCode().getUrl()));
        }
    }

    /**
     * Shape of the response data read by result.convert; nothing in this class writes these
     * fields, so their values come only from that conversion.
     */
    public static class CodeInfo {

        private String headImg;
        private QrCode qrCode;

        public String getHeadImg() {
            return headImg;
        }

        public QrCode getQrCode() {
            return qrCode;
        }

        /**
         * Of these fields, this class reads url (the QR content and the activation check), orgName
         * (the label) and state (the disabled overlay).
         */
        public static class QrCode {
            private String account;
            private String activationTime;
            private String addTime;
            private String address;
            private String id;
            private String mobile;
            private String number;
            private String orgId;
            private String orgName;
            private String state;
            private String url;

            public String getAccount() {
                return account;
            }

            public String getActivationTime() {
                return activationTime;
            }

            public String getAddTime() {
                return addTime;
            }

            public String getAddress() {
                return address;
            }

            public String getId() {
                return id;
            }

            public String getMobile() {
                return mobile;
            }

            public String getNumber() {
                return number;
            }

            public String getOrgId() {
                return orgId;
            }

            public String getOrgName() {
                return orgName;
            }

            public String getState() {
                return state;
            }

            public String getUrl() {
                return url;
            }
        }
    }

}
