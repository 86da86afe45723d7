/*
 * Shows a countdown to an absolute time in epoch milliseconds. A Handler message redraws the
 * remaining time once a second until that time is reached, and then it calls the listener's
 * onFinish once. start() restarts the chain, and stop() cancels it.
 */
package net.bravivan.yilive.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Date;

/**
 * 计时器（倒计时）
 */
public class TimerTextView extends TextView {

    /**
     * Target moment in epoch milliseconds, compared against System.currentTimeMillis().
     */
    private long time;
    /**
     * Also checked inside handleMessage, so a message that is already being handled after stop()
     * does nothing.
     */
    private boolean canceled = false;
    private Listener listener;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!canceled) {
                switch (msg.what) {
                    case 0:
                        long currentTime = new Date(System.currentTimeMillis()).getTime();
                        // Until the target is reached the text is refreshed and the next tick is
                        // queued; after that no more ticks are queued and onFinish runs. If the
                        // target has already passed at start, onFinish runs on the first tick and
                        // the text is not updated.
                        if (currentTime < time) {
                            setText("倒计时: " + getTimeString(time - currentTime));
                            handler.sendEmptyMessageDelayed(0, 1000);
                        } else {
                            if (listener != null) {
                                listener.onFinish();
                            }
                        }
                        break;
                }
            }
        }
    };

    public TimerTextView(Context context) {
        super(context);
    }

    public TimerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * For example, 90061000 ms gives 1 day out of 86400000 ms, and the remaining 3661000 ms give 1
     * hour, 1 minute and 1 second, shown as "01天01时01分01秒". When the day count is 0, the day part
     * is omitted.
     */
    private String getTimeString(long time) {
        int day = (int) (time / (3600000 * 24));
        int hour = (int) (time % (3600000 * 24) / 3600000);
        int minute = (int) (time % 3600000 / 60000);
        int second = (int) (time % 60000 / 1000);

        return (day > 0 ? format("天", day) : "") +
                format("时", hour) +
                format("分", minute) +
                format("秒", second);
    }

    private String format(String unit, int value) {
        // The unit is appended to the format string, and the value is padded to at least two
        // digits.
        return String.format("%02d" + unit, value);
    }


    public void start(long time) {
        // Clears any earlier chain first, so only one chain of ticks runs at a time.
        stop();
        this.time = time;
        canceled = false;
        handler.sendEmptyMessage(0);
    }

    public void stop() {
        canceled = true;
        handler.removeCallbacksAndMessages(null);
    }


    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onFinish();
    }
}
