/*
 * Post editor that shares a live meeting passed in as the MEET argument. init parses the meeting
 * and wraps it as a single MeetGoodsBase. findViews shows the meeting's background and a state
 * icon. There are no images or captions to collect, so checkInput runs only the title checks
 * before releaseToNet sends the title, place and user fields with that list as JSON.
 */
package net.bravivan.yilive.local.release;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.local.entity.MeetGoodsBase;
import net.bravivan.yilive.main.MainActivity;
import net.bravivan.yilive.meeting.entity.Meeting;
import net.bravivan.yilive.utils.ParcelableData;
import net.bravivan.yilive.utils.ToastUtil;

public class ReleaseLiveFragment extends ReleaseFragment {

    private Meeting meeting;
    private ImageView viewLive, liveState;
    private TextView liveCount;

    /**
     * Holds one entry built from the meeting, or none when the argument is missing.
     */
    private List<MeetGoodsBase> bases;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init has to run first, because findViews reads meeting and bases.
        init();
        setContentView(R.layout.fragment_live_release);
        findViews();
        registerViews();
        // Hides the selection row; this class handles no selection.
        findView(R.id.fragment_rel_select).setVisibility(View.GONE);
    }

    @Override
    protected void findViews() {
        super.findViews();
        viewLive = (ImageView) findView(R.id.item_release_live);
        liveState = (ImageView) findView(R.id.live_iv_state);
        liveCount = (TextView) findView(R.id.live_watch_count);
        // Shows the first entry's image, which init sets to the meeting background.
        if (bases != null && bases.size() > 0) {
            ImageLoadUtils.loadRoundImage(getContext(), bases.get(0).getImageorvideo(), viewLive, 4);
        }
        // Status 0 and 1 show their state icon with no viewer count; status 2 also shows the peak
        // viewer count, or 0 when that value is empty. Any other status leaves the layout's
        // defaults.
        switch (meeting.getStatus()) {
            case 0:
                liveState.setImageResource(R.mipmap.main_sale_live_state_idle);
                liveCount.setVisibility(View.GONE);
                break;
            case 1:
                liveState.setImageResource(R.mipmap.main_sale_live_state_living);
                liveCount.setVisibility(View.GONE);
                break;
            case 2:
                liveState.setImageResource(R.mipmap.main_sale_live_state_over);
                liveCount.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(meeting.getNumberOfPeak())) {
                    liveCount.setText(meeting.getNumberOfPeak() + "人观看");
                } else {
                    liveCount.setText("0人观看");
                }
                break;
        }
    }

    @Override
    protected void checkInput() {
        if (!checkBaseInput()) {
            return;
        }
        // There is no content check beyond the title; a live post sends an empty content field.
        releaseToNet();
    }

    private void releaseToNet() {
        // Posted as type 2, with the meeting list under meetingGoodBase in place of image content.
        request(RequestBuilder.post().url("https://api.app-service.example/article/addarticle")
                .addParameter("title", editTitle.getText().toString().trim())
                .addParameter("content", "")
                .addParameter("meetingGoodBase", GsonUtil.newGson().toJson(bases))
                .addParameter("province", province)
                .addParameter("type", "2")
                .addParameter("city", city)
                .addParameter("area", area)
                .addParameter("street", street)
                .addParameter("userId", userId)
                .addParameter("userName", userName)
                .addParameter("userHead", userHead)
                .addParameter("lng", "" + lng)
                .addParameter("lat", "" + lat)
                .addParameter("phone", phone), new RequestListener() {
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
                // On success it shows a toast, opens the main screen with "local" and finishes
                // this activity; a reply that is not a success shows its message and keeps the
                // editor open.
                if (response.isSuccess()) {
                    ToastUtil.show("发布成功");
                    MainActivity.goMain(getContext(), "local");
                    getActivity().finish();
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    private void init() {
        bases = new ArrayList<>();
        Bundle bundle = getArguments();
        if (bundle != null) {
            meeting = ParcelableData.convert(bundle.getString("MEET"), Meeting.class);
        }
        if (meeting != null) {
            // The single entry takes the meeting's id, name and background.
            bases.add(new MeetGoodsBase(meeting.getId(), meeting.getName(), meeting.getBackground(), 0.00));
        }
    }

    @Override
    protected boolean isHasEdit() {
        // Whenever a meeting was parsed, bases is non-empty, so back always asks before leaving.
        return !TextUtils.isEmpty(editTitle.getText().toString().trim()) || bases.size() > 0;
    }

}
