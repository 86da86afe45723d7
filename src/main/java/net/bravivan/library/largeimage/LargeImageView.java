/*
 * Holds one image source at a time, either a ready Drawable or a BitmapDecoderFactory, and draws
 * it fitted to the content width. setImage with a factory resets the view and decodes once a width
 * is known: right away if the view is already laid out, otherwise in onSizeChanged.
 * loadFromFactory hands the decoded bitmap to setImageDrawable, which clears the factory and
 * placeholder, records the full image size and tells the load listener. onMeasure and onDraw both
 * derive the scaled height from imageWidth and imageHeight, so these must hold the full size even
 * when the bitmap is sub-sampled.
 */
package net.bravivan.library.largeimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import net.bravivan.library.largeimage.factory.BitmapDecoderFactory;

import java.io.IOException;

/**
 * 大图查看控件: shows an image scaled to the view's width, top-aligned. With a wrap_content height
 * the view takes the image's height at that scale. An image from a {@link BitmapDecoderFactory} is
 * decoded (sub-sampled to the view's width) once the view's width is known, with an optional
 * placeholder shown until then.
 */
public class LargeImageView extends View implements ILargeImageView {

    private Drawable drawable;
    private Drawable placeholder;
    private BitmapDecoderFactory factory;
    /**
     * True once a non-null drawable is in place; false while a factory is pending or after its
     * decode failed.
     */
    private boolean loaded;
    /**
     * Full image size, not the decoded bitmap's; 0 with no image, and negative for a drawable
     * without an intrinsic size, which onMeasure and onDraw then treat as having no size.
     */
    private int imageWidth;
    private int imageHeight;
    private float scale = 1f;
    private BlockImageLoader.OnImageLoadListener onImageLoadListener;

    public LargeImageView(Context context) {
        super(context);
    }

    public LargeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LargeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getImageWidth() {
        return imageWidth;
    }

    @Override
    public int getImageHeight() {
        return imageHeight;
    }

    @Override
    public boolean hasLoad() {
        return loaded;
    }

    @Override
    public void setOnImageLoadListener(BlockImageLoader.OnImageLoadListener listener) {
        onImageLoadListener = listener;
    }

    @Override
    public BlockImageLoader.OnImageLoadListener getOnImageLoadListener() {
        return onImageLoadListener;
    }

    @Override
    public void setImage(BitmapDecoderFactory factory) {
        setImage(factory, null);
    }

    @Override
    public void setImage(BitmapDecoderFactory factory, Drawable placeholder) {
        this.factory = factory;
        this.placeholder = placeholder;
        drawable = null;
        loaded = false;
        imageWidth = 0;
        imageHeight = 0;
        requestLayout();
        invalidate();
        // A laid-out view decodes at once, synchronously on this thread; otherwise onSizeChanged
        // starts the decode when the width becomes positive.
        if (getWidth() > 0) {
            loadFromFactory();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Dropping the factory keeps a later onSizeChanged from decoding again over this drawable,
        // including the one loadFromFactory itself passes in.
        factory = null;
        placeholder = null;
        this.drawable = drawable;
        loaded = drawable != null;
        imageWidth = drawable == null ? 0 : drawable.getIntrinsicWidth();
        imageHeight = drawable == null ? 0 : drawable.getIntrinsicHeight();
        requestLayout();
        invalidate();
        if (loaded && onImageLoadListener != null) {
            onImageLoadListener.onLoadImageSize(imageWidth, imageHeight);
        }
    }

    @Override
    public void setImage(@DrawableRes int resId) {
        setImageDrawable(ContextCompat.getDrawable(getContext(), resId));
    }

    @Override
    public void setImage(Drawable drawable) {
        setImageDrawable(drawable);
    }

    @Override
    public void setImage(Bitmap bitmap) {
        setImageDrawable(bitmap == null ? null : new BitmapDrawable(getResources(), bitmap));
    }

    /**
     * The largest zoom allowed. This view always fits the image to its width; the value is kept
     * for callers that read it back.
     */
    @Override
    public float getScale() {
        return scale;
    }

    @Override
    public void setScale(float maxZoom) {
        scale = maxZoom;
    }

    private void loadFromFactory() {
        BitmapDecoderFactory current = factory;
        try {
            final int[] size = new int[2];
            // The target is the content width: a 4000 px wide image in 1000 px of content gives
            // inSampleSize 4 and a 1000 px wide bitmap.
            Bitmap bitmap = BlockImageLoader.load(current, getWidth() - getPaddingLeft() - getPaddingRight(), size);
            // The bitmap may be sub-sampled; the image's size and the load listener give its full size.
            setImage(new BitmapDrawable(getResources(), bitmap) {
                @Override
                public int getIntrinsicWidth() {
                    return size[0];
                }

                @Override
                public int getIntrinsicHeight() {
                    return size[1];
                }
            });
        } catch (IOException e) {
            // Clearing the factory stops onSizeChanged from retrying the failed decode on every
            // resize; the placeholder stays shown.
            factory = null;
            if (onImageLoadListener != null) {
                onImageLoadListener.onLoadFail(e);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (factory != null && w > 0) {
            loadFromFactory();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // An unspecified width takes the image's full width plus padding; AT_MOST and EXACTLY both
        // take the spec's size.
        int width = widthMode == MeasureSpec.UNSPECIFIED
                ? imageWidth + getPaddingLeft() + getPaddingRight()
                : MeasureSpec.getSize(widthMeasureSpec);
        int height;
        // An exact height, or no usable image width yet (as while a factory is pending), resolves
        // only the padding, so a wrapped view stays padding-high until the decode's requestLayout
        // measures again.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY || imageWidth <= 0) {
            height = resolveSize(getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        } else {
            int contentWidth = width - getPaddingLeft() - getPaddingRight();
            // Long math keeps the product from overflowing int on huge images; 1080 px of content
            // and a 4000x3000 image give 810 px.
            long contentHeight = (long) contentWidth * imageHeight / imageWidth;
            height = resolveSize((int) contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable shown = drawable != null ? drawable : placeholder;
        if (shown == null) {
            return;
        }
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int contentWidth = getWidth() - left - getPaddingRight();
        int contentHeight = getHeight() - top - getPaddingBottom();
        int drawHeight = contentHeight;
        // Only the real image keeps its aspect ratio, top-aligned and cut off by the clip when
        // taller than the content box; a placeholder or a drawable without a size is stretched to
        // fill the box.
        if (shown == drawable && imageWidth > 0 && imageHeight > 0) {
            drawHeight = (int) ((long) contentWidth * imageHeight / imageWidth);
        }
        // Save and restore keep the clip from reaching anything drawn after this view's content.
        canvas.save();
        canvas.clipRect(left, top, left + contentWidth, top + contentHeight);
        shown.setBounds(left, top, left + contentWidth, top + drawHeight);
        shown.draw(canvas);
        canvas.restore();
    }
}
