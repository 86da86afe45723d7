/*
 * Shows a group chat's detail screen. On every resume it fetches the group record for groupId and
 * stores it in infoBean. It copies that record's member list into beans, which backs a five-column
 * member grid capped at ten cells, and then fills the header, notice, nickname and member-count
 * views. Taps are ignored until a record has loaded; after that they open the nickname editor, the
 * full member list or a large header image, clear chat history, or leave or dissolve the group
 * depending on whether the user founded it. Edits return through onActivityResult, which posts the
 * changed name, notice, nickname or uploaded cropped header image and then reloads through
 * updateData.
 */
package net.bravivan.yilive.chat.group;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.chat.adapter.MemberEditAdapter;
import net.bravivan.yilive.chat.bean.GroupBean;
import net.bravivan.yilive.chat.bean.GroupInfoBean;
import net.bravivan.yilive.chat.dialog.ChatReportDialog;
import net.bravivan.yilive.dialog.ChooseImageDialog;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.product.BigImageFragment;
import net.bravivan.yilive.user.info.EditUserInfoFragment;
import net.bravivan.yilive.utils.CropUtil;
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.utils.UploadImageUtil;

import rx.Subscriber;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 群聊详情
 */
public class GroupUserChatInfoFragment extends BaseNotifyFragment implements View.OnClickListener {

    private TextView tvGroupNick;
    private MemberEditAdapter adapter;

    private View tvGroupMore;
    /**
     * Null until the first successful fetch in updateData. onClick returns early while it is null,
     * but onActivityResult, showDetail and the dialog callbacks read it directly and assume a
     * record is already loaded.
     */
    private GroupInfoBean infoBean;

    private TextView tvGroupNotice;
    private TextView tvGroupDel;
    private ImageView ivGroupIcon;
    private View tvGroupHeader;
    private TextView tvGroupTitle;
    private ImageView tvGroupClick02;
    private ImageView tvGroupClick03;
    private TextView tvGroupCircle;
    private TextView tvGroupMember;
    /**
     * Filled from the "groupId" argument in init and sent as the groupid parameter of every
     * request; it stays an empty string only when the fragment has no arguments bundle at all.
     */
    private String groupId = "";
    private RecyclerView ryGroupMember;
    private View tvGroupClear;
    /**
     * Backs the grid adapter and is replaced wholesale from each fetched record. Its full size,
     * not the ten cells shown, feeds the member count label and the more-members title.
     */
    private List<GroupBean> beans;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run before initViews and registerViews, because the adapter built there reads
        // beans and the requests use groupId.
        init();
        setContentView(R.layout.fragment_group_ad_chat_info);

        initViews();
        registerViews();
    }


    private void init() {
        beans = new ArrayList<>();
        if (null != getArguments()) {
            groupId = getArguments().getString("groupId");

        }

    }

    @Override
    protected void initViews() {
        super.initViews();

        ivGroupIcon = (ImageView) findView(R.id.fragment_iv_circle_icon);
        tvGroupTitle = (TextView) findView(R.id.fragment_group_tv_name);

        tvGroupCircle = (TextView) findView(R.id.fragment_circle_tv_name);


        tvGroupMore = findView(R.id.fragment_members_lin_more);
        tvGroupHeader = findView(R.id.team_info_header);
        ryGroupMember = (RecyclerView) findView(R.id.fragment_group_members);
        tvGroupNotice = (TextView) findView(R.id.fragment_group_tv_notice);

        tvGroupNick = (TextView) findView(R.id.fragment_group_tv_nick);

        tvGroupClear = findView(R.id.fragment_group_lin_clear);
        tvGroupDel = (TextView) findView(R.id.fragment_group_tv_del);

        tvGroupClick02 = (ImageView) findView(R.id.fragment_group_click_02);
        tvGroupClick03 = (ImageView) findView(R.id.fragment_group_click_03);

        tvGroupMember = (TextView) findView(R.id.fragment_group_tv_me);

        // Both icons are hidden for every user on this screen.
        tvGroupClick02.setVisibility(View.GONE);
        tvGroupClick03.setVisibility(View.GONE);

        // The anonymous adapter reads straight from beans, so every change to that list must be
        // followed by notifyDataSetChanged for the grid to match.
        adapter = new MemberEditAdapter(getContext()) {

            @Override
            public GroupBean getGroupBean(int i) {
                return beans.get(i);
            }

            @Override
            public void remove(int removeIndex) {

                // Removal only edits the local list and sends no request; the next updateData
                // refills beans from the server.
                beans.remove(removeIndex);
                adapter.notifyDataSetChanged();

            }

            @Override
            public void add() {

            }


            @Override
            public int getItemCount() {
                // Shows at most ten members: 3 members give 3 cells, 10 give 10, and 11 or more
                // still give 10. The rest are reached through the more-members row.
                if (beans.size() < 11) {

                    return beans.size();
                } else {
                    return 10;
                }

            }

            @Override
            public int getItemViewType(int position) {
                // Every cell uses the icon layout, so the grid never produces add or remove cells.
                return LABLE_ICON;
            }

            @Override
            public void showDetail(int position) {
                // 1: opened by the group owner for another member, 2: otherwise
                int key;
                // For a founder, position 0 still falls to key 2. For example, isfound true with
                // position 3 gives 1, isfound true with position 0 gives 2, and isfound false
                // always gives 2.
                if (infoBean.isfound() && position != 0) {
                    key = 1;
                } else {
                    key = 2;
                }

                Bundle bundle = new Bundle();
                // The member id comes from beans, while the group id is taken from the fetched
                // record rather than from the fragment argument.
                bundle.putString("userId", beans.get(position).getUserId());
                bundle.putString("groupId", infoBean.getGroupid());
                bundle.putInt("EXTRA_GROUP_TYPE", key);
                JumpUtil.jump(getContext(), GroupChatDetailFragment.class.getName(), "个人资料", bundle);

            }
        };
        // Five columns, so the ten capped cells fill at most two rows.
        ryGroupMember.setLayoutManager(new GridLayoutManager(getContext(), 5));
        ryGroupMember.setAdapter(adapter);

    }

    @Override
    protected void registerViews() {
        super.registerViews();
        tvGroupClear.setOnClickListener(this);
        tvGroupDel.setOnClickListener(this);
        tvGroupMore.setOnClickListener(this);
        tvGroupHeader.setOnClickListener(this);
        // The nickname row is looked up here instead of being kept in a field; its id matches the
        // nickname case in onClick.
        findView(R.id.fragment_group_lin_nick).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Every action needs the fetched record, so taps made before the first successful load do
        // nothing.
        if (infoBean == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.fragment_group_lin_clear:
                clearGroupHistory();
                break;
            case R.id.fragment_group_lin_nick:
                // Opens the editor on the current group nickname. The 21 passed here matches the
                // result code that onActivityResult routes to setGroupNick.
                EditUserInfoFragment.edit(this, "群昵称", "完成", "群昵称", infoBean.getGroupUserName(), 21);
                break;
            case R.id.fragment_group_tv_del:
                deleteNotice();
                break;
            case R.id.fragment_members_lin_more:

                int key;
                // Founders get type 1 and other members type 2, the same role split deleteNotice
                // uses. The title shows beans.size(), the full member count rather than the ten
                // grid cells.
                if (infoBean.isfound()) {

                    key = 1;

                } else {
                    key = 2;
                }
                Bundle bundle = new Bundle();
                bundle.putString("groupId", groupId);
                bundle.putInt("EXTRA_GROUP_TYPE", key);
                JumpUtil.jump(getActivity(), MoreGroupMembers.class.getName(), "群组成员(" + beans.size() + ")", bundle);
                break;
            case R.id.team_info_header:
                ArrayList<String> picList = new ArrayList<>();

                // With no header image set, the tap is ignored instead of opening an empty viewer.
                if (TextUtils.isEmpty(infoBean.getGrouphead())) {
                    return;
                } else {
                    picList.add(infoBean.getGrouphead());
                }
                BigImageFragment.showImages(getContext(), "查看大图", 0, picList);
                break;

        }
    }


    private void deleteNotice() {

        // Confirming chooses the endpoint by role: founders dissolve the group through deleteGroup
        // and other members leave through deleteGroupUser. Cancelling does nothing.
        TwoButtonDialog dialog = TwoButtonDialog.newInstance("退出并删除群聊", "确定", "取消");
        dialog.setOperator(new TwoButtonDialog.Operator() {
            @Override
            public void clickPositiveButton() {
                if (infoBean.isfound()) {
                    deleteGroup();
                } else {
                    deleteGroupUser();
                }


            }

            @Override
            public void clickNegativeButton() {

            }
        });
        dialog.show(getFragmentManager(), null);


    }


    /**
     * No server request is made here; only the chat SDK's conversation for this group id is
     * touched.
     */
    public void clearGroupHistory() {
        // The conversation is looked up as a GroupChat. If there is none locally, nothing is
        // cleared, but the success toast is still shown.
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(infoBean.getGroupid(),
                EMConversation.EMConversationType.GroupChat);
        if (conversation != null) {
            conversation.clearAllMessages();

        }
        ToastUtil.show("清空记录成功");

    }


    /**
     * Empties the grid before the request so old members vanish while loading. On failure, or on a
     * response that is not a success, the grid stays empty and infoBean keeps its previous value.
     */
    private void updateData() {
        beans.clear();
        adapter.notifyDataSetChanged();

        String url = "https://api.ytlive.cn/usergroup/findGroupById";

        RequestBuilder builder = RequestBuilder.get().url(url).addParameter("groupid", groupId);
        RequestListener listener = new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable error) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();

                if (response.isSuccess()) {
                    // Replaces the stored record; later clicks and edit results read from this
                    // object.
                    infoBean = response.convertDataToObject(GroupInfoBean.class);
                    beans.clear();
                    adapter.notifyDataSetChanged();
                    // A null or empty member list leaves beans empty, so the count label reads 0.
                    if (infoBean.getGroupUser() != null) {
                        if (infoBean.getGroupUser().size() > 0) {
                            beans.addAll(infoBean.getGroupUser());
                            adapter.notifyDataSetChanged();
                        }
                    }
                    // updateViews runs only after beans is refilled, because its count label reads
                    // beans.size().
                    updateViews();
                }
            }
        };

        request(builder, listener);


    }


    /**
     * Dissolves the group. On success the host activity finishes with RESULT_OK so its caller can
     * react. A failure response shows the server message and keeps the screen open, while a thrown
     * failure only hides the loading indicator.
     */
    private void deleteGroup() {
        String url = "https://api.ytlive.cn/usergroup/deleteGroup";
        RequestBuilder builder = RequestBuilder.post().url(url).addParameter("groupid", groupId);

        RequestListener listener = new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable error) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {

                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                } else {

                    ToastUtil.show(response.getMessage());

                }
            }
        };
        request(builder, listener);


    }

    /**
     * Follows the same outcome handling as deleteGroup, but also sends the current user's id so
     * only that membership is removed.
     */
    private void deleteGroupUser() {
        String url = "https://api.ytlive.cn/usergroup/deleteGroupUser";
        RequestBuilder builder = RequestBuilder.post().url(url).addParameter("groupid", groupId)
                .addParameter("userId", AppUser.getUser().getId() + "");

        RequestListener listener = new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable error) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                } else {

                    ToastUtil.show(response.getMessage());

                }
            }
        };
        request(builder, listener);

    }

    /**
     * Sends the new nickname as realName with a GET request; on success a full reload shows the
     * value the server now holds.
     */
    private void setGroupNick(String nickName) {
        String url = "https://api.ytlive.cn/usergroup/updateGroupById";
        RequestBuilder builder = RequestBuilder.get().url(url)
                .addParameter("groupid", groupId)
                .addParameter("realName", nickName);

        RequestListener listener = new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable error) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {

                    updateData();
                } else {

                    ToastUtil.show(response.getMessage());

                }
            }
        };
        request(builder, listener);
    }


    /**
     * Always sends all three fields, so callers pass the stored values for the fields they leave
     * unchanged. For example, a new name is sent with infoBean's existing head and notice.
     */
    private void setGroupInfo(String headUrl, String name, String description) {


        String url = "https://api.ytlive.cn/usergroup/updateGroup";
        RequestBuilder builder = RequestBuilder.post().url(url)
                .addParameter("groupid", groupId)
                .addParameter("groupName", name)
                .addParameter("grouphead", headUrl)
                .addParameter("groupAdvert", description);

        RequestListener listener = new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable error) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {

                    updateData();
                } else {

                    ToastUtil.show(response.getMessage());

                }
            }
        };
        request(builder, listener);
    }

    /**
     * Only reads infoBean and beans, so it must run after both have been set from a successful
     * response.
     */
    private void updateViews() {

        ImageLoadUtils.loadCircleImage(getContext(), infoBean.getGrouphead(), ivGroupIcon);
        tvGroupTitle.setText(infoBean.getGroupName());
        tvGroupCircle.setText(infoBean.getCircleName());
        tvGroupNotice.setText(infoBean.getGroupAdvert());
        tvGroupNick.setText(infoBean.getGroupUserName());

        tvGroupMember.setText("成员 (" + beans.size() + ")");
        // The delete button's label follows the same founder flag that deleteNotice uses to choose
        // between dissolving and leaving.
        if (infoBean.isfound()) {
            tvGroupDel.setText("解散并删除");


        } else {
            tvGroupDel.setText("退出并删除");
        }
    }

    // 选择图片并裁剪
    private void chooseImage() {

        // The picked image goes to the crop flow with this fragment as the result target, so the
        // cropped output returns through the Crop request codes in onActivityResult.
        ChooseImageDialog dialog = ChooseImageDialog.newInstance(false);

        dialog.setOperator(new ChooseImageDialog.ShowBigOperator() {
            @Override
            public void onGetImage(String imagePath) {

                CropUtil.crop(getActivity(), imagePath, GroupUserChatInfoFragment.this);

            }

            @Override
            public void onShowBigImage() {

            }
        });
        dialog.show(getFragmentManager(), null);


    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on every resume also picks up changes made in screens opened from here, such
        // as the member list or the detail editors.
        updateData();
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {

        // Request code 18 carries text edits, and its result code selects which field changed; the
        // Crop request codes carry the new header image.
        switch (requestCode) {
            case 18:

                if (data == null) {
                    return;
                }

                String result = data.getStringExtra("result");
                // Empty text is ignored, so an edit returned here can't set a blank name, notice
                // or nickname.
                if (!TextUtils.isEmpty(result)) {

                    switch (resultCode) {
                        case 19:
                            // Result code 19 changes the group name, 20 the notice and 21 the
                            // nickname; any other code is ignored.
                            setGroupInfo(infoBean.getGrouphead(), result, infoBean.getGroupAdvert());
                            break;
                        case 20:

                            setGroupInfo(infoBean.getGrouphead(), infoBean.getGroupName(), result);
                            break;

                        case 21:
                            setGroupNick(result);

                            break;
                        default:
                            break;
                    }

                }


                break;

            case Crop.REQUEST_PICK:
            case Crop.REQUEST_CROP:
                // The pick case falls through to this check and does nothing; only a successful
                // crop continues.
                if (requestCode == Crop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
                    Uri output = Crop.getOutput(data);
                    // The crop output URI becomes a file path, which Luban compresses. The
                    // compressed file is then uploaded, and the saved URL is posted as the new
                    // header, after which setGroupInfo reloads the screen.
                    String path = Utils.uriToFile(getActivity(), output);

                    Luban.with(getActivity())
                            .load(new File(path))
                            .setCompressListener(new OnCompressListener() {
                                @Override
                                public void onStart() {
                                    showLoading();
                                }

                                @Override
                                public void onSuccess(File file) {

                                    // The loading indicator is hidden between compression and
                                    // upload, then shown again by the upload subscriber's onStart.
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
                                            hideLoading();
                                        }

                                        @Override
                                        public void onNext(UploadImageUtil.Response response) {
                                            hideLoading();

                                            // Name and notice are resent unchanged from infoBean,
                                            // so only the header image changes.
                                            setGroupInfo(response.getSaveurl(), infoBean.getGroupName(), infoBean.getGroupAdvert());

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
            default:


        }


    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Adds a report button to the host toolbar; confirming in the report dialog calls
        // addReport.
        getContainerActivity().addImageButton(R.mipmap.icon_more_control, "举报", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ChatReportDialog dialog = ChatReportDialog.newInstance();
                dialog.setOperator(new ChatReportDialog.Operator() {
                    @Override
                    public void onReport() {

                        addReport();

                    }
                });
                dialog.show(getFragmentManager(), null);


            }
        });

    }


    /**
     * Posts a report for this group. It shows a toast only on a success response, and no loading
     * indicator is shown.
     */
    private void addReport() {

        String url = "https://api.ytlive.cn/usergroup/reportGroup";
        RequestBuilder builder = RequestBuilder.post().url(url).addParameter("groupid", groupId);

        RequestListener listener = new RequestListener() {

            @Override
            public void onSuccess(Response response) {

                if (response.isSuccess()) {
                    ToastUtil.show("举报成功");
                }
            }

            @Override
            public void onFail(Throwable e) {

            }

            @Override
            public void onStart() {

            }
        };
        request(builder, listener);

    }
}
