/*
 * Shows a meeting's info page. newInstance serializes the Meeting to JSON under the "data"
 * argument. onCreate inflates the layout, binds the views and calls showInfo, which parses the
 * JSON back and fills the head image, time range, phone and description. The call button dials the
 * stored phone only when it is non-empty.
 */
package net.bravivan.yilive.live.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.bravivan.library.base.BaseFragment;
import net.bravivan.library.utils.DateUtils;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.meeting.entity.Meeting;

public class LiveInfoFragment extends BaseFragment implements View.OnClickListener {

    public static LiveInfoFragment newInstance(Meeting meeting) {
        Bundle args = new Bundle();
        // The Meeting is kept as a JSON string in the arguments so it survives fragment
        // recreation.
        args.putString("data", GsonUtil.newGson().toJson(meeting));
        LiveInfoFragment fragment = new LiveInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private ImageView headImageView;
    private TextView companyTextView, timeTextView, phoneTextView, descTextView;

    /**
     * Stays null until showInfo parses the arguments. onClick skips dialing while it is empty.
     */
    private String phone;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_info);
        headImageView = (ImageView) findView(R.id.meeting_info_head);
        companyTextView = (TextView) findView(R.id.meeting_info_company);
        timeTextView = (TextView) findView(R.id.meeting_info_time);
        phoneTextView = (TextView) findView(R.id.meeting_info_phone);
        descTextView = (TextView) findView(R.id.meeting_info_desc);
        findView(R.id.meeting_info_call).setOnClickListener(this);
        showInfo();
    }

    private void showInfo() {
        Bundle bundle = getArguments();
        // Without the "data" argument the views stay blank and phone stays null.
        if (bundle == null || !bundle.containsKey("data"))
            return;
        String data = bundle.getString("data");
        Meeting live = GsonUtil.newGson().fromJson(data, Meeting.class);
        phone = live.getPhone();
        ImageLoadUtils.loadCircleImage(getActivity(), Utils.getSmallImageUrl(live.getHead()), headImageView);
        // The range shows the full date and time for the start and only the time for the end, for
        // example 2020.01.02 19:00~21:00. Each label prefix is greyed through an HTML font tag.
        timeTextView.setText(Html.fromHtml("<font color=\"#999999\">直播时间：</font>" + DateUtils.date2String(Long.valueOf(live.getBeginTime()), "yyyy.MM.dd HH:mm") + "~" + DateUtils.date2String(live.getEndTime(), "HH:mm")));
        phoneTextView.setText(Html.fromHtml("<font color=\"#999999\">服务电话：</font>" + live.getPhone()));
        // The description is rendered as HTML, so any markup it contains is displayed as
        // formatting.
        descTextView.setText(Html.fromHtml(live.getDescription()));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.meeting_info_call) {
            if (!TextUtils.isEmpty(phone)) {
                Utils.call(getActivity(), phone);
            }
        }
    }

}
