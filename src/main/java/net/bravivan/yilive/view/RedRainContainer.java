/*
 * Runs a short falling-image effect over its children. start shows the hidden container and calls
 * addRain, which adds one RedRainImageView, starts its fall, and re-posts itself on the handler
 * every duration ms until totalCount images have been added. Each image removes itself when its
 * animation ends. The image with the last index resets count, hides the container and passes the
 * Red given to start to the Callback.
 */
package net.bravivan.yilive.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import net.bravivan.yilive.R;
import net.bravivan.yilive.live.red.Red;

public class RedRainContainer extends FrameLayout {

    private Handler handler = new Handler();
    /**
     * fromSize sets the starting width fraction. The end scale given to each image is toSize /
     * fromSize = (1/12) / 0.2 ≈ 0.417, so images shrink to about 42% of their starting size.
     */
    private float fromSize = 0.2f;// 起始图片大小（宽度占比）
    private float toSize = 1f / 12;// 结束图片大小（宽度占比）
    private int totalCount = 30;// 图片总数量
    private long duration = 50;// 每张图片出现时间间隔（毫秒）
    /**
     * Despite its comment, this value is handed to each image as its animation length, so every
     * image falls for 1500 ms.
     */
    private long distance = 1500;// 每张图片动画时间间隔（毫秒）
    private float angle = -15;// 飘落角度
    /**
     * count also serves as the index given to each image. Because it is incremented before the
     * image is built, indexes run from 1 to totalCount.
     */
    private int count = 0; // 计数 控制动画次数
    private Callback callback;

    public RedRainContainer(@NonNull Context context) {
        super(context);
        setVisibility(GONE);
    }

    public RedRainContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public RedRainContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVisibility(GONE);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RedRainContainer(@NonNull Context context, @Nullable AttributeSet attrs, int
            defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setVisibility(GONE);
    }

    private Red red;

    public void start(Red red) {
        this.red = red;
        // While a rain is already showing, a second start only replaces the Red that will be
        // reported; it does not restart or extend the rain.
        if (getVisibility() == VISIBLE) {
            return;
        }
        setVisibility(VISIBLE);
        addRain();
    }

    private void addRain() {
        // This guard ends the repost chain. After 30 images no more views or delayed posts are
        // created.
        if (count >= totalCount) {
            return;
        }
        count++;
        RedRainImageView img = new RedRainImageView(getContext());
        // The starting size is a fraction of the container width, e.g. 1080 × 0.2 = 216 px square.
        int s = (int) (getWidth() * fromSize);// size
        // deltaX is the horizontal travel. For width 1080 and -15°: (1080 + 216) × tan(-15°) ≈
        // -347, a drift to the left.
        int deltaX = (int) ((getWidth() + (double) s) * Math.tan(angle * Math.PI / 180));
        // deltaY is the vertical travel. Falling s + height moves an image from fully above the
        // top to fully below the bottom.
        int deltaY = s + getHeight();
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(s, s);
        img.setLayoutParams(lp);
        img.setImageResource(R.mipmap.red_rain);
        img.setParameters(count, distance, deltaX, deltaY, toSize / fromSize, new RedRainImageView
                .Callback() {
            @Override
            public void onAnimFinished(RedRainImageView imageView, int index) {
                removeView(imageView);
                // Every image runs for the same time, and the one with index totalCount starts
                // last, so it finishes last. Only then is the effect torn down and reported.
                if (index == totalCount) {
                    count = 0;
                    setVisibility(GONE);
                    if (callback != null) {
                        callback.onRainFinish(red);
                    }
                }
            }
        });
        // The start X is random across the full width, and the start Y of -s places the image just
        // above the top edge.
        img.setTranslationX((int) (Math.random() * getWidth()));
        img.setTranslationY(-s);
        addView(img);
        img.startAnimation();

        // With 30 images spaced 50 ms apart, spawning lasts about 1.5 s, while earlier images are
        // still falling.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                addRain();
            }
        }, duration);
    }

    public interface Callback {
        void onRainFinish(Red red);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
