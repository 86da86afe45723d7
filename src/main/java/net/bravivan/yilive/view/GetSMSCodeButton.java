/*
 * Shows a countdown after disableIn: the button disables itself, shows the template with the
 * seconds left, and a Handler message fires once a second to decrement the count and update the
 * text. When the count reaches zero it restores the prompt and enables the button again.
 */
package net.bravivan.yilive.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 获取短信验证码按钮
 * 获取验证码后置为不可点击状态并倒计时，倒计时完成后可再次点击并获取验证码
 */
public class GetSMSCodeButton extends TextView {
    private int seconds = 0;
    private String templete = "重新发送(%s)";
    /**
     * The no-argument Handler binds to the looper of the constructing thread, so the view must be
     * created on a thread with a Looper, normally the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0x10) {
                seconds--;
                if (seconds <= 0) {
                    setText("获取验证码");
                    setEnabled(true);
                } else {
                    setText(String.format(templete, seconds + ""));
                    handler.sendEmptyMessageDelayed(0x10, 1000);
                }
            }
        }
    };

    public GetSMSCodeButton(Context context) {
        super(context);
    }

    public GetSMSCodeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTemplete(String templete) {
        this.templete = templete;
    }

    /**
     * 禁用按钮一段时间
     *
     * @param seconds 禁用时长，单位：秒
     */
    public void disableIn(int seconds) {
        this.seconds = seconds;
        setEnabled(false);
        // Dropping pending messages first means a second call restarts the countdown instead of
        // running two at once; the template must take one %s for the seconds.
        handler.removeCallbacksAndMessages(null);
        setText(String.format(templete, seconds + ""));
        handler.sendEmptyMessageDelayed(0x10, 1000);
    }
}
