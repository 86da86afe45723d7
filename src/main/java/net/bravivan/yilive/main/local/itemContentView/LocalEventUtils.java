/*
 * Binds one local event to a reused list row: avatar, name, relative time, optional street,
 * comment and like counters, one shared click handler for every tappable area, and an event body
 * built by ItemContentView. Two helpers turn a millisecond timestamp into a short relative label
 * and cap large counts at a "1W" label.
 */
package net.bravivan.yilive.main.local.itemContentView;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Calendar;

import net.bravivan.library.utils.DateUtils;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.main.local.entity.Event;

import win.smartown.library.easyAdapter.EasyViewHolder;

public class LocalEventUtils {

    public static void showItem(int position, EasyViewHolder holder, Event event, LocalEventItemClickHandler clickHandler, VideoInfoGetter videoInfoGetter) {
        ImageLoadUtils.loadCircleImage(holder.itemView.getContext(), event.getUserHead(), holder.getImageView(R.id.local_head));
        holder.getTextView(R.id.local_name).setText(event.getUserName());
        holder.getTextView(R.id.local_time).setText(getTimeString(event.getAddTime()));
        ViewGroup locationArea = (ViewGroup) holder.getView(R.id.local_location_area);
        int count = locationArea.getChildCount();
        String location = event.getStreet();
        // An empty or whitespace-only street hides every child of the location area, not just the
        // label. The other branch makes them all visible again because the reused row may have
        // hidden them before.
        if (TextUtils.isEmpty(location.trim())) {
            for (int i = 0; i < count; i++) {
                locationArea.getChildAt(i).setVisibility(View.GONE);
            }
        } else {
            for (int i = 0; i < count; i++) {
                locationArea.getChildAt(i).setVisibility(View.VISIBLE);
            }
            holder.getTextView(R.id.local_location).setText(location);
        }
        // With no comments the plain label is shown instead of 0; otherwise the capped format
        // applies, e.g. 10001 gives "1W+".
        holder.getTextView(R.id.local_comment_count).setText(event.getComment() > 0 ? getCountString(event.getComment()) : "评论");
        holder.getImageView(R.id.local_dianzan_state).setImageResource(event.isIsthumbsup() ? R.mipmap.local_dianzan_yes : R.mipmap.local_dianzan_no);
        holder.getTextView(R.id.local_dianzan_count).setText(getCountString(event.getThumbsup()));
        // Each tappable area carries the row position as its tag and shares the one handler, so a
        // click tells the handler which row it came from.
        holder.getView(R.id.local_user).setTag(position);
        holder.getView(R.id.local_user).setOnClickListener(clickHandler);
        holder.getView(R.id.local_action).setTag(position);
        holder.getView(R.id.local_action).setOnClickListener(clickHandler);
        holder.getView(R.id.local_location_area).setTag(position);
        holder.getView(R.id.local_location_area).setOnClickListener(clickHandler);
        holder.getView(R.id.local_dianzan).setTag(position);
        holder.getView(R.id.local_dianzan).setOnClickListener(clickHandler);
        holder.getView(R.id.local_comment).setTag(position);
        holder.getView(R.id.local_comment).setOnClickListener(clickHandler);
        holder.getView(R.id.local_share).setTag(position);
        holder.getView(R.id.local_share).setOnClickListener(clickHandler);
        holder.getView(R.id.local_content).setTag(position);
        holder.getView(R.id.local_content).setOnClickListener(clickHandler);
        setItemContent((FrameLayout) holder.getView(R.id.local_content), event, videoInfoGetter);
    }

    private static void setItemContent(FrameLayout localContent, Event event, VideoInfoGetter videoInfoGetter) {
        // Cleared first because the holder is reused; without this the previous event's body would
        // remain. A null from the factory leaves the container empty.
        localContent.removeAllViews();
        ItemContentView itemContentView = ItemContentView.createItemContentView(localContent.getContext(), event, videoInfoGetter);
        if (itemContentView != null) {
            localContent.addView(itemContentView.getView());
        }
    }

    /**
     * Takes the first matching bucket: under a minute, under an hour in whole minutes, same or
     * adjacent day of year with the time, else a date that includes the year only when it differs.
     * E.g. 150000 ms ago gives 150000 / 60000 = 2, so "2分钟前"; a future timestamp has a negative
     * delta and lands in the first bucket.
     */
    public static String getTimeString(long time) {
        try {
            Calendar current = Calendar.getInstance();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            long delta = current.getTimeInMillis() - time;
            if (delta < 60 * 1000) {
                return "刚刚";
            }
            if (delta < 60 * 60 * 1000) {
                return delta / (60 * 1000) + "分钟前";
            }
            // E.g. 01:00 today against 23:00 the day before gives 1, so "昨天23:00".
            int dayDelta = Math.abs(current.get(Calendar.DAY_OF_YEAR) - calendar.get(Calendar.DAY_OF_YEAR));
            if (dayDelta == 0) {
                return "今天" + DateUtils.date2String(time, "HH:mm");
            }
            if (dayDelta == 1) {
                return "昨天" + DateUtils.date2String(time, "HH:mm");
            }
            if (current.get(Calendar.YEAR) != calendar.get(Calendar.YEAR)) {
                return DateUtils.date2String(time, "yyyy-MM-dd");
            }
            return DateUtils.date2String(time, "MM-dd");
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Below 10000 the digits are printed; exactly 10000 is "1W", and anything larger is "1W+".
     */
    private static String getCountString(long count) {
        return count < 10000 ? count + "" : count == 10000 ? "1W" : "1W+";
    }
}
