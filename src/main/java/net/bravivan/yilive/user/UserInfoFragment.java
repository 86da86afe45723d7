/*
 * Shows and edits the signed-in user's profile: avatar, nickname, sex, phone, signature and invite
 * code. Once the view exists it fetches the profile, keeps it in the user field and in AppUser,
 * and fills the rows; row clicks are ignored until that field is set. Each edit, a cropped and
 * compressed avatar upload or a text returned by an editor screen, is posted as name/value pairs,
 * and a successful post re-fetches the profile to redraw it. The invite code is queried on every
 * resume, and its row is editable only while no code is set.
 */
package net.bravivan.yilive.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.ArrayList;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.entity.User;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.Utils;
import net.bravivan.library.view.FormSelectView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.dialog.ChooseImageDialog;
import net.bravivan.yilive.product.BigImageFragment;
import net.bravivan.yilive.user.info.EditUserInfoFragment;
import net.bravivan.yilive.user.info.SelectionFragment;
import net.bravivan.yilive.user.info.UserInfoUtil;
import net.bravivan.yilive.user.inviteCode.InviteCodeEditDialog;
import net.bravivan.yilive.user.inviteCode.InviteCodeInfoDialog;
import net.bravivan.yilive.utils.CropUtil;
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.utils.UploadImageUtil;

import rx.Subscriber;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class UserInfoFragment extends BaseNotifyFragment implements View.OnClickListener {
    private LinearLayout headLayout;
    private ImageView headImageView;
    private FormSelectView nameSelectView;
    private FormSelectView sexSelectView;
    private FormSelectView phoneButton;
    private FormSelectView signSelectView;
    private FormSelectView inviteCodeSelectView;
    /**
     * Holds the profile from the last successful fetch; while null, onClick and showUserInfo do
     * nothing.
     */
    private User user;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_user_info);
        findViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles two flows: the crop result, which is compressed and uploaded, and request code
        // 18, where resultCode 19, 20 or 21, the numbers onClick passes for nickname, sex and
        // signature, picks the profile field the returned text updates.
        switch (requestCode) {
            case Crop.REQUEST_CROP:
                if (resultCode == Activity.RESULT_OK) {
                    // The cropped image URI is turned into a file path, which is the file that
                    // gets compressed.
                    final String path = Utils.uriToFile(getActivity(), Crop.getOutput(data));
                    File compressFile = new File(path);
                    // Compression and upload each show and hide the loading indicator in turn; a
                    // failure in either only hides it, with no message and no profile change.
                    Luban.with(getActivity())
                            .load(compressFile)
                            .setCompressListener(new OnCompressListener() {
                                @Override
                                public void onStart() {
                                    showLoading();
                                }

                                @Override
                                public void onSuccess(File file) {
                                    hideLoading();
                                    String filePath = file.getAbsolutePath();
                                    UploadImageUtil.uploadImage(filePath, new Subscriber<UploadImageUtil.Response>() {
                                        @Override
                                        public void onStart() {
                                            showLoading();
                                        }

                                        @Override
                                        public void onCompleted() {

                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            hideLoading();
                                        }

                                        @Override
                                        public void onNext(UploadImageUtil.Response response) {
                                            hideLoading();
                                            // The upload's saved URL is sent as the head field;
                                            // the new avatar appears only after setUserInfo's
                                            // re-fetch redraws the rows.
                                            setUserInfo(new Pair<>("head", response.getSaveurl()));
                                        }
                                    });
                                }

                                @Override
                                public void onError(Throwable e) {
                                    hideLoading();
                                }
                            }).launch();

                }
                break;
            case 18:
                // A missing intent or an empty result string returns here, so a cancelled editor
                // changes nothing; an unmatched resultCode also makes no request.
                if (data == null) return;
                String result = data.getStringExtra("result");
                if (TextUtils.isEmpty(result)) return;
                switch (resultCode) {
                    case 19:
                        setUserInfo(new Pair<>("realName", result));
                        break;
                    case 20:
                        setUserInfo(new Pair<>("sex", result));
                        break;
                    case 21:
                        setUserInfo(new Pair<>("signature", result));
                        break;
                }
                break;
        }
    }

    @Override
    protected void findViews() {
        headLayout = (LinearLayout) findView(R.id.user_info_head);
        headImageView = (ImageView) findView(R.id.user_info_head_image);
        nameSelectView = (FormSelectView) findView(R.id.user_info_name);
        sexSelectView = (FormSelectView) findView(R.id.user_info_sex);
        phoneButton = (FormSelectView) findView(R.id.user_info_change_phone);
        signSelectView = (FormSelectView) findView(R.id.user_info_sign);
        inviteCodeSelectView = (FormSelectView) findView(R.id.user_info_invite_code);
        // The phone row is display-only: its arrow is hidden and registerViews gives it no click
        // listener.
        phoneButton.hideArrow();
        registerViews();
    }

    @Override
    protected void registerViews() {
        headLayout.setOnClickListener(this);
        nameSelectView.setOnClickListener(this);
        sexSelectView.setOnClickListener(this);
        signSelectView.setOnClickListener(this);
        inviteCodeSelectView.setOnClickListener(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The profile is fetched here, once per created view, not on resume; later changes reach
        // the rows through setUserInfo's re-fetch.
        getUserInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The invite code is re-queried on every resume, including returns from the editors, the
        // picker and the crop screen.
        getInviteCode();
    }

    @Override
    public void onClick(View v) {
        // Every row click is dropped until the first successful fetch, since the editors are
        // seeded from user.
        if (user == null) return;
        switch (v.getId()) {
            case R.id.user_info_head:
                chooseImage();
                break;
            case R.id.user_info_name:
                // The number passed last, 19 here, 20 for sex and 21 for signature, is the
                // resultCode that onActivityResult matches to choose the field.
                EditUserInfoFragment.edit(this, "昵称", "保存", "昵称", user.getRealName(), 19);
                break;
            case R.id.user_info_sex:
                SelectionFragment.select(this, "选择性别", user.getSex(), 20, "男", "女");
                break;
            case R.id.user_info_sign:
                EditUserInfoFragment.edit(this, "个性签名", "保存", "个性签名", user.getSignature(), 21);
                break;
            case R.id.user_info_invite_code:
                InviteCodeEditDialog.newInstance(new InviteCodeInfoDialog.Callback() {
                    @Override
                    public void onSuccess(String inviteCode) {
                        // After the dialog reports success the row is set straight from the new
                        // code, which also locks it, with no re-query.
                        setInviteCode(inviteCode);
                    }
                }).show(getFragmentManager(), null);
                break;
        }
    }

    private void chooseImage() {
        ChooseImageDialog dialog = ChooseImageDialog.newInstance(true);
        dialog.setOperator(new ChooseImageDialog.ShowBigOperator() {
            @Override
            public void onShowBigImage() {
                ArrayList<String> image = new ArrayList<>();
                // Viewing the full image reads the head from AppUser, which getUserInfo updates
                // together with the user field.
                User user = AppUser.getUser();
                image.add(user.getHead());
                BigImageFragment.showImages(getActivity(), "查看原图", 0, image);
            }

            @Override
            public void onGetImage(String path) {
                // This fragment is passed to the crop step so its result can arrive in
                // onActivityResult under Crop.REQUEST_CROP.
                CropUtil.crop(getActivity(), path, UserInfoFragment.this);
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    /**
     * A failed or rejected fetch only hides the indicator and leaves user and the rows unchanged.
     */
    private void getUserInfo() {
        UserInfoUtil.getUserInfo(getBaseActivity(), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    user = response.convertDataToObject(User.class);
                    AppUser.setUserInfo(user);
                    showUserInfo();
                }
            }
        });
    }

    private void showUserInfo() {
        if (user == null) return;
        // The avatar loads as a circle from the middle-size URL; the nickname goes through
        // setValue while the other rows write their value text view directly.
        ImageLoadUtils.loadCircleImage(getActivity(), Utils.getMiddleImageUrl(user.getHead()), headImageView);
        nameSelectView.setValue(user.getRealName());
        sexSelectView.getValueTextView().setText(user.getSex());
        phoneButton.getValueTextView().setText(user.getPhone());
        signSelectView.getValueTextView().setText(user.getSignature());
    }

    @SafeVarargs
    private final void setUserInfo(Pair<String, String>... infos) {
        RequestBuilder requestBuilder = RequestBuilder.post().url("https://api.shop-app.example/user/setUserInfo");
        for (Pair<String, String> info : infos) {
            requestBuilder.addParameter(info.first, info.second);
        }
        request(requestBuilder, new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    // Re-fetching instead of patching user keeps the rows and AppUser matched to
                    // what the server stored.
                    getUserInfo();
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    private void getInviteCode() {
        // The row shows a querying text, and is locked, before the request; a network failure
        // leaves that text and the lock in place.
        setInviteCode("查询中...");
        RequestBuilder requestBuilder = RequestBuilder.get().url("https://api.shop-app.example/user/recommendedcode/getmycode")
                .addParameter("userId", AppUser.getUser().getId() + "");
        request(requestBuilder, new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    // A JSON null becomes an empty string, which unlocks the row for entry; a
                    // rejected response shows a failure text that keeps the row locked.
                    if (!response.getData().isJsonNull()) {
                        setInviteCode(response.getData().getAsString());
                    } else {
                        setInviteCode("");
                    }
                } else {
                    setInviteCode("查询失败");
                }
            }
        });
    }

    private void setInviteCode(String text) {
        // An empty text or the literal string null means no code, so the row is enabled with an
        // arrow; any other text, including the querying and failure texts, is shown in a locked
        // row without the arrow.
        if (TextUtils.isEmpty(text) || "null".equals(text)) {
            inviteCodeSelectView.setEnabled(true);
            inviteCodeSelectView.setValue("");
            inviteCodeSelectView.showArrow();
        } else {
            inviteCodeSelectView.setEnabled(false);
            inviteCodeSelectView.setValue(text);
            inviteCodeSelectView.hideArrow();
        }
    }
}
