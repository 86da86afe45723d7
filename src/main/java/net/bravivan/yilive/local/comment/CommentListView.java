/*
 * Renders comment rows inside a LinearLayout, inflating one item_comment view per ReplayItem
 * instead of using an adapter. setDatas only stores the list; notifyDataSetChanged must follow it
 * to drop every child and rebuild the rows in order. Each row shows the author, an optional reply
 * target and the content as one spannable text, with the names as coloured clickable spans. A
 * per-row CircleMovementMethod decides whether a tap or long press reaches the row listeners,
 * which receive the row position.
 */
package net.bravivan.yilive.local.comment;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.yilive.R;
import net.bravivan.yilive.local.comment.entity.ReplayItem;
import net.bravivan.yilive.local.comment.entity.spannable.CircleMovementMethod;
import net.bravivan.yilive.local.comment.utils.SpannableClickable;
import net.bravivan.yilive.local.comment.utils.UrlUtils;

/**
 * list的形式展现ListView
 */
public class CommentListView extends LinearLayout{
    private List<ReplayItem> mDatas;
    private LayoutInflater inflater;
    /**
     * Colour of the name spans, while itemSelectColor goes to CircleMovementMethod. Both are set
     * only in initAttrs, so the one-argument constructor leaves them at 0.
     */
    private int itemColor;
    private int itemSelectColor;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    public CommentListView(Context context) {
        super(context);
    }

    public CommentListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
    }

    public CommentListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(attrs);
    }

    protected void initAttrs(AttributeSet attrs){
        // Colours are read by index, 0 then 1, so they follow the attribute order of the
        // CommentListView styleable. recycle sits in finally so the TypedArray is released even if
        // a read throws.
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs,R.styleable.CommentListView, 0, 0);
        try {
            itemColor = typedArray.getColor(0, ContextCompat.getColor(getContext(), R.color.praise_item_default));
            itemSelectColor = typedArray.getColor(1, ContextCompat.getColor(getContext(), R.color.praise_item_selector_default));
        }finally {
            typedArray.recycle();
        }
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public OnItemLongClickListener getOnItemLongClickListener() {
        return onItemLongClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.onItemLongClickListener = listener;
    }

    /**
     * A null list is stored as an empty one, which makes the next notifyDataSetChanged clear all
     * rows. Nothing is redrawn until that call.
     */
    public void setDatas(List<ReplayItem> dataSource) {
        if (dataSource == null) {
            dataSource = new ArrayList<>();
        }
        mDatas = dataSource;
    }

    @SuppressWarnings("unused")
    public List<ReplayItem> getDatas() {
        return mDatas;
    }

    public void notifyDataSetChanged() {
        // All old rows are removed first, so each call rebuilds every row, and an empty or null
        // list ends with no children.
        this.removeAllViews();
        if (mDatas == null || mDatas.size() == 0) {
            return;
        }
        LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < mDatas.size(); i++) {
            View view = getView(i);
            if (view == null) {
                throw new NullPointerException("listView itemLayout is null,please check it");
            }
            // Adding at index i keeps the child order equal to the list order, which is the
            // position the listeners report.
            this.addView(view, i, itemParam);
        }
    }

    private View getView(final int position) {
        if (inflater == null) {
            inflater = LayoutInflater.from(getContext());
        }
        // Inflating with a null root leaves the row's layout params to the
        // MATCH_PARENT/WRAP_CONTENT params given in addView.
        final View view = inflater.inflate(R.layout.item_comment, null, false);
        final TextView content = (TextView) view.findViewById(R.id.item_tv_comment);
        // 处理ClickSpan与ItemClickListener之间的滑动冲突
        final CircleMovementMethod circleMovementMethod = new CircleMovementMethod(itemSelectColor, itemSelectColor);

        ReplayItem item = mDatas.get(position);
        String username = item.getUserName();
        String replayUsername = item.getReplyUserName();

        // For userName A, reply name B and content hi, the text becomes A 回复 B:hi, where A and B
        // are clickable spans.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(setClickableSpan(username, item.getUserId()));
        // Without a reply target, the same row reads just A:hi.
        if (!TextUtils.isEmpty(replayUsername)) {
            builder.append(" 回复 ");
            builder.append(setClickableSpan(replayUsername, item.getReplyUserId()));
        }
        builder.append(":");

        builder.append(UrlUtils.formatUrlString(item.getContent()));
        content.setText(builder);
        content.setMovementMethod(circleMovementMethod);

        // 处理ClickSpan与ItemClickListener之间的滑动冲突
        content.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row listener is called only when isPassToTv() returns true; otherwise the
                // click stops here.
                if (circleMovementMethod.isPassToTv())
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(position);
                    }
            }
        });
        content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (circleMovementMethod.isPassToTv()) {
                    if (onItemLongClickListener != null) {
                        onItemLongClickListener.onItemLongClick(position);
                    }

                    // The long press is reported as handled whenever isPassToTv() is true, even
                    // with no listener set. Returning false leaves it to the view's default
                    // handling.
                    return true;
                }

                return false;
            }
        });

        return view;
    }

    /**
     * Wraps the whole string in one SpannableClickable coloured with itemColor. Its onClick is
     * empty, so tapping a name does nothing here. SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended
     * next to the name out of the span.
     */
    private SpannableString setClickableSpan(String str, String uid) {
        SpannableString spanStr = new SpannableString(str);
        SpannableClickable clickableSpan = new SpannableClickable(itemColor) {
            @Override
            public void onClick(View widget) {
            }
        };


        spanStr.setSpan(clickableSpan, 0, spanStr.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanStr;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }
}
