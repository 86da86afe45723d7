/*
 * Lists a user's past feedback entries in a RecyclerView and appends one extra row that opens the
 * feedback form. getItemViewType picks a row kind from the position and the entry's reply list,
 * and getItemLayout maps that kind to a layout. onBindViewHolder then fills the row, handing
 * replies to ReplyAdapter and images to AskImageAdapter through showQuestion. The feedback list is
 * the only state, and setFeedbackData replaces it as a whole.
 */
package net.bravivan.yilive.user.feedback.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.utils.DateUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.user.feedback.Feedback;
import net.bravivan.yilive.user.feedback.FeedbackFragment;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

public class AskAdapter extends EasyAdapter {

    /**
     * One listener is shared by every bind of the trailing row; it opens FeedbackFragment through
     * JumpUtil with the given page title.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            JumpUtil.jump(getContext(), FeedbackFragment.class.getName(), "意见反馈");
        }
    };
    /**
     * Starts empty, so the adapter shows only the trailing row before data arrives.
     */
    private List<Feedback> feedbackData = new ArrayList<>();

    public AskAdapter(Context context) {
        super(context);
    }

    public void clear() {

        // Clears the stored list in place; after setFeedbackData this is the caller's own list
        // object, since it is kept by reference.
        feedbackData.clear();
        notifyDataSetChanged();
    }

    public void setFeedbackData(List<Feedback> feedbackData) {
        this.feedbackData = feedbackData;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(EasyViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 1:
                // Kind 1 means the entry has replies, so each bind gives the reply ListView a
                // fresh ReplyAdapter before the question part is filled.
                Feedback feedback = feedbackData.get(position);
                ((ListView) holder.getView(R.id.answer_list)).setAdapter(new ReplyAdapter(getContext(), feedback.getList()));
                showQuestion(holder, feedback);
                break;
            case 2:
                showQuestion(holder, feedbackData.get(position));
                break;
            case 3:
                holder.itemView.setOnClickListener(listener);
                break;
        }
    }

    private void showQuestion(EasyViewHolder holder, Feedback feedback) {
        // Fills the time, text and image strip that both entry layouts share.
        holder.getTextView(R.id.ask_time).setText(DateUtils.date2String(feedback.getSubmitDate(), "yyyy年MM月dd日 HH:mm:ss"));
        holder.getTextView(R.id.ask_content).setText(feedback.getContent());
        RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.ask_images);
        ArrayList<String> images = feedback.getImageArrayList().getImageList();
        // The strip is hidden when there are no images, so the row takes no space for it;
        // otherwise it is laid out horizontally.
        if (images.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setAdapter(new AskImageAdapter(getContext(), images));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A position equal to the list size is the trailing row; with 2 entries, positions 0 and 1
        // map to kind 1 or 2 and position 2 maps to kind 3.
        if (position == feedbackData.size()) {
            return 3;
        } else if (feedbackData.get(position).getList().isEmpty()) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        // One more than the list size to make room for the trailing row, so an empty list still
        // yields 1.
        return feedbackData.size() + 1;
    }

    @Override
    public int getItemLayout(int viewType) {
        switch (viewType) {
            case 2:
                return R.layout.item_feedback_history_no_answer;
            case 3:
                return R.layout.item_feedback_history_add;
            // Kind 1 (entries with replies) falls through to the full layout.
            default:
                return R.layout.item_feedback_history;
        }
    }
}
