package net.bravivan.library.countdown;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * A TextView that counts down to zero, showing the time left as HH:mm:ss and ticking once a
 * second. When it reaches zero it shows 00:00:00 and tells its {@link OnCountdownEndListener}.
 */
public class CountdownView extends TextView {

    public interface OnCountdownEndListener {

        void onEnd(CountdownView cv);
    }

    private long endTime;
    private boolean running;
    private OnCountdownEndListener onCountdownEndListener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long remain = endTime - SystemClock.elapsedRealtime();
            if (remain <= 0) {
                running = false;
                showTime(0);
                if (onCountdownEndListener != null) {
                    onCountdownEndListener.onEnd(CountdownView.this);
                }
                return;
            }
            showTime(remain);
            // The next tick lands where the shown second changes.
            postDelayed(this, remain % 1000 == 0 ? 1000 : remain % 1000);
        }
    };

    public CountdownView(Context context) {
        super(context);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Starts counting down from the given number of milliseconds, replacing any running count. A
     * count of zero or less ends on the next tick, so the listener is never called from inside
     * start (e.g. while a list is binding rows).
     */
    public void start(long millis) {
        stop();
        endTime = SystemClock.elapsedRealtime() + millis;
        running = true;
        showTime(Math.max(millis, 0));
        post(tick);
    }

    public void stop() {
        running = false;
        removeCallbacks(tick);
    }

    public void setOnCountdownEndListener(OnCountdownEndListener onCountdownEndListener) {
        this.onCountdownEndListener = onCountdownEndListener;
    }

    private void showTime(long millis) {
        // Rounded up, so the last second shows 00:00:01 until it is over.
        long seconds = (millis + 999) / 1000;
        setText(String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A count that was running when the view left the window goes on from the real time left.
        if (running) {
            removeCallbacks(tick);
            post(tick);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
