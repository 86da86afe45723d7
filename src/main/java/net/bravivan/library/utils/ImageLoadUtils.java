package net.bravivan.library.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.RequestListener;

import net.bravivan.library.R;

/**
 * Loads images into views through Glide. Every method does nothing when the view is null or the
 * context belongs to an activity that is already destroyed (Glide refuses to start a load
 * there). A null context falls back to the view's own. Corner radii are in dp.
 */
public class ImageLoadUtils {

    /**
     * Loads a URL or file:// path; the view's scale type decides the fit.
     */
    public static void loadImage(Context context, String url, ImageView imageView) {
        RequestManager glide = glide(context, imageView);
        if (glide == null) return;
        glide.load(url).into(imageView);
    }

    /**
     * Shows a bundled resource, cancelling any load still pending for the view.
     */
    public static void loadImage(Context context, int resId, ImageView imageView) {
        if (imageView == null) return;
        Glide.clear(imageView);
        imageView.setImageResource(resId);
    }

    /**
     * Banner and cover images fill their view, cropped to its shape.
     */
    public static void loadBannerImage(Context context, String url, ImageView imageView) {
        RequestManager glide = glide(context, imageView);
        if (glide == null) return;
        glide.load(url).centerCrop().into(imageView);
    }

    /**
     * Round image (avatars), cut from the centre of the picture.
     */
    public static void loadCircleImage(Context context, String url, ImageView imageView) {
        RequestManager glide = glide(context, imageView);
        if (glide == null) return;
        glide.load(url).transform(new CircleTransformation(imageView.getContext())).dontAnimate().into(imageView);
    }

    /**
     * Round image with placeholder and error resources.
     */
    public static void loadCircleImage(Context context, String url, int placeholderResId, int errorResId, ImageView imageView) {
        RequestManager glide = glide(context, imageView);
        if (glide == null) return;
        glide.load(url).placeholder(placeholderResId).error(errorResId)
                .transform(new CircleTransformation(imageView.getContext())).dontAnimate().into(imageView);
    }

    /**
     * Round image loaded as a bitmap; the listener hears of the loaded bitmap or the failure.
     */
    public static void loadCircleImage(Context context, String url, ImageView imageView, RequestListener<String, Bitmap> listener) {
        RequestManager glide = glide(context, imageView);
        if (glide == null) return;
        glide.load(url).asBitmap().transform(new CircleTransformation(imageView.getContext()))
                .listener(listener).into(imageView);
    }

    /**
     * The default cover of a news item that has no picture of its own.
     */
    public static void loadImageForGongShangLian(Context context, ImageView imageView) {
        loadImage(context, R.color.image_default_gongshanglian, imageView);
    }

    /**
     * Loads without memory or disk cache, for files that change under the same path.
     */
    public static void loadImageNoCache(Context context, String url, ImageView imageView) {
        RequestManager glide = glide(context, imageView);
        if (glide == null) return;
        glide.load(url).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
    }

    /**
     * Fills the view (centre crop) and rounds the corners by radius dp.
     */
    public static void loadRoundImage(Context context, String url, ImageView imageView, int radius) {
        RequestManager glide = glide(context, imageView);
        if (glide == null) return;
        Context c = imageView.getContext();
        glide.load(url).transform(new CenterCrop(c), corners(c, radius)).dontAnimate().into(imageView);
    }

    /**
     * Like loadRoundImage(context, url, imageView, radius), showing placeholderResId while
     * loading and on failure.
     */
    public static void loadRoundImage(Context context, String url, ImageView imageView, int placeholderResId, int radius) {
        RequestManager glide = glide(context, imageView);
        if (glide == null) return;
        Context c = imageView.getContext();
        glide.load(url).placeholder(placeholderResId).error(placeholderResId)
                .transform(new CenterCrop(c), corners(c, radius)).dontAnimate().into(imageView);
    }

    /**
     * Rounds the corners by radius dp without cropping: the whole picture is fitted into the
     * view.
     */
    public static void loadRoundImageEX(Context context, String url, ImageView imageView, int radius) {
        RequestManager glide = glide(context, imageView);
        if (glide == null) return;
        Context c = imageView.getContext();
        glide.load(url).transform(new FitCenter(c), corners(c, radius)).dontAnimate().into(imageView);
    }

    /**
     * Loads with the caller's own crop and corner transformations, which it keeps and reuses.
     */
    public static void showRoundedImage(Context context, String url, ImageView imageView, CenterCrop centerCrop,
                                        GlideCornerTransformation transformation) {
        RequestManager glide = glide(context, imageView);
        if (glide == null) return;
        glide.load(url).transform(centerCrop, transformation).dontAnimate().into(imageView);
    }

    private static GlideCornerTransformation corners(Context context, int radiusDp) {
        return new GlideCornerTransformation(context, ScreenUtil.dip2px(context, radiusDp),
                GlideCornerTransformation.CornerType.ALL);
    }

    /**
     * Glide for the context, or null when nothing may be loaded.
     */
    private static RequestManager glide(Context context, ImageView imageView) {
        if (imageView == null) return null;
        Context c = context != null ? context : imageView.getContext();
        Context base = c;
        while (!(base instanceof Activity) && base instanceof ContextWrapper) {
            Context next = ((ContextWrapper) base).getBaseContext();
            if (next == null || next == base) break;
            base = next;
        }
        if (base instanceof Activity && ((Activity) base).isDestroyed()) return null;
        return Glide.with(c);
    }

    /**
     * Cuts the largest centred circle out of the picture.
     */
    private static class CircleTransformation extends BitmapTransformation {

        CircleTransformation(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
            int size = Math.min(source.getWidth(), source.getHeight());
            int left = (source.getWidth() - size) / 2;
            int top = (source.getHeight() - size) / 2;
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            if (left != 0 || top != 0) {
                Matrix matrix = new Matrix();
                matrix.setTranslate(-left, -top);
                shader.setLocalMatrix(matrix);
            }
            paint.setShader(shader);
            float radius = size / 2f;
            canvas.drawCircle(radius, radius, radius, paint);
            return result;
        }

        @Override
        public String getId() {
            return getClass().getName();
        }
    }
}
