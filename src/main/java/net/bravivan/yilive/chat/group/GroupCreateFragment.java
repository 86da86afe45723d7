/*
 * Screen that creates a group chat from members chosen on an earlier screen. onCreate runs init to
 * read the chosen members into memberIds and to default imageUrl to the current circle's head
 * image, then binds the views. Tapping the icon opens an image chooser and starts a crop;
 * onActivityResult compresses the cropped file, uploads it and replaces imageUrl with the saved
 * URL. The title button calls createGroup, which checks the input, posts the icon URL, trimmed
 * name and member ids, and on success shows a dialog that either opens the new group chat or just
 * closes the activity.
 */
package net.bravivan.yilive.chat.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.chat.ChatFragment;
import net.bravivan.yilive.chat.bean.ChatMemberBean;
import net.bravivan.yilive.chat.bean.GroupInfoBean;
import net.bravivan.yilive.chat.dialog.GroupCreateSucDialog;
import net.bravivan.yilive.chat.utils.Utils;
import net.bravivan.yilive.circle.entity.Circle;
import net.bravivan.yilive.circle.entity.CircleInfo;
import net.bravivan.yilive.dialog.ChooseImageDialog;
import net.bravivan.yilive.utils.CropUtil;
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.utils.UploadImageUtil;

import rx.Subscriber;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * @title 创建群
 */

public class GroupCreateFragment extends BaseNotifyFragment implements View.OnClickListener {

    private ImageView ivGroupIcon;
    private EditText etGroupName;
    private Circle circle;
    /**
     * Comma-separated user ids of the chosen members, with no trailing comma; stays empty when
     * there are no arguments or the selection is empty, and is sent unchanged as userLong.
     */
    private String memberIds = "";
    /**
     * Group icon URL sent to the server: starts as the circle's head image and is replaced only
     * after a successful upload.
     */
    private String imageUrl = "";
    /**
     * Chat ids of the chosen members in selection order; left null when nothing was chosen.
     */
    private String[] members;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init() must run before the views are set up because it sets circle, whose head image is
        // shown as the default group icon.
        init();
        setContentView(R.layout.fragment_group_create);
        ivGroupIcon = (ImageView) findView(R.id.group_head_image);
        etGroupName = (EditText) findView(R.id.group_register_name);
        // Shows the circle head as the icon, matching the initial imageUrl, so a group can be
        // created without picking an image.
        ImageLoadUtils.loadCircleImage(getContext(), circle.getHead(), ivGroupIcon);
        registerViews();
    }

    @Override
    protected void registerViews() {
        super.registerViews();
        ivGroupIcon.setOnClickListener(this);
    }

    /**
     * Builds memberIds by appending Utils.getUserId of each member's chat id with a comma after
     * every entry but the last, so three members give "id1,id2,id3" and one member gives just
     * "id1".
     */
    private void init() {
        circle = CircleInfo.getCircle();
        imageUrl = circle.getHead();
        Bundle bundle = getArguments();
        if (bundle != null) {
            List<ChatMemberBean> data = new ArrayList<>();
            data.addAll(ChooseMemberFragment.getResult(bundle));
            if (!data.isEmpty()) {
                members = new String[data.size()];
                for (int i = 0; i < data.size(); i++) {
                    members[i] = data.get(i).getChatId();
                    if (i == data.size() - 1) {
                        memberIds += Utils.getUserId(data.get(i).getChatId());
                    } else {
                        memberIds += Utils.getUserId(data.get(i).getChatId()) + ",";
                    }
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Adds a text button to the host activity's title bar; pressing it is the only path to
        // createGroup.
        getContainerActivity().addTextButton("完成创建", getResources().getColor(R.color.common_title_text_btn), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createGroup();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the icon view is registered with this listener in registerViews.
        if (v.getId() == R.id.group_head_image) {
            chooseImage();
        }
    }

    /**
     * 选择头像
     */
    private void chooseImage() {
        // A picked image path goes straight to CropUtil with this fragment; the crop result is
        // handled in onActivityResult when it carries Crop.REQUEST_CROP.
        ChooseImageDialog dialog = ChooseImageDialog.newInstance(false);
        dialog.setOperator(new ChooseImageDialog.ShowBigOperator() {
            @Override
            public void onGetImage(String path) {
                CropUtil.crop(getActivity(), path, GroupCreateFragment.this);
            }

            @Override
            public void onShowBigImage() {
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    private void createGroup() {
        // Checks run in order: icon, non-empty name, then length. The empty check uses the
        // untrimmed text, so a name of only spaces passes it but then fails the length check
        // because its trimmed length is 0.
        if (TextUtils.isEmpty(imageUrl)) {
            ToastUtil.show("请设置群头像");
            return;
        }
        if (TextUtils.isEmpty(etGroupName.getText().toString())) {
            ToastUtil.show("请填写群名称");
            return;
        }
        // The name must be 2 to 10 characters inclusive, counted on the trimmed text. The request
        // sends the trimmed text.
        if (etGroupName.getText().toString().trim().length() < 2 || etGroupName.getText().toString().trim().length() > 10) {
            ToastUtil.show("填写群名称(2~10个字)");
            return;
        }
        String url = "https://api.app.example/usergroup/addGroup";
        request(RequestBuilder.post().url(url).addParameter("grouphead", imageUrl)
                .addParameter("groupName", etGroupName.getText().toString().trim())
                .addParameter("userLong", memberIds), new RequestListener() {
            @Override
            public void onStart() {
                // Loading is shown when the request starts and hidden in both onFail and
                // onSuccess.
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
                ToastUtil.show("创建群聊失败");
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                // If the server reports success but the data does not convert to a GroupInfoBean,
                // the loading is hidden and nothing else is shown.
                if (response.isSuccess()) {
                    GroupInfoBean mGroupInfoBean = response.convertDataToObject(GroupInfoBean.class);
                    if (mGroupInfoBean != null) {
                        createSuc(mGroupInfoBean);
                    }
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    /**
     * The positive button opens the new group's chat with the id, name and head returned by the
     * server and then closes the activity; the negative button only closes it.
     */
    private void createSuc(final GroupInfoBean mGroupInfoBean) {
        GroupCreateSucDialog dialog = GroupCreateSucDialog.newInstance();
        dialog.setOperator(new GroupCreateSucDialog.Operator() {
            @Override
            public void clickPositiveButton() {
                ChatFragment.intialGroupChat(getActivity(), mGroupInfoBean.getGroupid() ,1, mGroupInfoBean.getGroupName(), mGroupInfoBean.getGrouphead());
                getActivity().finish();
            }

            @Override
            public void clickNegativeButton() {
                getActivity().finish();
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed crop is handled; a cancelled crop or other request codes leave imageUrl
        // and the icon unchanged.
        if (requestCode == Crop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            final String path = net.bravivan.library.utils.Utils.uriToFile(getActivity(), Crop.getOutput(data));
            // The cropped file is compressed with Luban before upload; loading is shown during
            // compression, hidden on its success, then shown again by the upload subscriber's
            // onStart.
            Luban.with(getActivity())
                    .load(new File(path))
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                            showLoading();
                        }

                        @Override
                        public void onSuccess(File file) {
                            hideLoading();
                            UploadImageUtil.uploadImage(file.getPath(), new Subscriber<UploadImageUtil.Response>() {
                                @Override
                                public void onStart() {
                                    showLoading();
                                }

                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    // On upload failure only the loading is hidden, so the
                                    // previous imageUrl and icon stay in place.
                                    hideLoading();
                                }

                                @Override
                                public void onNext(UploadImageUtil.Response response) {
                                    hideLoading();
                                    // imageUrl changes only here, so createGroup sends the
                                    // uploaded URL only after an upload has succeeded.
                                    imageUrl = response.getSaveurl();
                                    ImageLoadUtils.loadCircleImage(getContext(), imageUrl, ivGroupIcon);
                                }
                            });
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A compression failure also keeps the earlier icon and URL.
                            hideLoading();
                        }
                    }).launch();
        }
    }
}
