/*
 * Shows a list of text lines as a one-line ticker that scrolls itself. After start(), a Handler
 * message coded 12 scrolls the list by its own height every few seconds. The adapter reports an
 * almost endless count and cycles through the texts, so the scrolling never reaches an end.
 * Detaching from the window pauses the timer and attaching resumes it, while reset() stops it. A
 * click on any row goes to the listener given through setOnClickListener.
 */
package net.bravivan.yilive.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.yilive.R;

/**
 * 自动滚动文字
 */
public class AutoScrollView extends ListView {


    /**
     * Each tick scrolls by one view height over 1000 ms and then schedules the next tick 8000 ms
     * later, so the chain keeps running until its messages are removed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 12) {
                smoothScrollBy(getHeight(), 1000);
                handler.sendEmptyMessageDelayed(12, 8000);
            }
        }
    };

    private List<String> texts;
    private OnClickListener onClickListener;
    /**
     * Set to true by start() and false by reset(); onAttachedToWindow reads it to decide whether
     * to resume.
     */
    private boolean scrolling;

    public AutoScrollView(Context context) {
        super(context);
        init();
    }

    public AutoScrollView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoScrollView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        texts = new ArrayList<>();
        // A disabled list does not react to the user's own touch scrolling, and row clicks still
        // work through the listener set on each row view.
        setEnabled(false);
    }

    /**
     * Clears every pending message and the running flag, but keeps the adapter and the texts.
     * start() does not clear pending messages itself, so call this before starting again.
     */
    public AutoScrollView reset() {
        handler.removeCallbacksAndMessages(null);
        scrolling = false;
        return this;
    }

    /**
     * Keeps the caller's list, not a copy; the list must be non-null because start() reads it.
     */
    public AutoScrollView setTexts(List<String> texts) {
        this.texts = texts;
        return this;
    }

    /**
     * With an empty list nothing happens; otherwise the first scroll comes 4000 ms after start,
     * and later ones follow 8000 ms apart.
     */
    public void start() {
        if (!texts.isEmpty()) {
            TextAdapter adapter = new TextAdapter(getContext(), texts) {
                @Override
                public void onClick(View v) {
                    // The field is read at click time, so a listener set after start() still
                    // receives clicks.
                    if (onClickListener != null) {
                        onClickListener.onClick(v);
                    }
                }
            };
            setAdapter(adapter);
            handler.sendEmptyMessageDelayed(12, 4000);
            scrolling = true;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes only if scrolling was started and no tick is already queued, so reattaching does
        // not start a second chain.
        if (scrolling && !handler.hasMessages(12)) {
            handler.sendEmptyMessageDelayed(12, 8000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The scrolling flag stays true here, so onAttachedToWindow can pick up the chain again.
        handler.removeMessages(12);
        super.onDetachedFromWindow();
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        // Row clicks are passed on to this listener instead of being bound to the list itself.
        this.onClickListener = onClickListener;
    }

    private static abstract class TextAdapter extends BaseAdapter implements OnClickListener {

        private Context context;
        private List<String> texts;

        public TextAdapter(Context context, List<String> texts) {
            this.context = context;
            this.texts = texts;
        }

        @Override
        public int getCount() {
            // Integer.MAX_VALUE rows make the list seem endless; an empty list reports 0 rows.
            return texts.isEmpty() ? 0 : Integer.MAX_VALUE;
        }

        @Override
        public Object getItem(int position) {
            return "";
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_scroll_text, null);
                // Each row is given an explicit height of 50 dp, because inflating with a null
                // parent drops the layout's own parameters.
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(context, 50)));
                // The root of item_scroll_text must be a TextView for this cast to work.
                holder = new ViewHolder((TextView) convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The position wraps around the list; with 3 texts, position 7 gives 7 % 3 = 1, the
            // second text.
            holder.textView.setText(texts.get(position % texts.size()));
            convertView.setOnClickListener(this);
            return convertView;
        }

        private static class ViewHolder {
            private TextView textView;

            public ViewHolder(TextView textView) {
                this.textView = textView;
            }
        }
    }
}
