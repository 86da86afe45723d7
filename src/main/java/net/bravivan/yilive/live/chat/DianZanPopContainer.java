/*
 * Each pop call adds a new heart view, animates it for two seconds from the bottom centre to a
 * random point on the top edge through two random control points, and removes it when the
 * animation ends. The container's current width and height bound every point, so a call before
 * layout, when either is 0, adds nothing.
 */
package net.bravivan.yilive.live.chat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.Random;

/**
 * Area above the like button where each like pops a random heart that floats up along a bezier
 * curve, fading out, and is removed at the top.
 */
public class DianZanPopContainer extends FrameLayout {

    private final Random random = new Random();

    public DianZanPopContainer(Context context) {
        super(context);
    }

    public DianZanPopContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void pop() {
        int width = getWidth();
        final int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        final DianZanPopView popView = new DianZanPopView(getContext());
        addView(popView);
        final int size = popView.getLayoutParams().width;
        PointF start = new PointF((width - size) / 2f, height - size);
        // Math.max keeps each bound at least 1, since Random.nextInt rejects a bound of 0 or less,
        // as happens when the heart is as wide as the container.
        PointF end = new PointF(random.nextInt(Math.max(1, width - size)), 0);
        PointF control1 = new PointF(random.nextInt(Math.max(1, width)), height * 3 / 4f);
        PointF control2 = new PointF(random.nextInt(Math.max(1, width)), height / 4f);
        ValueAnimator animator = ValueAnimator.ofObject(new BezierEvaluator(control1, control2), start, end);
        animator.setDuration(2000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF point = (PointF) animation.getAnimatedValue();
                // The view sits at the bottom (gravity), so y moves it up from there.
                popView.setX(point.x);
                // Translation is relative to the bottom position: at the start point y equals
                // height - size, giving 0, and at the end y is 0, which moves the heart up by
                // height - size.
                popView.setTranslationY(point.y - (height - size));
                // Alpha falls linearly with the animated fraction, from 1 at the start to 0 at the
                // end.
                popView.setAlpha(1 - animation.getAnimatedFraction());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removing each finished heart keeps the children from piling up with every like.
                removeView(popView);
            }
        });
        animator.start();
    }
}
