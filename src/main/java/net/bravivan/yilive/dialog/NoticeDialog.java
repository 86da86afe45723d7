/*
 * Shows an announcement at the top of the screen whose title, time and content come from the
 * arguments; the user cannot cancel it. The "see" button dismisses the dialog and opens
 * NoticeFragment with the same three values. The "know" button only dismisses. The time is not
 * displayed here; it is only passed on to the full page.
 */
package net.bravivan.yilive.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.main.home.NoticeFragment;

/**
 * 公告提示对话框
 *
 *
 */

public class NoticeDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * 新建一个公告提示对话框
     *
     */
    public static NoticeDialog newInstance(String titleStr, String timeStr, String content) {
        // These keys must match the ones init reads back.
        return newInstance(JumpUtil.BundleBuilder.newBuilder().putString("noticeTitleStr", titleStr)
                .putString("noticeTimeStr", timeStr)
                .putString("noticeContentStr", content)
                .getBundle());
    }

    public static NoticeDialog newInstance(Bundle args) {
        NoticeDialog noticeDialog = new NoticeDialog();
        noticeDialog.setArguments(args);
        return noticeDialog;
    }

    private String noticeTitleStr;//标题
    private String noticeTimeStr;//时间
    private String noticeContentStr;//内容
    private TextView noticeSee;
    private ImageView noticeKnow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are read before findViews so the text fields are set from filled-in
        // values.
        init();
        setContentView(R.layout.dialog_with_notice);
        findViews();
        // Back presses and outside taps are ignored, so one of the two buttons has to close the
        // dialog.
        setCancelable(false);
    }

    @Override
    protected void findViews() {
        TextView title = (TextView) findView(R.id.notice_title);
        TextView content = (TextView) findView(R.id.notice_content);
        noticeSee = (TextView) findView(R.id.notice_see);
        noticeKnow = (ImageView) findView(R.id.notice_know);
        title.setText(noticeTitleStr);
        content.setText(noticeContentStr);
        registerViews();
    }

    @Override
    protected void registerViews() {
        noticeSee.setOnClickListener(this);
        noticeKnow.setOnClickListener(this);
    }

    private void init() {
        // Assumes arguments were set; both newInstance methods set them.
        Bundle args = getArguments();
        noticeTitleStr = args.getString("noticeTitleStr");
        noticeTimeStr = args.getString("noticeTimeStr");
        noticeContentStr = args.getString("noticeContentStr");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notice_see:
                dismiss();
                // A fresh bundle with the same three keys becomes the arguments of the
                // announcement page, shown under the fixed title "平台公告".
                Bundle bundle = new Bundle();
                bundle.putString("noticeTitleStr", noticeTitleStr);
                bundle.putString("noticeTimeStr", noticeTimeStr);
                bundle.putString("noticeContentStr", noticeContentStr);
                JumpUtil.jump(getContext(), NoticeFragment.class.getName(), "平台公告",bundle);
                break;
            case R.id.notice_know:
                dismiss();
                break;
        }
    }

    @Override
    public int getGravity() {
        return Gravity.TOP;
    }
}
