/*
 * An image view that plays a frame animation from an array resource, cycles through the frames a
 * set number of times, then hides itself. Visibility doubles as the running flag. start refuses to
 * begin while the view is visible, and each scheduled step stops once the view is no longer
 * visible. Frames advance by posting to a new Handler every frameDuration milliseconds, and each
 * step schedules the next one.
 */
package net.bravivan.yilive.live.red;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import net.bravivan.yilive.R;

public class FrameAnimationImageView extends AppCompatImageView {
    private int[] images;
    /**
     * frameDuration is the delay in milliseconds between frames. times is the number of full loops
     * before the view hides. playedTimes counts completed loops, and framePosition is the index of
     * the frame shown, -1 before the first.
     */
    private int frameDuration, times, playedTimes, framePosition;

    public FrameAnimationImageView(Context context) {
        super(context);
        init(null);
    }

    public FrameAnimationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public FrameAnimationImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        boolean visible;
        if (attrs != null) {
            TypedArray attributes = getResources().obtainAttributes(attrs, R.styleable.FrameAnimationImageView);
            // Styleable entries are read by index: 1 is the frames array, 0 the duration (default
            // 500), 3 the loop count (default 3) and 2 the starting visibility (default false).
            // Without attrs, as from the code-only constructor, there are no frames and the same
            // defaults apply.
            int resId = attributes.getResourceId(1, -1);
            if (resId != -1) {
                TypedArray frames = getResources().obtainTypedArray(resId);
                int size = frames.length();
                images = new int[size];
                for (int i = 0; i < size; i++) {
                    images[i] = frames.getResourceId(i, 0);
                }
                frames.recycle();
            } else {
                images = new int[0];
            }
            frameDuration = attributes.getInt(0, 500);
            times = attributes.getInt(3, 3);
            visible = attributes.getBoolean(2, false);
            // -1 means repeat indefinitely
            if (times == -1) {
                // Because playedTimes rises by one per loop, reaching Integer.MAX_VALUE makes the
                // animation repeat in practice without end.
                times = Integer.MAX_VALUE;
            }
            attributes.recycle();
        } else {
            images = new int[0];
            frameDuration = 500;
            times = 3;
            visible = false;
        }
        setVisibility(visible ? VISIBLE : GONE);
        // The first frame is set even while the view is hidden, so the view already has an image
        // when it becomes visible.
        if (images.length > 0) {
            setImageResource(images[0]);
        }
    }


    public void start() {
        // Does nothing while the view is visible, whether it is already animating or was made
        // visible in XML. startOnClick restarts without this check.
        if (getVisibility() == VISIBLE) {
            return;
        }
        startOnClick();
    }

    public void startOnClick() {
        // At least two frames are needed; with zero or one nothing plays and visibility is left
        // unchanged.
        if (images.length > 1) {
            setVisibility(VISIBLE);
            // Starting at -1 makes the first step show frame 0.
            framePosition = -1;
            playedTimes = 0;
            showNextFrame();
        }
    }


    private void showNextFrame() {
        // Hiding the view from outside ends the chain at its next scheduled step.
        if (getVisibility() != VISIBLE) {
            return;
        }
        // Example with 3 frames and times 2: frames 0, 1 and 2 show, then it wraps and playedTimes
        // becomes 1. Frames 0, 1 and 2 show again, then it wraps, playedTimes becomes 2, equals
        // times, and the view hides on that tick.
        if (framePosition == images.length - 1) {
            framePosition = -1;
            playedTimes++;
            if (playedTimes == times) {
                setVisibility(GONE);
                return;
            }
        }
        framePosition++;
        setImageResource(images[framePosition]);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showNextFrame();
            }
        }, frameDuration);
    }


    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }
}
