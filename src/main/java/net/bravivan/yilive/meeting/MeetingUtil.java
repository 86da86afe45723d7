/*
 * Wraps the meeting endpoints. Each method builds a request and passes it, with the listener, to
 * the given fragment's request method, which handles the call and its result. Only getMeetingInfo
 * returns quietly when the fragment or listener is null; the other methods call through on the
 * fragment directly.
 */
package net.bravivan.yilive.meeting;

import net.bravivan.library.base.BaseFragment;
import net.bravivan.library.request.BaseRequestListener;
import net.bravivan.library.request.RequestBuilder;

public class MeetingUtil {

    /**
     * POST that sends meetingId, used to create a share invitation for that meeting.
     */
    public static void getShareUrl(BaseFragment fragment, String meetingId, BaseRequestListener listener) {
        fragment.request(RequestBuilder.post().url("https://api.streamshop.example/meetingInvitation/create")
                .addParameter("meetingId", meetingId), listener);
    }

    /**
     * startMeeting and finishMeeting both POST the same id parameter and differ only in the
     * endpoint they call.
     */
    public static void startMeeting(BaseFragment fragment, String id, BaseRequestListener listener) {
        fragment.request(RequestBuilder.post().url("https://api.streamshop.example/meeting/begin")
                .addParameter("id", id), listener);
    }

    public static void finishMeeting(BaseFragment fragment, String id, BaseRequestListener listener) {
        fragment.request(RequestBuilder.post().url("https://api.streamshop.example/meeting/end")
                .addParameter("id", id), listener);
    }

    public static void getMeetingInfo(BaseFragment fragment, String id, BaseRequestListener listener) {
        if (fragment == null || listener == null) {
            return;
        }
        fragment.request(RequestBuilder.get().url("https://api.streamshop.example/meeting/info")
                .addParameter("id", id), listener);
    }

    /**
     * My lives that applied for the home page recommendation, 20 a page (pageNo from 1).
     */
    public static void getMyApplyMeeting(BaseFragment fragment, int pageNo, BaseRequestListener listener) {
        getMyMeeting(fragment, "https://api.streamshop.example/meeting/mymeetingapply", pageNo, listener);
    }

    /**
     * My lives that have ended, 20 a page.
     */
    public static void getMyEndMeeting(BaseFragment fragment, int pageNo, BaseRequestListener listener) {
        getMyMeeting(fragment, "https://api.streamshop.example/meeting/mymeetingend", pageNo, listener);
    }

    /**
     * My lives that have not started yet, 20 a page.
     */
    public static void getMyNotStartMeeting(BaseFragment fragment, int pageNo, BaseRequestListener listener) {
        getMyMeeting(fragment, "https://api.streamshop.example/meeting/mymeetingnotstart", pageNo, listener);
    }

    /**
     * Shared by the three list calls, which differ only in URL. pageNo is sent as text and
     * pageSize is fixed at 20, so page 2 asks for items 21 to 40.
     */
    private static void getMyMeeting(BaseFragment fragment, String url, int pageNo, BaseRequestListener listener) {
        fragment.request(RequestBuilder.get().url(url)
                .addParameter("pageNo", pageNo + "")
                .addParameter("pageSize", "20"), listener);
    }
}
