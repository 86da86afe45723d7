/*
 * Shows a guide screen with a banner and a submit button. Submitting sends a GET request to enable
 * the wholesale center, with a loading indicator during the call. On success the host activity
 * finishes with result code 256; otherwise the server's message is toasted. The banner height is
 * set to two fifths of the screen width.
 */
package net.bravivan.yilive.circle.wholesale;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.utils.ToastUtil;

/**
 * 批发中心开通引导
 */

public class WholeSaleDescFragment extends BaseNotifyFragment implements View.OnClickListener{
    private ImageView ivBanner;
    private TextView tvSubmit;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_wholesale);
        // Called right after setContentView so that findView can locate the inflated views.
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        ivBanner = (ImageView) findView(R.id.iv_wholesale_bannner);
        tvSubmit = (TextView) findView(R.id.tv_wholesale_submit);
        tvSubmit.setOnClickListener(this);

        measureWidth();
    }

    private void measureWidth() {
        int screenWidth = ScreenUtil.getScreenWidth(getContext());
        // Integer division happens first. For example, 1080 / 5 = 216 and 216 * 2 = 432, and 1081
        // also gives 432, because the remainder is dropped before doubling.
        int imageHeight = screenWidth / 5 * 2;
        ivBanner.getLayoutParams().height = imageHeight;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_wholesale_submit) {
            submitWholeSale();
        }
    }

    private void submitWholeSale() {
        request(RequestBuilder.get().url("https://api.shop.example/circle/salecenterEnable"), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                // A failed request only hides the loading indicator and shows no message.
                hideLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    ToastUtil.show("开通批发中心成功");
                    // The launching screen receives 256 as the result code in its activity-result
                    // callback.
                    getActivity().setResult(256);
                    getActivity().finish();
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }
}
