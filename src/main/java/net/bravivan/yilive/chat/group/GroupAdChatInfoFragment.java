/*
 * Shows and edits one chat group's settings. Every onResume calls updateData, which fetches the
 * group by the id from the arguments, refills the member grid and redraws the header through
 * updateViews. Edits come back through onActivityResult from EditGroupInfoFragment, the image
 * cropper or ChooseMemberFragment. They are sent by setGroupInfo, setGroupNick or updateMembers,
 * and each success calls updateData again. Taps wait for infoBean, which stays null until a fetch
 * succeeds. Leaving or dissolving the group, chosen by the founder flag, finishes the host
 * activity with RESULT_OK.
 */
package net.bravivan.yilive.chat.group;

import android.app.Activity;
import android.content.Intent;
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
import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.chat.adapter.MemberEditAdapter;
import net.bravivan.yilive.chat.bean.ChatMemberBean;
import net.bravivan.yilive.chat.bean.GroupBean;
import net.bravivan.yilive.chat.bean.GroupInfoBean;
import net.bravivan.yilive.chat.dialog.ChatReportDialog;
import net.bravivan.yilive.dialog.ChooseImageDialog;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.product.BigImageFragment;
import net.bravivan.yilive.utils.CropUtil;
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.utils.UploadImageUtil;

import rx.Subscriber;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class GroupAdChatInfoFragment extends BaseNotifyFragment implements View.OnClickListener {

    /**
     * Backs the member grid. It is cleared at the start of each fetch and replaced from the
     * response.
     */
    private List<GroupBean> beans;
    /**
     * Last fetched group details. It is null until the first successful updateData, so onClick
     * ignores taps before then.
     */
    private GroupInfoBean infoBean;
    /**
     * Starts empty, but Bundle.getString replaces it with null if the arguments lack the "groupId"
     * key.
     */
    private String groupId = "";
    private ImageView ivGroupIcon;
    private TextView tvGroupTitle;
    private TextView tvGroupCircle;
    private View tvGroupMore;
    private RecyclerView ryGroupMember;
    private TextView tvGroupNotice;
    private TextView tvGroupNick;
    private View tvGroupClear;
    private TextView tvGroupDel;
    private TextView tvGroupMember;

    private MemberEditAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init runs before initViews so that beans exists before the adapter, which reads it, is
        // created.
        init();
        setContentView(R.layout.fragment_group_chat_info);

        initViews();
        registerViews();
    }

    private void init() {
        beans = new ArrayList<>();
        if (getArguments() != null) {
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
        ryGroupMember = (RecyclerView) findView(R.id.fragment_group_members);
        tvGroupNotice = (TextView) findView(R.id.fragment_group_tv_notice);
        tvGroupNick = (TextView) findView(R.id.fragment_group_tv_nick);
        tvGroupClear = findView(R.id.fragment_group_lin_clear);
        tvGroupDel = (TextView) findView(R.id.fragment_group_tv_del);
        tvGroupMember = (TextView) findView(R.id.fragment_group_tv_me);

        // The adapter keeps no list of its own. It reads and removes entries in beans through
        // these overrides and shows at most ten cells, the last being the add-member cell.
        adapter = new MemberEditAdapter(getContext()) {
            @Override
            public GroupBean getGroupBean(int position) {
                return beans.get(position);
            }

            @Override
            public void remove(int position) {
                beans.remove(position);
                // remove changes only the local list. No request is sent here, and the next
                // updateData restores the server's list.
                adapter.notifyDataSetChanged();
            }

            @Override
            public int getItemCount() {
                // Below ten members, the grid shows every member plus the add cell. From ten
                // members on, it stops at ten cells. For example, 3 members give 4 cells and 12
                // members give 10 cells: nine members and the add cell.
                if (beans.size() < 10) {
                    return beans.size() + 1;
                }
                return 10;
            }

            @Override
            public void add() {
                addMembers();
            }

            @Override
            public void showDetail(int position) {
                // A founder tapping any member except the first cell opens the detail as type 1.
                // Everyone else, and any tap on position 0, gets type 2.
                int type = (infoBean.isfound() && position != 0) ? 1 : 2;
                Bundle bundle = new Bundle();
                bundle.putString("userId", beans.get(position).getUserId());
                bundle.putString("groupId", infoBean.getGroupid());
                bundle.putInt("EXTRA_GROUP_TYPE", type);
                JumpUtil.jump(getContext(), GroupChatDetailFragment.class.getName(), "个人资料", bundle);
            }

            @Override
            public int getItemViewType(int position) {
                // the last cell is the "add member" button
                if (beans.size() < 10) {
                    // With fewer than ten members, the add cell sits right after the last member,
                    // for example index 3 for three members.
                    if (position == beans.size()) {
                        return LABLE_ADD;
                    }
                } else {
                    // At ten or more members the cell at index 9 is the add cell, so the tenth and
                    // later members are not shown in the grid.
                    if (position == 9) {
                        return LABLE_ADD;
                    }
                }
                return LABLE_ICON;
            }
        };
        ryGroupMember.setLayoutManager(new GridLayoutManager(getContext(), 5));
        ryGroupMember.setAdapter(adapter);
    }

    private void addMembers() {
        String members = "";
        // Joins the current members' chat ids with commas and no trailing comma, so a, b and c
        // become "a,b,c". The list goes to the member chooser, whose answer returns to
        // onActivityResult under ChooseMemberFragment.resultCode.
        for (int i = 0; i < beans.size(); i++) {
            if (i == beans.size() - 1) {
                members += (beans.get(i).getChatId());
            } else {
                members += (beans.get(i).getChatId() + ",");
            }
        }
        ChooseMemberFragment.chooseMemners(this, members, ChooseMemberFragment.CHOOSE_ADD_MEMBER);
    }

    @Override
    protected void registerViews() {
        super.registerViews();

        tvGroupClear.setOnClickListener(this);
        tvGroupDel.setOnClickListener(this);
        tvGroupMore.setOnClickListener(this);
        // All rows share this fragment as their listener, and onClick tells them apart by view id.
        findView(R.id.team_info_header).setOnClickListener(this);

        findView(R.id.fragment_group_lin_name).setOnClickListener(this);
        findView(R.id.fragment_group_lin_notice).setOnClickListener(this);
        findView(R.id.fragment_group_lin_nick).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Every branch below reads infoBean, so taps before the first successful fetch do nothing.
        if (infoBean == null) return;
        switch (v.getId()) {
            case R.id.fragment_group_lin_clear:
                clearGroupHistory();//清除聊天记录
                break;
            case R.id.fragment_group_tv_del:
                deleteNotice();//退出并删除群聊
                break;
            case R.id.fragment_members_lin_more:
                // Founders open the full member list as type 1 and others as type 2. The title
                // shows the count of members loaded here, not the count shown in the grid.
                int type = (infoBean.isfound()) ? 1 : 2;
                Bundle bundle = new Bundle();
                bundle.putString("groupId", groupId);
                bundle.putInt("EXTRA_GROUP_TYPE", type);
                JumpUtil.jump(getActivity(), MoreGroupMembers.class.getName(), "群组成员(" + beans.size() + ")", bundle);
                break;
            case R.id.team_info_header:
                chooseImage();
                break;
            case R.id.fragment_group_lin_name:
                // Each edit passes the field title, hint, current value, length cap and a result
                // code: 19 for the name (cap 10), 20 for the notice (cap 50) and 21 for the
                // nickname (cap 8). onActivityResult's request-18 branch switches on these codes.
                EditGroupInfoFragment.edit(this, "群聊名称", "请输入群名称(2~10个字)", infoBean.getGroupName(), 10, 19);
                break;
            case R.id.fragment_group_lin_notice:
                EditGroupInfoFragment.edit(this, "群公告", "请输入群公告(50个字以内)", infoBean.getGroupAdvert(), 50, 20);
                break;
            case R.id.fragment_group_lin_nick:
                EditGroupInfoFragment.edit(this, "群昵称", "请输入群昵称(8个字以内)", infoBean.getGroupUserName(), 8, 21);
                break;
        }
    }

    private void deleteNotice() {
        // Asks for confirmation first. On confirm, a founder dissolves the whole group and anyone
        // else only removes themselves; cancel does nothing.
        TwoButtonDialog dialog = TwoButtonDialog.newInstance("解散并删除群聊", "确定", "取消");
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

    public void clearGroupHistory() {
        // The conversation is looked up as a GroupChat by the group id. If none exists nothing is
        // cleared, but the success toast still shows.
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(
                infoBean.getGroupid(), EMConversation.EMConversationType.GroupChat);
        if (conversation != null) {
            conversation.clearAllMessages();
        }

        ToastUtil.show("清空记录成功");
    }

    private void updateData() {
        // Clearing before the request empties the grid while loading. If the fetch fails or the
        // response is not a success, the grid stays empty and infoBean keeps its previous value.
        beans.clear();
        adapter.notifyDataSetChanged();
        request(RequestBuilder.get().url("https://api.chatservice.example/usergroup/findGroupById")
                .addParameter("groupid", groupId), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable t) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    // infoBean is replaced on every successful fetch. If the group has a null or
                    // empty member list, beans stays empty from the clear above.
                    infoBean = response.convertDataToObject(GroupInfoBean.class);

                    if (infoBean.getGroupUser() != null && infoBean.getGroupUser().size() > 0) {
                        beans.clear();
                        beans.addAll(infoBean.getGroupUser());
                        adapter.notifyDataSetChanged();
                    }

                    // updateViews runs after beans is refilled so the member count in the header
                    // matches the grid.
                    updateViews();
                }
            }
        });
    }

    private void deleteGroup() {
        // Dissolves the group and is reached only when the founder flag is set. On success the
        // host activity finishes with RESULT_OK; otherwise the server's message is shown and the
        // screen stays.
        request(RequestBuilder.post().url("https://api.chatservice.example/usergroup/deleteGroup")
                .addParameter("groupid", groupId), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable t) {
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
        });
    }

    private void deleteGroupUser() {
        // Removes only the current user from the group for non-founders. Its success and failure
        // handling matches deleteGroup.
        request(RequestBuilder.post().url("https://api.chatservice.example/usergroup/deleteGroupUser")
                .addParameter("groupid", groupId), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable t) {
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
        });
    }

    private void setGroupNick(String nick) {
        // Sends only the user's own display name in this group. Success reloads everything, so the
        // nickname row shows the stored value rather than the typed one.
        request(RequestBuilder.get().url("https://api.chatservice.example/usergroup/updateGroupById")
                .addParameter("groupid", groupId).addParameter("realName", nick), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable t) {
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
        });
    }

    private void setGroupInfo(String icon, String name, String notice) {
        // The update sends head image, name and notice together. Callers pass infoBean's current
        // values for the fields they leave alone; for example, a new name goes with the existing
        // head and notice.
        request(RequestBuilder.post().url("https://api.chatservice.example/usergroup/updateGroup")
                .addParameter("groupid", groupId)
                .addParameter("groupName", name)
                .addParameter("grouphead", icon)
                .addParameter("groupAdvert", notice), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable t) {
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
        });
    }

    private void updateViews() {
        // Fills the header from infoBean. The delete button's text follows the founder flag, and
        // addReportButton is called on every refresh.
        ImageLoadUtils.loadCircleImage(getContext(), infoBean.getGrouphead(), ivGroupIcon);
        tvGroupTitle.setText(infoBean.getGroupName());
        tvGroupCircle.setText(infoBean.getCircleName());
        tvGroupNotice.setText(infoBean.getGroupAdvert());
        tvGroupNick.setText(infoBean.getGroupUserName());
        tvGroupMember.setText("成员 (" + beans.size() + ")");
        if (infoBean.isfound()) {
            tvGroupDel.setText("解散并删除");
        } else {
            tvGroupDel.setText("退出并删除");
        }

        addReportButton();
    }

    private void chooseImage() {
        ChooseImageDialog dialog = ChooseImageDialog.newInstance(true);
        // The chooser can show the current head full size or hand back a picked image path. That
        // path goes to the cropper with this fragment as the target, so the cropped result arrives
        // here under Crop.REQUEST_CROP.
        dialog.setOperator(new ChooseImageDialog.ShowBigOperator() {
            @Override
            public void onShowBigImage() {
                ArrayList<String> urls = new ArrayList<>();
                urls.add(infoBean.getGrouphead());
                BigImageFragment.showImages(getContext(), "查看大图", 0, urls);
            }

            @Override
            public void onGetImage(String path) {
                CropUtil.crop(getActivity(), path, GroupAdChatInfoFragment.this);
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fetch runs on every return to the front, including coming back from the edit,
        // chooser and member screens opened here. Their own result handlers also trigger a reload
        // after a successful request.
        updateData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        switch (requestCode) {
            // A cropped image is turned into a file path, compressed with Luban and uploaded. The
            // saved URL then goes to setGroupInfo with the current name and notice. Each stage
            // shows loading on start and hides it on success or error.
            case Crop.REQUEST_CROP:
                if (resultCode == Activity.RESULT_OK) {
                    final String path = Utils.uriToFile(getActivity(), Crop.getOutput(data));
                    Luban.with(getActivity()).load(new File(path)).setCompressListener(new OnCompressListener() {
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
                                    hideLoading();
                                }

                                @Override
                                public void onNext(UploadImageUtil.Response response) {
                                    hideLoading();
                                    setGroupInfo(response.getSaveurl(), infoBean.getGroupName(),infoBean.getGroupAdvert());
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
            case ChooseMemberFragment.resultCode:
                // Only result code 69 carries a selection here. A null or empty list sends no
                // request.
                if (resultCode == 69) {
                    List<ChatMemberBean> results = ChooseMemberFragment.getResult(data);
                    if (results != null && results.size() > 0) {
                        updateChatMembers(results);
                    }
                }
                break;
            case 18:{
                // Request 18 comes from EditGroupInfoFragment, and the result code names the
                // field. A missing intent or empty text, such as a blank nickname, is dropped
                // without any request.
                if (data==null) return;
                String result = data.getStringExtra("result");
                if (TextUtils.isEmpty(result)) return;
                switch (resultCode){
                    case 19:
                        setGroupInfo(infoBean.getGrouphead(), result,infoBean.getGroupAdvert());
                        break;//修改群组名称
                    case 20:
                        setGroupInfo(infoBean.getGrouphead(), infoBean.getGroupName(),result);
                        break;//修改群公告
                    case 21://修改群昵称
                        setGroupNick(result);
                        break;
                }
            }break;
        }
    }

    private void updateChatMembers(List<ChatMemberBean> results) {
        String members = "";
        // Joins the chosen users' ids with commas, so ids 7 and 9 give "7,9". These are the picks
        // returned by the chooser, not the members already in beans.
        for (int i = 0; i < results.size(); i++) {
            if (i == results.size() - 1) {
                members += (results.get(i).getUserId());
            } else {
                members += (results.get(i).getUserId() + ",");
            }
        }
        updateMembers(members);
    }

    private void updateMembers(String members) {
        // Uses the same update endpoint as setGroupInfo but sends only the group id and the joined
        // user ids under "userLong". Success reloads the group.
        request(RequestBuilder.post().url("https://api.chatservice.example/usergroup/updateGroup")
                .addParameter("groupid", groupId).addParameter("userLong", members), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable t) {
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
        });
    }

    //添加举报按钮
    private void addReportButton(){
        ContainerActivity activity = getContainerActivity();
        // The report action is added to the host ContainerActivity only for non-founders, and only
        // when such a host exists.
        if(activity!=null && !infoBean.isfound()){
            activity.addImageButton(R.mipmap.icon_more_control, "举报", new View.OnClickListener() {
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
    }

    private void addReport(){
        // No loading indicator is shown, and a failure or an unsuccessful response shows nothing.
        // Only a successful response gives the user a toast.
        request(RequestBuilder.post().url("https://api.chatservice.example/usergroup/reportGroup")
                .addParameter("groupid", groupId), new RequestListener() {
            @Override
            public void onFail(Throwable t) {
            }

            @Override
            public void onSuccess(Response response) {
                if(response.isSuccess()){
                    ToastUtil.show("举报成功");
                }
            }

            @Override
            public void onStart() {
            }
        });
    }
}
