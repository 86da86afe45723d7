/*
 * Animates a single falling image. setParameters stores the travel, end scale, duration and
 * Callback, then startAnimation moves the view from its current translation while shrinking and
 * fading it in one AnimatorSet. The image reports its index when the set ends. setParameters must
 * run before startAnimation, because the end listener calls callback without a null check.
 */
package net.bravivan.yilive.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;

public class RedRainImageView extends AppCompatImageView {

    private int index;
    private int deltaX;
    private int deltaY;
    private float endScale;
    private long animDistance;
    private Callback callback;

    public RedRainImageView(Context context) {
        super(context);
    }

    public RedRainImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RedRainImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface Callback {
        void onAnimFinished(RedRainImageView imageView,int index);
    }

    public void setParameters(int index, long amimDistance, int deltaX, int deltaY, float
            endScale, Callback callback) {
        this.index = index;
        this.deltaX = deltaX;
        this.deltaY = deltaY;
        this.endScale = endScale;
        this.animDistance = amimDistance;
        this.callback = callback;
    }

    public void startAnimation() {
        // Start values are read from the current translation, so the offsets the container set
        // before starting become the fall's starting point.
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(this, "translationX", getTranslationX(),
                getTranslationX() + deltaX);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(this, "translationY", getTranslationY
                (), getTranslationY() + deltaY);
        ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(this, "scaleX", 1, endScale);
        ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(this, "scaleY", 1, endScale);
        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(this, "alpha", 1, 0);
        // The fade waits a quarter of the duration, e.g. 375 ms of 1500. The set, and so the
        // callback, ends only when this delayed fade finishes.
        animatorAlpha.setStartDelay(animDistance / 4);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(animDistance);
        // The set's interpolator applies to every child, so the image drifts slowly at first and
        // then speeds up as it falls, shrinks and fades.
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The index goes back to the container so it can recognise the final image.
                callback.onAnimFinished(RedRainImageView.this,index);
            }
        });
        animatorSet.play(animatorX).with(animatorY).with(animatorScaleX).with(animatorScaleY)
                .with(animatorAlpha);
        animatorSet.start();
    }
}
