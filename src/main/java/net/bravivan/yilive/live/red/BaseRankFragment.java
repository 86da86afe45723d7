/*
 * Gives rank-list fragments shared handling for a tapped entry: it looks up that user in the
 * current live room, shows them in a player detail dialog, and lets the viewer report them.
 * Subclasses must set the protected live field before any of these calls, because every request
 * reads its ids. getPersonalDetail passes the dialog's report action to reportUser. reportUser
 * opens a report dialog and sends the chosen status to reportUserRequest. That last step sends a
 * visitor to login instead of posting.
 */
package net.bravivan.yilive.live.red;

import android.text.TextUtils;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.yilive.live.PlayerDetailDialog;
import net.bravivan.yilive.live.ReportDialog;
import net.bravivan.yilive.live.entity.Live;
import net.bravivan.yilive.live.entity.LivePersonal;
import net.bravivan.yilive.main.mine.personalDynamics.PersonalDynamicsFragment;
import net.bravivan.yilive.user.LoginFragment;
import net.bravivan.yilive.utils.ToastUtil;

public class BaseRankFragment extends BaseNotifyFragment {
    /**
     * The room the ranks belong to. Its meeting id, circle id and host user id are read by the
     * requests below, so it must be non-null before they run.
     */
    protected Live live;

    /**
     * Fetches the details of userId for this meeting and circle. A successful response opens the
     * player detail dialog; otherwise the server's message is toasted.
     */
    public void getPersonalDetail(final String userId) {
        request(RequestBuilder.get()
                .url("https://api.liveapp.example/meeting/findbyroomdetails")
                .addParameter("userId", userId)
                .addParameter("meetingId", live.getId())
                .addParameter("circleId", live.getCircleId()), new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    LivePersonal livePersonal = response.convertDataToObject(LivePersonal.class);
                    // The second argument is true only when the logged-in user's id, as a string,
                    // equals the room's host user id. The dialog's report and detail actions are
                    // routed back into this fragment.
                    PlayerDetailDialog.checkByPerson(true, live.getUserId().equals(String.valueOf(AppUser.getUser().getId())), BaseRankFragment.this, livePersonal, live, getFragmentManager(), new PlayerDetailDialog.Operator() {
                        @Override
                        public void report(String reportUserId) {
                            reportUser(reportUserId);
                        }

                        @Override
                        public void detail(String userId) {
                            // A null or empty id does not open the dynamics page.
                            if (!TextUtils.isEmpty(userId)) {
                                PersonalDynamicsFragment.goIn(getActivity(), userId + "");
                            }
                        }
                    });
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }

            @Override
            public void onFail(Throwable e) {

            }
        });
    }

    /**
     * Opens the report dialog and forwards the status picked there, together with the reported
     * user's id, to reportUserRequest.
     */
    public void reportUser(final String userId) {
        ReportDialog.report(getFragmentManager(), new ReportDialog.Callback() {
            @Override
            public void report(int status) {
                reportUserRequest(userId, status);
            }
        });

    }

    private void reportUserRequest(String reportUserId, int status) {
        // The request carries the reporter's own id, so a user who is not logged in is sent to
        // visitor login and nothing is posted.
        if (!AppUser.isLogin()) {
            LoginFragment.loginVisitor(getActivity());
            return;
        }
        request(RequestBuilder.post()
                .url("https://api.liveapp.example/meeting/reportmeetinguser")
                .addParameter("status", status + "")
                .addParameter("meetingId", live.getId())
                .addParameter("type", "3")
                .addParameter("reportuserId", reportUserId)
                .addParameter("userId", AppUser.getUser().getId() + ""), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                // hideLoading is called on both outcomes to pair with the showLoading in onStart,
                // so the indicator never stays up.
                hideLoading();
                ToastUtil.show("发生未知错误，请重试！");
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    ToastUtil.show("举报成功！感谢您的参与，我们将尽快核实！");
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }
}
