/*
 * Shows an unopened red packet for a live room and claims it when tapped. newInstance packs the
 * room id and name, circleHead, circleName and the Red (as JSON) into the fragment arguments.
 * onCreate sizes the dialog, inflates the layout and calls findViews, which reads those arguments
 * back, fills the header and wires the open and close buttons. Tapping open disables the button,
 * starts its animation and posts the claim. Every server outcome, success or failure, reports
 * through Callback when one is set and then dismisses the dialog.
 */
package net.bravivan.yilive.live.red.received;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.bravivan.library.base.BaseActivity;
import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.live.red.FrameAnimationImageView;
import net.bravivan.yilive.live.red.Red;
import net.bravivan.yilive.money.entity.QDZRequestListener;
import net.bravivan.yilive.money.entity.Response;

public class ReceiveRedDialog extends BaseDialogFragment implements View.OnClickListener {
    private FrameAnimationImageView openButton;
    /**
     * Pixel width computed once in onCreate. The divider view and getLayoutParams both scale from
     * it, so it must be set before findViews runs.
     */
    private int dialogWidth;

    /**
     * Rebuilt from the JSON argument in findViews. getRed reads its id and getSentence supplies
     * the title.
     */
    private Red red;
    private String liveId;
    private String liveName;
    /**
     * Held only in this field and never in the arguments, so it is null after the fragment is
     * recreated.
     */
    private Callback callback;

    /**
     * Red is stored as a JSON string because the Bundle here only carries strings. findViews
     * parses it back with the same GsonUtil settings.
     */
    public static ReceiveRedDialog newInstance(String liveId, String liveName,
                                               String circleHead, String circleName, Red red, Callback callback) {
        Bundle bundle = new Bundle();
        bundle.putString("liveId", liveId);
        bundle.putString("liveName", liveName);
        bundle.putString("circleHead", circleHead);
        bundle.putString("circleName", circleName);
        bundle.putString("red", GsonUtil.newGson().toJson(red));
        ReceiveRedDialog dialog = new ReceiveRedDialog();
        dialog.setCallback(callback);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait uses the full screen width minus 60dp. Landscape uses 80% of the screen height
        // minus 48dp. For example, if the screen is 1080 px wide and dip2px(60) returns 180, the
        // width is 900.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            dialogWidth = ScreenUtil.getScreenWidth(getActivity()) - ScreenUtil.dip2px(getActivity(), 60f);
        } else {
            //横屏
            dialogWidth = (int) (ScreenUtil.getScreenHeight(getActivity()) * 0.8f) - ScreenUtil.dip2px(getActivity(), 48f);
        }
        // The layout has to be set before findViews, because every findView call looks up views
        // inside it.
        setContentView(R.layout.dialog_red_received);
        findViews();
    }

    @Override
    protected void findViews() {
        // If the arguments bundle is missing, this line throws a NullPointerException, so the
        // dialog must be built through newInstance.
        red = GsonUtil.newGson().fromJson(getArguments().getString("red"), Red.class);
        liveId = getArguments().getString("liveId");
        liveName = getArguments().getString("liveName");
        String circleHead = getArguments().getString("circleHead");
        String circleName = getArguments().getString("circleName");

        // The avatar is loaded from the small-image form of circleHead and drawn as a circle.
        ImageLoadUtils.loadCircleImage(getActivity(), Utils.getSmallImageUrl(circleHead), (ImageView) findView(R.id.red_user_head));
        ((TextView) findView(R.id.red_user_name)).setText(circleName);
        ((TextView) findView(R.id.red_name)).setText(red.getSentence());
        openButton = (FrameAnimationImageView) findView(R.id.red_open);
        // The divider keeps a 630:92 ratio to the dialog width.
        View layout = findView(R.id.red_dialog_divider);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        params.width = dialogWidth;
        // With a width of 900, the height is 900 / 630 × 92 ≈ 131.4, which is truncated to 131.
        params.height = (int) (dialogWidth / 630f * 92f);
        layout.setLayoutParams(params);

        openButton.setOnClickListener(this);
        findView(R.id.red_dialog_close).setOnClickListener(this);
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        // The dialog uses a 630:800 width-to-height ratio. With a width of 900, the height is 900
        // / 630 × 800 ≈ 1142.9, truncated to 1142.
        return new ViewGroup.LayoutParams(dialogWidth, (int) (dialogWidth / 630f * 800f));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.red_dialog_close:
                dismiss();
                break;
            case R.id.red_open:
                // Disabling the button first means a second tap cannot send another claim while
                // the request is in flight. The button is never re-enabled, because every outcome
                // dismisses the dialog.
                openButton.setEnabled(false);
                // The open animation runs alongside the network call rather than waiting for it.
                openButton.startOnClick();
                getRed();
                break;
        }
    }

    /**
     * Claims the packet for this live room with orgId taken from the logged-in AppUser. Every
     * outcome calls callback when one is set; a recreated dialog has none and only dismisses.
     */
    private void getRed() {
        ((BaseActivity) getActivity()).request(RequestBuilder.post().url("https://pay.redpacket.example/service/live/addUserGetRedPacket")
                .useCookie("https://pay.redpacket.example").addParameter("meetId", liveId).addParameter("meetName", liveName)
                .addParameter("id", red.getId()).addParameter("orgId", AppUser.getUser().getNumber()), new QDZRequestListener() {
            @Override
            public void onStart() {

            }

            // A transport failure has no server message, so the callback receives an empty string.
            @Override
            public void onFail(Throwable throwable) {
                if (callback != null) {
                    callback.onError("");
                }
                dismiss();
            }

            @Override
            public void onSuccess(Response response) {
                // isSuccess tells a server-side refusal apart from a granted claim. A refusal
                // passes the server's message to onError.
                if (response.isSuccess()) {
                    // The payload is converted into ReceiveResult, and only its amount is
                    // forwarded.
                    ReceiveResult result = response.convert(ReceiveResult.class);
                    if (callback != null) {
                        // The outer class can read the private amount field directly because
                        // ReceiveResult is nested inside it.
                        callback.onGetRed(result.amount);
                    }
                    dismiss();
                } else {
                    if (callback != null) {
                        callback.onError(response.getMsg());
                    }
                    dismiss();
                }
            }
        });
    }

    /**
     * Also used by newInstance. Calling it again replaces the listener for any request that has
     * not yet completed.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Target type for the claim response. Its fields are filled by the response conversion, since
     * no constructor or setter assigns them.
     */
    public static class ReceiveResult {
        private double amount;
        private String sentence;
    }

    /**
     * onGetRed gets the claimed amount from a successful claim. onError gets the server message,
     * or an empty string when the request itself failed.
     */
    public interface Callback {
        void onGetRed(double amount);

        void onError(String msg);
    }
}
