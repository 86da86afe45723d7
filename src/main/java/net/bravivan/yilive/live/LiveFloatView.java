package net.bravivan.yilive.live;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;

public class LiveFloatView implements View.OnClickListener {

    private Context mContext;
    private View mContentView;
    private WindowManager mWindowManager;
    private ActionHandler mActionHandler;

    LiveFloatView(Context context) {
        this.mContext = context;
        this.mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
    }

    @SuppressLint("InflateParams")
    public void show(String head) {
        // Each call inflates a new view and replaces mContentView, so each show needs a matching
        // hide; hide only removes the view currently held.
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.float_window_living, null);

        ImageView headView = mContentView.findViewById(R.id.live_float_head);
        ImageLoadUtils.loadCircleImage(mContext, Utils.getSmallImageUrl(head), headView);
        headView.setOnClickListener(this);

        AnimationDrawable animation = (AnimationDrawable) ((ImageView)
                mContentView.findViewById(R.id.live_float_anim)).getDrawable();
        animation.start();

        mContentView.findViewById(R.id.live_float_stop).setOnClickListener(this);

        // 134 by 48 dp, shown as a system alert window that does not take focus, so key input
        // still goes to whatever is beneath it.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                ScreenUtil.dip2px(mContext, 134),
                ScreenUtil.dip2px(mContext, 48),
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.END | Gravity.TOP;
        // Using the longer screen side gives the same offset in portrait and landscape; for
        // example, on a 1920 px tall screen at density 3 the window's top sits 640 - 72 = 568 px
        // below the top edge.
        int max = Math.max(ScreenUtil.getScreenHeight(mContext), ScreenUtil.getScreenWidth(mContext));
        params.y = max / 3 - ScreenUtil.dip2px(mContext, 24);
        mWindowManager.addView(mContentView, params);
    }

    public void hide() {
        if (mContentView != null) {
            mWindowManager.removeView(mContentView);
            mContentView = null;
        }
    }

    public interface ActionHandler {
        void returnToVideo();

        void stopVideo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.live_float_head:
                if (mActionHandler != null) {
                    mActionHandler.returnToVideo();
                }
                break;
            case R.id.live_float_stop:
                if (mActionHandler != null) {
                    mActionHandler.stopVideo();
                }
                break;
        }
    }

    void setActionHandler(ActionHandler actionHandler) {
        this.mActionHandler = actionHandler;
    }

}
