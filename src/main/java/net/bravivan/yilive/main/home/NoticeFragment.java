/*
 * Shows one notice's title, time and content, taken from the fragment's arguments. onCreate
 * inflates the layout, then init copies the optional argument strings into fields, then findViews
 * puts them into the text views. init must run before findViews, or empty text would be shown. A
 * missing key or a missing arguments bundle leaves the field null.
 */
package net.bravivan.yilive.main.home;

import android.os.Bundle;
import android.widget.TextView;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.yilive.R;

public class NoticeFragment extends BaseNotifyFragment {

    private TextView noticeTitle;
    private TextView noticeTime;
    private TextView noticeContent;

    private String noticeTitleStr;
    private String noticeTimeStr;
    private String noticeContentStr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_notice);
        init();
        findViews();
    }

    /**
     * 初始化
     */
    private void init() {
        Bundle data = getArguments();
        if (data != null) {
            if (data.containsKey("noticeTitleStr")) {
                noticeTitleStr = data.getString("noticeTitleStr");
            }
            if (data.containsKey("noticeTimeStr")) {
                noticeTimeStr = data.getString("noticeTimeStr");
            }
            if (data.containsKey("noticeContentStr")) {
                noticeContentStr = data.getString("noticeContentStr");
            }
        }
    }

    @Override
    protected void findViews() {
        noticeTitle = (TextView) findViewById(R.id.notice_title);
        noticeTime = (TextView) findViewById(R.id.notice_time);
        noticeContent = (TextView) findViewById(R.id.notice_content);
        noticeTitle.setText(noticeTitleStr);
        noticeTime.setText(noticeTimeStr);
        noticeContent.setText(noticeContentStr);
    }

}
