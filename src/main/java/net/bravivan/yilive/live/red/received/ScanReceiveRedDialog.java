package net.bravivan.yilive.live.red.received;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import net.bravivan.library.base.BaseActivity;
import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.live.red.FrameAnimationImageView;
import net.bravivan.yilive.money.entity.QDZRequestListener;
import net.bravivan.yilive.money.entity.Response;

/**
 * Shows a reward packet tied to a scanned order number and claims it when tapped. newInstance
 * stores the order number in the arguments, keeps the Callback in a field and makes the dialog
 * non-cancelable, so back presses and outside taps do not close it. onCreate sizes the dialog,
 * inflates scan_dialog_red_received and calls findViews, which wires the open and close buttons.
 * Tapping open disables the button, starts its animation and posts the order number. The result
 * goes to Callback as the raw amount string, or as an error message.
 */
public class ScanReceiveRedDialog extends BaseDialogFragment implements View.OnClickListener {
    private FrameAnimationImageView openButton;
    private int dialogWidth;

    /**
     * Read from the arguments in findViews and sent as the orderNumber parameter of the claim
     * request.
     */
    private String scanOrderNumber;
    /**
     * Lives only in this field and not in the arguments, so a recreated dialog has none and
     * reports nothing.
     */
    private Callback callback;

    public static ScanReceiveRedDialog newInstance(String scanOrderNumber, Callback callback) {
        Bundle bundle = new Bundle();
        bundle.putString("scanOrderNumber", scanOrderNumber);
        ScanReceiveRedDialog dialog = new ScanReceiveRedDialog();
        // The dialog can only be closed by the close button or by the request branches that call
        // dismiss.
        dialog.setCancelable(false);
        dialog.setCallback(callback);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait subtracts 60dp from the screen width. Landscape uses 80% of the screen height
        // minus 48dp.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            dialogWidth = ScreenUtil.getScreenWidth(getActivity()) - ScreenUtil.dip2px(getActivity(), 60f);
        } else {
            //横屏
            dialogWidth = (int) (ScreenUtil.getScreenHeight(getActivity()) * 0.8f) - ScreenUtil.dip2px(getActivity(), 48f);
        }
        // The layout must be set before findViews looks up scan_red_open, scan_red_divider and
        // scan_red_close.
        setContentView(R.layout.scan_dialog_red_received);
        findViews();
    }

    @Override
    protected void findViews() {
        scanOrderNumber = getArguments().getString("scanOrderNumber");

        openButton = (FrameAnimationImageView) findView(R.id.scan_red_open);
        View layout = findView(R.id.scan_red_divider);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        params.width = dialogWidth;
        // The divider keeps a 630:92 ratio, so a width of 900 gives a height of 131.
        params.height = (int) (dialogWidth / 630f * 92f);
        layout.setLayoutParams(params);

        openButton.setOnClickListener(this);
        findView(R.id.scan_red_close).setOnClickListener(this);
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        // The dialog keeps a 630:800 ratio, so a width of 900 gives a height of 1142.
        return new ViewGroup.LayoutParams(dialogWidth, (int) (dialogWidth / 630f * 800f));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scan_red_close:
                dismiss();
                break;
            case R.id.scan_red_open:
                // The button stays disabled after the first tap, so only one request is sent per
                // dialog.
                openButton.setEnabled(false);
                openButton.startOnClick();
                getScanRed();
                break;
        }
    }

    /**
     * Sends the order number to the reward endpoint with the cookie for the same host. Success,
     * server refusal and transport failure each take their own branch in the listener.
     */
    private void getScanRed() {
        ((BaseActivity) getActivity()).request(RequestBuilder.post().url("https://pay.redpacket.example/service/QRCodeGenerator/addScanQRCodeRewardAmount").useCookie("https://pay.redpacket.example")
                .addParameter("orderNumber", scanOrderNumber), new QDZRequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFail(Throwable throwable) {
                if (callback != null) {
                    callback.onError("");
                }
                dismiss();
            }

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    // The amount is taken as the string form of the response data body and
                    // forwarded unparsed. Formatting or converting it is left to the callback.
                    String amount = response.getDatabody().getAsString();
                    if (callback != null) {
                        callback.onGetRed(amount);
                    }
                } else {
                    // A server refusal forwards the response message.
                    if (callback != null) {
                        callback.onError(response.getMsg());
                    }
                    dismiss();
                }
            }
        });
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        /**
         * money is the raw amount string from the response data body.
         */
        void onGetRed(String money);

        void onError(String msg);
    }
}
