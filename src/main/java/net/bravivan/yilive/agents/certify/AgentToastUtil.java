/*
 * Shows a centered toast built from a custom layout and, once the given delay in milliseconds has
 * passed, cancels it and calls back the listener.
 */
package net.bravivan.yilive.agents.certify;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import net.bravivan.yilive.R;

public class AgentToastUtil {
    /**
     * Here duration is a timer delay in milliseconds, not a Toast length constant. The toast
     * itself is set to LENGTH_LONG, and the timer cancels it early whenever duration is shorter.
     * The listener must be non-null, because run calls it unconditionally.
     */
    public static void makeToast(Context context, CharSequence text, int duration, final ToastListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_toast_util,null);
        TextView textView = (TextView) view.findViewById(R.id.tv_toast);
        textView.setText(text);
        final Toast mToast = new Toast(context);
        mToast.setDuration(Toast.LENGTH_LONG);
        mToast.setView(view);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();

        // Cancel the toast after the given delay and notify the listener
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling the timer after its single task has run lets the timer's background
                // thread end.
                timer.cancel();
                mToast.cancel();
                listener.toastCancel();
            }
        }, duration);
    }

    public interface ToastListener {
        void toastCancel();
    }
}
