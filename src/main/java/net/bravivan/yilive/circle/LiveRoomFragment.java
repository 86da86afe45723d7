/*
 * Reads the meeting id and title from the arguments and shows the title with two buttons. "Resume"
 * hands both values to VideoFragment.record and closes this page. "Finish" sends
 * MeetingUtil.finishMeeting with a listener that shows a loading state while the request runs, and
 * closes the page only when the server reports success. The arguments bundle must be set before
 * onCreate runs, because getArguments() is dereferenced without a check.
 */
package net.bravivan.yilive.circle;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.yilive.R;
import net.bravivan.yilive.live.VideoFragment;
import net.bravivan.yilive.meeting.MeetingUtil;
import net.bravivan.yilive.utils.ToastUtil;

/**
 * The owner's own live that is still on air, opened from the store page: the owner either goes
 * back to it as the anchor or ends it. Arguments: "MeetingId" and "MeetingTitle".
 */
public class LiveRoomFragment extends BaseNotifyFragment implements View.OnClickListener {

    private String meetingId;
    private String meetingTitle;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values are read before the layout is set so the title line can use them; a missing
        // "MeetingTitle" makes the concatenation show the text "null".
        meetingId = getArguments().getString("MeetingId");
        meetingTitle = getArguments().getString("MeetingTitle");
        setContentView(R.layout.fragment_live_room);
        ((TextView) findView(R.id.live_room_title)).setText("“" + meetingTitle + "”正在直播");
        findView(R.id.live_room_resume).setOnClickListener(this);
        findView(R.id.live_room_finish).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.live_room_resume:
                // The title goes first and the id second, then this page closes so it does not
                // remain open behind the live screen.
                VideoFragment.record(getContext(), meetingTitle, meetingId);
                finish();
                break;
            case R.id.live_room_finish:
                finishLive();
                break;
            default:
                break;
        }
    }

    private void finishLive() {
        // The loading state opened in onStart is closed on both the fail and success paths, so
        // every finished request hides it.
        MeetingUtil.finishMeeting(this, meetingId, new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
                ToastUtil.show("网络异常，请重试");
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                // A reply that arrives but reports failure keeps the page open and shows the
                // server's own message; only a successful reply closes it.
                if (response.isSuccess()) {
                    ToastUtil.show("直播已结束");
                    finish();
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }
}
