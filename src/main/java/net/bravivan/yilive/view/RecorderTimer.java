/*
 * Shows the live time elapsed since a start timestamp as HH:MM:SS, with a blinking shine view
 * beside it. While resumed, a main-thread Handler ticks once a second. Each tick measures the time
 * left against a limit given in hours and shows a one-time warning at 30, 10 and 2 minutes left.
 * Once no time is left it calls liveEnd on the LiveTimeControl. resume starts both the ticking and
 * the blink, pause stops both, and setStartTime fixes the start and reports a positive duration
 * through liveStart.
 */
package net.bravivan.yilive.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Locale;

import net.bravivan.yilive.R;
import net.bravivan.yilive.utils.LiveTimeNotifyUtils;

public class RecorderTimer extends FrameLayout {

    private TextView timeTextView;
    private ObjectAnimator shineAnimator;
    private LiveTimeControl mTimeControl;

    /**
     * Each flag is set once its warning has shown, and nothing here resets them.
     */
    private boolean timerEndOne = false;
    private boolean timerEndTwo = false;
    private boolean timerEndThree = false;

    private long realStartTime = 0;
    /**
     * Limit in hours: ticks compare it, multiplied by 3600, with elapsed seconds.
     */
    private long duration = 2;

    private static final int FLAG = 11;

    public RecorderTimer(@NonNull Context context) {
        super(context);
        init();
    }

    public RecorderTimer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecorderTimer(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.view_recorder_timer, null);
        View shine = root.findViewById(R.id.timer_shine);
        timeTextView = (TextView) root.findViewById(R.id.timer_time);
        timeTextView.setText(String.format(Locale.CHINA, "%02d:%02d:%02d", 0, 0, 0));
        addView(root);
        // Fades alpha from 1 to 0 and back, one second each way, until cancelled.
        shineAnimator = ObjectAnimator.ofFloat(shine, "alpha", 1f, 0.0f);
        shineAnimator.setRepeatMode(ValueAnimator.REVERSE);
        shineAnimator.setRepeatCount(ValueAnimator.INFINITE);
        shineAnimator.setDuration(1000);
        shineAnimator.setInterpolator(new LinearInterpolator());
    }

    public void setStartTime(long startTime, long duration) {
        // A non-positive start time means the timer counts from now.
        if (startTime > 0) {
            this.realStartTime = startTime;
        } else {
            this.realStartTime = System.currentTimeMillis();
        }
        // A non-positive duration keeps the previous limit and skips liveStart.
        if (duration > 0) {
            this.duration = duration;
            if (mTimeControl != null) {
                // liveStart is only reported if setLiveControl was called before this.
                mTimeControl.liveStart(duration);
            }
        }
    }

    public void pause() {
        // Clears every pending tick so nothing updates after a pause.
        handler.removeCallbacksAndMessages(null);
        shineAnimator.cancel();
    }

    public void resume() {
        // The first tick comes one second after resuming. Each call queues one more self-repeating
        // tick, so pair every resume with a pause.
        handler.sendEmptyMessageDelayed(FLAG, 1000);
        shineAnimator.start();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == FLAG) {
                showTime();
                // Each tick schedules the next, so ticking continues until pause removes the
                // pending message.
                handler.sendEmptyMessageDelayed(FLAG, 1000);
            }
        }
    };

    private void showTime() {
        long duringTime = System.currentTimeMillis() - realStartTime;

        // Whole seconds elapsed, rounded down.
        long time = duringTime / 1000;

        // With duration 2 the limit is 7200 s. No flag guards this branch, so liveEnd is called on
        // every tick from then on.
        if (duration * 3600 - time <= 0) {
            if (mTimeControl != null) {
                mTimeControl.liveEnd();
            }
        } else if (duration * 3600 - time < 120 && !timerEndThree) {
            LiveTimeNotifyUtils.makeText(getContext(), "您的免费直播时长仅剩2分钟，请合理安排您的直播时间。", 4000).show();
            timerEndThree = true;
        } else if (duration * 3600 - time < 600 && !timerEndTwo) {
            LiveTimeNotifyUtils.makeText(getContext(), "您的免费直播时长仅剩10分钟，请合理安排您的直播时间。", 4000).show();
            timerEndTwo = true;
        } else if (duration * 3600 - time < 1800 && !timerEndOne) {
            LiveTimeNotifyUtils.makeText(getContext(), "您的免费直播时长仅剩30分钟，请合理安排您的直播时间。", 4000).show();
            timerEndOne = true;
        }

        // Example: 3725 s shows as 01:02:05. Hours are not capped at 24.
        int hour = (int) (time / 3600);
        int min = (int) ((time % 3600) / 60);
        int sec = (int) (time % 60);

        timeTextView.setText(String.format(Locale.CHINA, "%02d:%02d:%02d", hour, min, sec));
    }

    public void setLiveControl(LiveTimeControl control) {
        mTimeControl = control;
    }

    public interface LiveTimeControl {
        void liveEnd();

        void liveStart(long duration);
    }
}
