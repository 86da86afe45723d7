/*
 * Shows a bottom sheet with three wheels (day, hour, minute) for choosing a start time between a
 * first and a last instant, both given as "yyyy-MM-dd HH:mm:ss" strings. onCreate parses both
 * bounds into the start and end fields, fills the day wheel with one label per calendar day and
 * presets the hour and minute wheels from the first instant. On confirm, onClick rebuilds a time
 * from the first day plus the day offset and the chosen hour and minute, checks it against the
 * bounds and passes it to the Operator as a string. The Operator must be set before a tap for any
 * result to reach the caller; without it the buttons only dismiss.
 */
package net.bravivan.yilive.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Locale;

import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.library.utils.DateUtils;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.utils.ToastUtil;

/**
 * Picks the start time of a live between a first and a last time ("yyyy-MM-dd HH:mm:ss"): a day,
 * an hour and a minute. A public live may also start right away ("立即直播"); a private one must
 * be scheduled.
 */
public class LiveTimeDialog extends BaseDialogFragment implements View.OnClickListener {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";
    /**
     * Fixed length of a day in milliseconds, used both to count the days and to step the day
     * labels.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private Operator operator;
    /**
     * start and end are epoch milliseconds; onCreate keeps end at or after start, so the day wheel
     * always has at least one entry.
     */
    private long start;
    private long end;
    private NumberPicker dayPicker;
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;

    public static LiveTimeDialog newInstance(String startTime, String endTime, boolean isPrivate) {
        Bundle bundle = new Bundle();
        bundle.putString("startTime", startTime);
        bundle.putString("endTime", endTime);
        bundle.putBoolean("isPrivate", isPrivate);
        LiveTimeDialog dialog = new LiveTimeDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_live_time);
        Bundle bundle = getArguments();
        // A negative parse result is treated as no start given, and the current time is used
        // instead.
        start = DateUtils.string2Millis(bundle.getString("startTime"), PATTERN);
        if (start < 0) {
            start = System.currentTimeMillis();
        }
        // If the end is missing or earlier than start, end equals start and only the first day can
        // be chosen.
        end = Math.max(start, DateUtils.string2Millis(bundle.getString("endTime"), PATTERN));

        // One entry per calendar day from the first to the last day.
        Calendar day = startOfDay(start);
        // Counts the days between the two midnights, inclusive: a start at 22:00 on one day and an
        // end at 08:00 two days later give 2 + 1 = 3 labels. The wheel value is this offset from
        // the first day, which onClick adds back.
        int days = (int) ((startOfDay(end).getTimeInMillis() - day.getTimeInMillis()) / DAY) + 1;
        String[] dayNames = new String[days];
        for (int i = 0; i < days; i++) {
            dayNames[i] = DateUtils.date2String(day.getTimeInMillis() + i * DAY, "MM月dd日 EEE");
        }
        dayPicker = findView(R.id.live_time_day);
        dayPicker.setMinValue(0);
        // The day wheel keeps its initial value 0, so together with the hour and minute presets
        // the first selection is the first instant cut to the minute.
        dayPicker.setMaxValue(days - 1);
        dayPicker.setDisplayedValues(dayNames);
        dayPicker.setWrapSelectorWheel(false);

        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(start);
        hourPicker = findView(R.id.live_time_hour);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setValue(first.get(Calendar.HOUR_OF_DAY));
        hourPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format(Locale.CHINA, "%02d时", value);
            }
        });
        minutePicker = findView(R.id.live_time_minute);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setValue(first.get(Calendar.MINUTE));
        minutePicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format(Locale.CHINA, "%02d分", value);
            }
        });

        // Only the visibility depends on isPrivate; the listener is attached either way, and a
        // hidden button cannot be tapped.
        findView(R.id.live_time_now).setVisibility(bundle.getBoolean("isPrivate") ? View.GONE : View.VISIBLE);
        findView(R.id.live_time_now).setOnClickListener(this);
        findView(R.id.live_time_cancel).setOnClickListener(this);
        findView(R.id.live_time_sure).setOnClickListener(this);
    }

    /**
     * Returns a Calendar in the default time zone set to midnight of the day containing millis;
     * both the day count and the time rebuilt in onClick start from it.
     */
    private static Calendar startOfDay(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setWindowAnimations(R.style.BottomWindowAnimation);
        }
        return dialog;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        // Screen-wide, content-high layout values for the base dialog, which getGravity places at
        // the bottom and the window style from onCreateDialog animates.
        return new ViewGroup.LayoutParams(ScreenUtil.getScreenWidth(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    public void setOperator(Operator operator) {
        this.operator = operator;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.live_time_now:
                if (operator != null) {
                    operator.onNowTime();
                }
                dismiss();
                break;
            case R.id.live_time_cancel:
                dismiss();
                break;
            case R.id.live_time_sure:
                // Seconds and milliseconds stay zero, so the picked time is always a whole minute.
                Calendar time = startOfDay(start);
                time.add(Calendar.DAY_OF_MONTH, dayPicker.getValue());
                time.set(Calendar.HOUR_OF_DAY, hourPicker.getValue());
                time.set(Calendar.MINUTE, minutePicker.getValue());
                // One minute of slack lets the preset first minute pass: with a start of 10:30:45,
                // choosing 10:30 yields 10:30:00, 45 s before start, which this check accepts,
                // while 10:29 is rejected.
                if (time.getTimeInMillis() < start - 60 * 1000L) {
                    ToastUtil.show("开播时间不能早于当前时间");
                    return;
                }
                // The end has no slack; a time exactly equal to end is still accepted.
                if (time.getTimeInMillis() > end) {
                    ToastUtil.show("开播时间不能晚于截止时间");
                    return;
                }
                if (operator != null) {
                    operator.onSelectTime(DateUtils.date2String(time.getTimeInMillis(), PATTERN));
                }
                dismiss();
                break;
        }
    }

    /**
     * Callbacks for the caller: onSelectTime gets the confirmed time formatted with PATTERN,
     * onNowTime is called by the immediate-start button.
     */
    public static abstract class Operator {
        /**
         * @param time the chosen start, "yyyy-MM-dd HH:mm:ss"
         */
        public abstract void onSelectTime(String time);

        /**
         * The live starts right away.
         */
        public abstract void onNowTime();
    }
}
