/*
 * ListView adapter over the replies to one feedback: each row is a plain TextView built in code,
 * styled once and reused through convertView, so only its text changes per position.
 */
package net.bravivan.yilive.user.feedback.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.bravivan.library.utils.DateUtils;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.yilive.user.feedback.Feedback;

/**
 * The answers given to one feedback, each as a line "回复(date)：content" under the question.
 */
public class ReplyAdapter extends BaseAdapter {

    private final Context context;
    private final List<Feedback.Reply> replies;

    public ReplyAdapter(Context context, List<Feedback.Reply> replies) {
        this.context = context;
        this.replies = replies;
    }

    @Override
    public int getCount() {
        // A null reply list counts as zero rows, so getItem is never reached on it.
        return replies == null ? 0 : replies.size();
    }

    @Override
    public Feedback.Reply getItem(int position) {
        return replies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) convertView;
        // Styling runs only for a new view; a reused view keeps it, since every row is created the
        // same way.
        if (textView == null) {
            textView = new TextView(context);
            // 5 dp converted to pixels, applied to top and bottom only.
            int padding = ScreenUtil.dip2px(context, 5);
            textView.setPadding(0, padding, 0, padding);
            textView.setTextColor(Color.parseColor("#666666"));
            // setTextSize with a bare number uses sp, so the text follows the user's font scale.
            textView.setTextSize(13);
        }
        Feedback.Reply reply = getItem(position);
        // The date is formatted with a 24-hour clock down to seconds, then the reply content
        // follows after the colon.
        textView.setText("回复（" + DateUtils.date2String(reply.getReplyDate(), "yyyy年MM月dd日 HH:mm:ss") + "）："
                + reply.getContent());
        return textView;
    }
}
