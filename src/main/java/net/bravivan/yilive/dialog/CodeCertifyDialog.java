package net.bravivan.yilive.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.library.request.RequestUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.API;
import net.bravivan.yilive.R;

/**
 * Picture captcha asked before an SMS code is sent: shows the captcha image issued for the phone
 * (a tap loads a new one) and hands the typed code to GetResultCode. The caller checks the code
 * and sends it along with the phone.
 */
public class CodeCertifyDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * The captcha image of a phone number; t keeps each load from being served from a cache.
     */
    private static final String IMAGE_CODE_URL = API.live.IP + "/user/getImageCode?phone=%s&t=%s";

    private String phone;
    private EditText codeInput;
    private ImageView codeImage;
    private GetResultCode resultCode;

    public static CodeCertifyDialog CodeCertifyInstance(String phone) {
        Bundle bundle = new Bundle();
        bundle.putString("phone", phone);
        CodeCertifyDialog dialog = new CodeCertifyDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        phone = getArguments() == null ? "" : getArguments().getString("phone");
        setContentView(R.layout.dialog_code_certify);
        codeInput = findView(R.id.code_certify_input);
        codeImage = findView(R.id.code_certify_image);
        codeImage.setOnClickListener(this);
        findView(R.id.code_certify_cancel).setOnClickListener(this);
        findView(R.id.code_certify_sure).setOnClickListener(this);
        loadImage();
    }

    private void loadImage() {
        String url = String.format(IMAGE_CODE_URL, Utils.encodeURL(phone), System.currentTimeMillis());
        Glide.with(this).load(RequestUtil.serverUrl(url))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(codeImage);
    }

    public void setResultCode(GetResultCode resultCode) {
        this.resultCode = resultCode;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.code_certify_image:
                loadImage();
                break;
            case R.id.code_certify_cancel:
                Utils.closeInputMethod(getContext(), codeInput);
                dismiss();
                break;
            case R.id.code_certify_sure:
                Utils.closeInputMethod(getContext(), codeInput);
                if (resultCode != null) {
                    resultCode.resultCode(codeInput.getText().toString().trim());
                }
                dismiss();
                break;
        }
    }

    public interface GetResultCode {
        void resultCode(String code);
    }
}
