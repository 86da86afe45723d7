/*
 * Builds the assistant screen: a greeting that shows the current user's real name, plus three
 * tappable entries. Chat first fetches a channel id from the server and then opens a chat on it,
 * the hotline entry calls a fixed number, and feedback jumps to the feedback history screen.
 */
package net.bravivan.yilive.assitant;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.chat.ChatFragment;
import net.bravivan.yilive.user.feedback.HistoryFragment;

public class AssistantFragment extends BaseNotifyFragment implements View.OnClickListener {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_assistant);
        TextView assistantNotice = ((TextView) findView(R.id.assistant_notice));
        // The assistant_notice string resource must contain a format placeholder, which receives
        // the real name of the user returned by AppUser.getUser().
        assistantNotice.setText(String.format(getResources().getString(R.string.assistant_notice), AppUser.getUser().getRealName()));
        findView(R.id.assistant_chat).setOnClickListener(this);
        findView(R.id.assistant_hotline).setOnClickListener(this);
        findView(R.id.assistant_feedback).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.assistant_chat:
                getXiaomiInfo();
                break;
            case R.id.assistant_hotline:
                Utils.call(getActivity(), "4001234567");
                break;
            case R.id.assistant_feedback:
                JumpUtil.jump(getActivity(), HistoryFragment.class.getName(), "意见反馈");
                break;
            default:
                break;
        }
    }

    /**
     * The loading indicator shows on start and is hidden on both failure and success. A failed
     * request gives no other feedback, and only a response with isSuccess converts the data and
     * opens the chat with its chanId.
     */
    private void getXiaomiInfo() {
        request(RequestBuilder.get().url("https://api.cardmall.example/user/admingirlfriend"), new RequestListener() {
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
                    Xiaomi xiaomi = response.convertDataToObject(Xiaomi.class);
                    ChatFragment.intialYiTianChat(getActivity(), xiaomi.chanId, "易圈小蜜", "");
                }
            }
        });
    }

    /**
     * Maps the chat-info response. Its fields are private, but the enclosing fragment can read
     * chanId because this is a nested class.
     */
    public static class Xiaomi {
        private String chanId;
        private String pushString;
        private String replayString;
    }
}
