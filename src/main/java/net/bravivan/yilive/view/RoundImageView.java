/*
 * ImageView that clips its drawing to the largest circle centred in the view. The path is rebuilt
 * on every draw, so the clip follows size changes.
 */
package net.bravivan.yilive.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image clipped to a circle (user avatars).
 */
public class RoundImageView extends ImageView {

    private final Path path = new Path();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        path.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // Saving and restoring the canvas limits the clip to the image's own drawing, so later
        // drawing on the same canvas is not clipped.
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
