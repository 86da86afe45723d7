package net.bravivan.yilive.live;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.bravivan.library.utils.DateUtils;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.meeting.entity.Meeting;

public class MeetingInfoView extends BaseLiveTabView implements View.OnClickListener {

    private ImageView headImageView;

    private TextView companyTextView;
    private TextView timeTextView;
    private TextView phoneTextView;
    private TextView descTextView;

    public MeetingInfoView(Context context, View rootView) {
        super(context, rootView);
        headImageView = findView(R.id.meeting_info_head);

        companyTextView = findView(R.id.meeting_info_company);
        timeTextView = findView(R.id.meeting_info_time);
        phoneTextView = findView(R.id.meeting_info_phone);
        descTextView = findView(R.id.meeting_info_desc);

        findView(R.id.meeting_info_call).setOnClickListener(this);
    }

    public void showInfo(Meeting meeting) {
        ImageLoadUtils.loadCircleImage(context, Utils.getSmallImageUrl(meeting.getHead()), headImageView);
        // beginTime is parsed with Long.valueOf, so a non-numeric value throws
        // NumberFormatException. The start shows year, month, day, hour and minute, the end only
        // hour and minute, joined by a tilde.
        timeTextView.setText(Html.fromHtml("<font color=\"#999999\">直播时间：</font>" +
                DateUtils.date2String(Long.valueOf(meeting.getBeginTime()), "yyyy.MM.dd HH:mm") + "~" +
                DateUtils.date2String(meeting.getEndTime(), "HH:mm")));
        phoneTextView.setText(Html.fromHtml("<font color=\"#999999\">服务电话：</font>" + meeting.getPhone()));
        descTextView.setText(meeting.getDescription());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.meeting_info_call:
                Utils.call(context, getPhone());
                break;
        }
    }

    public String getPhone() {
        return "";
    }

}
