/*
 * Shows a store's QR code under a caption made from the owner's nick name and the store name, and
 * lets the user save that code as an image. The store arrives as a JSON string under the "circle"
 * argument. initial parses it, and refreshView renders it once the views are bound. The QR image
 * is built only after the avatar request finishes: it embeds the avatar as a logo when the avatar
 * loads, and it is a plain code when the avatar fails.
 */
package net.bravivan.yilive.circle;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.utils.DateUtils;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.circle.entity.Circle;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.utils.ParcelableData;
import net.bravivan.yilive.utils.QRCode;
import net.bravivan.yilive.utils.ToastUtil;

/**
 * 店铺二维码界面
 */
public class CircleInviteCodeFragment extends BaseNotifyFragment {
    /**
     * Parsed from the arguments in initial and null when there are none; refreshView needs it to
     * be set.
     */
    private Circle circle;    //店铺实体
    private TextView codeTextView;  //名称
    private ImageView headImageView;    //头像imageview
    private ImageView qrCodeImageView;  //二维码imageview

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before refreshView below, which reads the store parsed here.
        initial();
        setContentView(R.layout.fragment_circle_invite_code);
        codeTextView = (TextView) findView(R.id.invite_code);
        headImageView = (ImageView) findView(R.id.invite_head);
        qrCodeImageView = (ImageView) findView(R.id.invite_qrcode);
        refreshView(circle);
    }

    private void initial() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            circle = ParcelableData.convert(bundle.getString("circle"), Circle.class);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Adds a text button to the container's title bar; tapping it asks for confirmation before
        // anything is written.
        getContainerActivity().addTextButton("保存二维码", getResources().getColor(R.color.common_title_text_btn), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSaveDialog();
            }
        });
    }

    private void showSaveDialog() {
        TwoButtonDialog dialog = TwoButtonDialog.newInstance("是否需要保存此二维码到手机上？", "否", "是");
        dialog.setOperator(new TwoButtonDialog.Operator() {
            @Override
            public void clickPositiveButton() {
            }

            @Override
            public void clickNegativeButton() {
                // The save runs from the negative-button callback, while the positive one does
                // nothing. The file goes to the root of external storage under a fixed name, and
                // the toast reports the boolean returned by saveBitmapToFile.
                String path = Environment.getExternalStorageDirectory() + "/CircleinviteCode.jpg";
                Bitmap bitmap = QRCode.viewToBitmap(qrCodeImageView);
                boolean isSuc = QRCode.saveBitmapToFile(bitmap, path);
                if (isSuc) {
                    ToastUtil.show("已将此二维码保存到SD卡根目录");
                } else {
                    ToastUtil.show("保存失败");
                }
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    private void refreshView(Circle store) {
        codeTextView.setText(store.getNickName() + "的" + store.getName());
        // The QR payload uses the store id as text, e.g. id 42 becomes "42" and fills the circleId
        // parameter of the share URL.
        final String qrcode = "" + store.getId();
        // The avatar is requested at middle size, and the QR code is built inside the Glide
        // callbacks, so the QR view stays empty until the avatar either loads or fails.
        ImageLoadUtils.loadCircleImage(getActivity(), Utils.getMiddleImageUrl(store.getHead()), headImageView, new RequestListener<String, Bitmap>() {
            @Override
            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                //头像加载失败，生成不带logo的二维码
                qrCodeImageView.setImageBitmap(QRCode.createQRCode(String.format("http://m.circle-app.example/circleShare.html?timeStamp=%s&type=3&circleId=%s", DateUtils.getTimeMills(), qrcode), ScreenUtil.dip2px(getActivity(), 200f)));
                // Returning false lets Glide go on with its default failure handling for the
                // avatar target.
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                // The loaded avatar bitmap becomes the logo. The URL carries the current time,
                // type 3 and the store id, and the code is sized to 200 dp converted to pixels.
                qrCodeImageView.setImageBitmap(QRCode.createQRCodeWithLogo(String.format("http://m.circle-app.example/circleShare.html?timeStamp=%s&type=3&circleId=%s", DateUtils.getTimeMills(), qrcode), ScreenUtil.dip2px(getActivity(), 200f), resource));
                // Returning false lets Glide still put the avatar into headImageView.
                return false;
            }
        });
    }
}
