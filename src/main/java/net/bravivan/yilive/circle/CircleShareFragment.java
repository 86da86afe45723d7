/*
 * Offers four ways to share a store that is passed in as JSON: to WeChat friends, to WeChat
 * Moments, by copying a share link, and by opening the store's QR-code screen. shareCircle
 * serializes the store under the "circle" key and opens this fragment. initial parses that same
 * key back. The QR branch forwards the store under the same key to CircleInviteCodeFragment.
 */
package net.bravivan.yilive.circle;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.utils.DateUtils;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.circle.entity.Circle;
import net.bravivan.yilive.dialog.CopyDialog;
import net.bravivan.yilive.share.ShareSelect;
import net.bravivan.yilive.utils.ParcelableData;
import net.bravivan.yilive.utils.ToastUtil;

public class CircleShareFragment extends BaseNotifyFragment implements View.OnClickListener {

    /**
     * 转入分享界面
     *
     * @param mContext 上下文
     */
    public static void shareCircle(Context mContext, Circle circle) {
        // The store travels as a Gson JSON string, so the receiving side must read the "circle"
        // key and parse it back into a Circle.
        Bundle bundle = new Bundle();
        bundle.putString("circle", GsonUtil.newGson().toJson(circle));
        JumpUtil.jump(mContext, CircleShareFragment.class.getName(), "分享店铺", bundle);
    }

    /**
     * Null when no arguments were passed; the WeChat and link branches dereference it, so this
     * screen should be opened through shareCircle.
     */
    private Circle circle;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Arguments are already attached to the fragment here, so reading them before
        // super.onCreate still works.
        initial();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_circle_share);

        findView(R.id.fragment_weixin_share).setOnClickListener(this);
        findView(R.id.fragment_weixin_circle_share).setOnClickListener(this);
        findView(R.id.fragment_net_share).setOnClickListener(this);
        findView(R.id.fragment_scan_share).setOnClickListener(this);
    }

    private void initial() {
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            circle = ParcelableData.convert(mBundle.getString("circle"), Circle.class);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_weixin_share:
                // Both WeChat branches pass the channel label, the store name and the store id as
                // text.
                ShareSelect.shareCircle("微信好友", getActivity(), circle.getName(), circle.getId() + "");
                break;
            case R.id.fragment_weixin_circle_share:
                ShareSelect.shareCircle("微信朋友圈", getActivity(), circle.getName(), circle.getId() + "");
                break;
            case R.id.fragment_net_share:
                final String qrcode = "" + circle.getId();
                // The link shown carries the current time, type 3 and the store id.
                CopyDialog dialog = CopyDialog.newInstance(String.format("http://m.circle-app.example/circleShare.html?timeStamp=%s&type=3&circleId=%s", DateUtils.getTimeMills(), qrcode));
                dialog.setOperator(new CopyDialog.Operator() {
                    @Override
                    public void clickCopy() {
                        ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        // The timestamp is read again when copying, so the copied link can differ
                        // from the displayed one in its timeStamp value.
                        cmb.setText(String.format("http://m.circle-app.example/circleShare.html?timeStamp=%s&type=3&circleId=%s", DateUtils.getTimeMills(), qrcode));
                        ToastUtil.show("复制成功");
                    }
                });
                dialog.show(getFragmentManager(), null);
                break;
            case R.id.fragment_scan_share:
                Bundle bundle = new Bundle();
                // Forwards the store in the same JSON form that the QR screen's initial reads
                // under "circle".
                bundle.putString("circle", GsonUtil.newGson().toJson(circle));
                JumpUtil.jump(getActivity(), CircleInviteCodeFragment.class.getName(), "店铺二维码", bundle);
                break;
        }
    }
}
