/*
 * Shows the profile of the person on the other side of a chat and lets the user call or report
 * them. onCreate reads chatId from the arguments, inflates the layout and binds the views, then
 * requests user info for the id derived from chatId. A successful reply is stored in user and
 * written into the views. The call button and the report action both read that shared user field,
 * so they do nothing until the load has succeeded.
 */
package net.bravivan.yilive.chat;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.entity.User;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.DateUtils;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.chat.dialog.ChatReportDialog;
import net.bravivan.yilive.utils.ToastUtil;

/**
 * 聊天对象详情fragment
 */
public class ChatDetailFragment extends BaseNotifyFragment {

    private ImageView mCircleImageView;
    private TextView mTvName;
    private TextView mTvPhone;
    private TextView mTvDate;
    private TextView mTvSex;
    private TextView mTvCity;
    private ImageView mIvPhone;
    /**
     * Set only by a successful userinfo reply and null otherwise, which keeps the call and report
     * actions inactive.
     */
    private User user;
    /**
     * Stays empty unless arguments exist; with arguments it takes whatever is stored under
     * "chatId", which can be null when that key is absent.
     */
    private String chatId = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init() must run before initData() so that the request uses the passed chatId rather than
        // the empty default.
        init();
        setContentView(R.layout.fragment_chat_detail);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        super.initViews();
        mCircleImageView = (ImageView) findView(R.id.ci_chat_icon);
        mTvName = (TextView) findView(R.id.tv_chat_name);
        mTvPhone = (TextView) findView(R.id.tv_chat_phone);
        mIvPhone = (ImageView) findView(R.id.iv_chat_phone);
        mTvDate = (TextView) findView(R.id.tv_chat_date);
        mTvSex = (TextView) findView(R.id.tv_chat_sex);
        mTvCity = (TextView) findView(R.id.tv_chat_city);
        mIvPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap places a call only when a user has been loaded and has a non-empty
                // phone; otherwise it is ignored.
                if (user != null && !TextUtils.isEmpty(user.getPhone()))
                    Utils.call(getActivity(), user.getPhone());
            }
        });
    }

    private void init() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            chatId = bundle.getString("chatId");
        }
    }

    private void refreshData(User user) {
        ImageLoadUtils.loadCircleImage(getActivity(), user.getHead(), mCircleImageView);
        mTvName.setText(user.getRealName());
        mTvPhone.setText(user.getPhone());
        // A birthday of 0 leaves the field blank; any other value is formatted as yyyy-MM-dd.
        mTvDate.setText((TextUtils.isEmpty(String.valueOf(user.getBirthday())) || user.getBirthday() == 0) ? "" : DateUtils.date2String(user.getBirthday(), "yyyy-MM-dd"));
        mTvSex.setText(user.getSex());
        // Province and city are joined with two spaces; Java string concatenation turns a null
        // part into the text "null".
        mTvCity.setText(user.getProvince() + "  " + user.getCity());

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Adds a report button to the container activity. The dialog's onReport callback sends the
        // report only after user has been loaded.
        getContainerActivity().addImageButton(R.mipmap.icon_more_control, "举报", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatReportDialog dialog = ChatReportDialog.newInstance();
                dialog.setOperator(new ChatReportDialog.Operator() {
                    @Override
                    public void onReport() {
                        if (user != null) {
                            addReport();
                        }
                    }
                });
                dialog.show(getFragmentManager(), null);
            }
        });
    }

    private void initData() {
        // The server user id is derived from the chat id by the chat utils helper instead of being
        // sent as is.
        String userId = net.bravivan.yilive.chat.utils.Utils.getUserId(chatId);
        request(RequestBuilder.get().url("https://api.chatapp.example/user/userinfo").addParameter("userId", userId), new RequestListener() {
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
                // A reply that arrives but is not a success shows the server's message; a failed
                // request only hides the loading view.
                if (response.isSuccess()) {
                    user = response.convertDataToObject(User.class);
                    refreshData(user);
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });


    }

    private void addReport() {
        // Sends the loaded user's id with reportType fixed to 0; the only caller checks that user
        // is non-null first.
        request(RequestBuilder.post().url("https://api.chatapp.example/user/addreportuser")
                .addParameter("userId", user.getId() + "")
                .addParameter("reportType", "0"), new RequestListener() {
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
                    ToastUtil.show("举报成功");
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }
}
