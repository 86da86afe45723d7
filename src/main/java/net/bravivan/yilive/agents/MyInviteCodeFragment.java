/*
 * Shows the current agent's invite card (code, name, agent date, avatar and a QR code) from an
 * AgentIndex passed as a Parcelable. The QR encodes the API host plus the index's url and is drawn
 * only after the avatar load finishes. A loaded avatar becomes the QR's centre logo; a failed load
 * uses the launcher icon. A long press offers to save the displayed QR image to external storage.
 */
package net.bravivan.yilive.agents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.utils.DateUtils;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.agents.model.AgentIndex;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.utils.QRCode;
import net.bravivan.yilive.utils.ToastUtil;

public class MyInviteCodeFragment extends BaseNotifyFragment {


    /**
     * A null AgentIndex opens nothing. onCreate reads the argument without a null check, so this
     * screen relies on being entered through here.
     */
    public static void open(Context context, AgentIndex agentIndex) {
        if (agentIndex != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("agent", agentIndex);
            JumpUtil.jump(context, MyInviteCodeFragment.class.getName(), "我的邀请码", bundle);
        }
    }

    private TextView codeTextView, nameTextView, dateTextView;
    private ImageView qrCodeImageView, headImageView, inviteLogo;
    private AgentIndex agentIndex;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        agentIndex = getArguments().getParcelable("agent");
        setContentView(R.layout.fragment_agents_my_invite_code);
        codeTextView = (TextView) findView(R.id.invite_code);
        headImageView = (ImageView) findView(R.id.invite_head);
        inviteLogo = (ImageView) findView(R.id.iv_invite_logo);
        nameTextView = (TextView) findView(R.id.invite_name);
        dateTextView = (TextView) findView(R.id.invite_date);
        qrCodeImageView = (ImageView) findView(R.id.invite_qrcode);
        // The badge follows the logged-in app user, not the AgentIndex: the agent badge for
        // agents, the clerk badge for everyone else.
        if(AppUser.getUser().isAgent()){
            inviteLogo.setImageResource(R.mipmap.yys_verify_agent);
        }else{
            inviteLogo.setImageResource(R.mipmap.ywy_vertify_clerk);
        }
        codeTextView.setText(agentIndex.getCode());
        nameTextView.setText(agentIndex.getAgentName());
        // The agent time is formatted as year, month and day with Chinese unit characters.
        dateTextView.setText(DateUtils.date2String(agentIndex.getAgentTime(), "yyyy年MM月dd日"));
        // The QR image waits on this load because its logo comes from the avatar result.
        ImageLoadUtils.loadCircleImage(getActivity(), Utils.getMiddleImageUrl(agentIndex.getAgentHead()), headImageView, new RequestListener<String, Bitmap>() {
            @Override
            public boolean onException(final Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                // On failure the launcher icon is decoded as the logo. The code is 165 dp,
                // converted to pixels.
                qrCodeImageView.setImageBitmap(QRCode.createQRCodeWithLogo("https://api.live-app.example" + agentIndex.getUrl(),
                        ScreenUtil.dip2px(getActivity(),165),BitmapFactory.decodeResource(getResources(),R.mipmap.ic_launcher)));
                // Returning false lets Glide continue its normal failure handling for the head
                // view.
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                qrCodeImageView.setImageBitmap(QRCode.createQRCodeWithLogo("https://api.live-app.example" + agentIndex.getUrl(),
                        ScreenUtil.dip2px(getActivity(),165),resource));
                // Returning false leaves Glide to set the avatar into headImageView as usual.
                return false;
            }
        });
        qrCodeImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showSaveDialog();
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    /**
     * Asks before saving. The save runs from clickNegativeButton; the positive callback is empty.
     */
    private void showSaveDialog() {
        TwoButtonDialog dialog = TwoButtonDialog.newInstance("是否需要保存此二维码到手机上？", "否", "是");
        dialog.setOperator(new TwoButtonDialog.Operator() {
            @Override
            public void clickPositiveButton() {

            }

            @Override
            public void clickNegativeButton() {
                //执行保存操作

                String path = Environment.getExternalStorageDirectory() + "/inviteCode.jpg";
                // The bitmap is taken from the view as currently displayed rather than
                // regenerated. The path name is fixed, so every save targets the same file at the
                // storage root, and the toast follows the boolean result.
                if (QRCode.saveBitmapToFile(QRCode.viewToBitmap(qrCodeImageView), path)) {
                    ToastUtil.show("已将此二维码保存到SD卡根目录");
                } else {
                    ToastUtil.show("保存失败");
                }
            }
        });
        dialog.show(getFragmentManager(), null);
    }
}
