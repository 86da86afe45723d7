/*
 * Glide bitmap transformation that redraws a source bitmap with rounded corners on the chosen
 * sides. transform hands the source to circleCrop, which takes a same-sized ARGB_8888 bitmap from
 * the pool, or creates one if the pool gives none, and paints the source onto it through a
 * BitmapShader. drawRoundRect then picks a helper by corner type. Each helper fills the straight
 * regions with rectangles and each rounded corner with a quarter-circle wedge. The helpers share
 * the scratch rect and the radius and diameter fixed at construction, and getId reports the same
 * settings.
 */
package net.bravivan.library.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class GlideCornerTransformation extends BitmapTransformation {
    /**
     * The constructor always replaces this; ALL is only the field's initial value.
     */
    private CornerType mCornerType = CornerType.ALL;
    /**
     * Scratch rectangle shared by every corner helper: each set call must come right before the
     * draw that uses it, because the next set overwrites it.
     */
    private RectF rectF = new RectF();
    private int mRadius;
    /**
     * Twice the radius, the side of the square that bounds one quarter-circle; radius 10 gives a
     * 20x20 box in a corner.
     */
    private int mDiameter;

    /**
     * @param context    上下文
     * @param radius     圆角半径
     * @param cornerType 圆角类型
     */
    public GlideCornerTransformation(Context context, int radius, CornerType cornerType) {
        super(context);
        // cornerType must not be null: drawRoundRect switches on it and getId calls name(), and
        // both throw NullPointerException on null.
        mCornerType = cornerType;
        mRadius = radius;
        mDiameter = mRadius * 2;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are not used; the result keeps the source's own size.
        return circleCrop(pool, toTransform);
    }

    private Bitmap circleCrop(BitmapPool pool, Bitmap source) {
        if (source == null) return null;
        int width = source.getWidth();
        int height = source.getHeight();
        // Pooled bitmap of exactly the source size; when the pool returns none, a new one is
        // allocated below.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // Both bitmaps have the same size, so the shader maps source pixel (x,y) to canvas (x,y)
        // and each shape drawn with this paint shows the matching part of the image.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        drawRoundRect(canvas, paint, width, height);
        return result;
    }

    /**
     * 绘制圆角矩形
     */
    private void drawRoundRect(Canvas canvas, Paint paint, float width, float height) {
        switch (mCornerType) {
            case ALL:
                // All four corners at once, using the platform rounded rect with mRadius on both
                // axes.
                canvas.drawRoundRect(new RectF(0, 0, width, height), mRadius, mRadius, paint);
                break;
            case LEFT_TOP:
                drawLeftTopCorner(canvas, paint, width, height);
                break;
            case LEFT_BOTTOM:
                drawLeftBottomCorner(canvas, paint, width, height);
                break;
            case RIGHT_TOP:
                drawRightTopCorner(canvas, paint, width, height);
                break;
            case RIGHT_BOTTOM:
                drawRightBottomCorner(canvas, paint, width, height);
                break;
            case LEFT:
                drawLeftCorner(canvas, paint, width, height);
                break;
            case RIGHT:
                drawRightCorner(canvas, paint, width, height);
                break;
            case BOTTOM:
                drawBottomCorner(canvas, paint, width, height);
                break;
            case TOP:
                drawTopCorner(canvas, paint, width, height);
                break;
        }
    }

    /**
     * 画左上角
     */
    private void drawLeftTopCorner(Canvas canvas, Paint paint, float width, float height) {
        //右上角
        rectF.set(mRadius, 0, width, height);
        // Example with radius 10 on a 100x80 bitmap: this rect fills x 10..100 over the full
        // height, the next fills the left strip x 0..10 from y 10 down, and the wedge in box
        // (0,0,20,20) from 180° (left) sweeping 90° clockwise to the top fills the rounded corner
        // around (10,10).
        canvas.drawRect(rectF, paint);
        //左下角
        rectF.set(0, mRadius, mRadius, height);
        canvas.drawRect(rectF, paint);
        //左上角
        rectF.set(0, 0, mDiameter, mDiameter);
        // useCenter true draws a pie wedge that reaches the arc's center, so it meets the two
        // rects with no gap; angles run clockwise from 3 o'clock.
        canvas.drawArc(rectF, 180, 90, true, paint);
    }

    /**
     * 画左下角
     */
    private void drawLeftBottomCorner(Canvas canvas, Paint paint, float width, float height) {
        //左上角
        rectF.set(0, 0, width, height - mRadius);
        canvas.drawRect(rectF, paint);
        //右下角
        rectF.set(mRadius, height - mRadius, width, height);
        canvas.drawRect(rectF, paint);
        //左下角
        rectF.set(0, height - mDiameter, mDiameter, height);
        canvas.drawArc(rectF, 90, 90, true, paint);
    }

    /**
     * 画右上角
     */
    private void drawRightTopCorner(Canvas canvas, Paint paint, float width, float height) {
        //左上角
        rectF.set(0, 0, width - mRadius, height);
        canvas.drawRect(rectF, paint);
        //右下角
        rectF.set(width - mRadius, mRadius, width, height);
        canvas.drawRect(rectF, paint);
        //右上角
        rectF.set(width - mDiameter, 0, width, mDiameter);
        // 270° is the top; sweeping to 0° (right) covers the top-right quarter.
        canvas.drawArc(rectF, 270, 90, true, paint);
    }

    /**
     * 画右下角
     */
    private void drawRightBottomCorner(Canvas canvas, Paint paint, float width, float height) {
        //左上角
        rectF.set(0, 0, width, height - mRadius);
        canvas.drawRect(rectF, paint);
        //左下角
        rectF.set(0, height - mRadius, width - mRadius, height);
        canvas.drawRect(rectF, paint);
        //右下角
        rectF.set(width - mDiameter, height - mDiameter, width, height);
        canvas.drawArc(rectF, 0, 90, true, paint);
    }

    /**
     * 画左侧2个角
     */
    private void drawLeftCorner(Canvas canvas, Paint paint, float width, float height) {
        //右上角
        rectF.set(mRadius, 0, width, height);
        canvas.drawRect(rectF, paint);
        //左中
        rectF.set(0, mRadius, mRadius, height - mRadius);
        // The left strip stops a radius short of both ends, leaving both corner squares to the
        // wedges below.
        canvas.drawRect(rectF, paint);
        //左上角
        rectF.set(0, 0, mDiameter, mDiameter);
        canvas.drawArc(rectF, 180, 90, true, paint);
        //左下角
        rectF.set(0, height - mDiameter, mDiameter, height);
        canvas.drawArc(rectF, 90, 90, true, paint);
    }

    /**
     * 画右侧2个角
     */
    private void drawRightCorner(Canvas canvas, Paint paint, float width, float height) {
        //左上角
        rectF.set(0, 0, width - mRadius, height);
        canvas.drawRect(rectF, paint);
        //右中
        rectF.set(width - mRadius, mRadius, width, height - mRadius);
        canvas.drawRect(rectF, paint);
        //右上角
        rectF.set(width - mDiameter, 0, width, mDiameter);
        canvas.drawArc(rectF, 270, 90, true, paint);
        //右下角
        rectF.set(width - mDiameter, height - mDiameter, width, height);
        canvas.drawArc(rectF, 0, 90, true, paint);
    }

    /**
     * 画上方2个角
     */
    private void drawTopCorner(Canvas canvas, Paint paint, float width, float height) {
        //下方
        rectF.set(0, mRadius, width, height);
        canvas.drawRect(rectF, paint);
        //中上
        rectF.set(mRadius, 0, width - mRadius, mRadius);
        // Strip between the two top corner squares, e.g. x 10..90 for width 100 and radius 10; the
        // rect above already covers every row from y = radius down.
        canvas.drawRect(rectF, paint);
        //左上角
        rectF.set(0, 0, mDiameter, mDiameter);
        canvas.drawArc(rectF, 180, 90, true, paint);
        //右上角
        rectF.set(width - mDiameter, 0, width, mDiameter);
        canvas.drawArc(rectF, 270, 90, true, paint);
    }

    /**
     * 画下方2个角
     */
    private void drawBottomCorner(Canvas canvas, Paint paint, float width, float height) {
        //上方
        rectF.set(0, 0, width, height - mRadius);
        canvas.drawRect(rectF, paint);
        //中下
        rectF.set(mRadius, height - mRadius, width - mRadius, height);
        canvas.drawRect(rectF, paint);
        //左下角
        rectF.set(0, height - mDiameter, mDiameter, height);
        canvas.drawArc(rectF, 90, 90, true, paint);
        //右下角
        rectF.set(width - mDiameter, height - mDiameter, width, height);
        canvas.drawArc(rectF, 0, 90, true, paint);
    }

    @Override
    public String getId() {
        // Glide uses this id as the transformation's cache key; it includes radius and corner
        // type, e.g. "...(radius=10, cornerType=TOP)", so results made with other settings stay
        // apart.
        return getClass().getName() + "(radius=" + mRadius + ", cornerType=" + mCornerType.name() + ")";
    }

    public enum CornerType {
        /**
         * 全部为圆角
         */
        ALL,
        /**
         * 左上角为圆角
         */
        LEFT_TOP,
        /**
         * 左下角为圆角
         */
        LEFT_BOTTOM,
        /**
         * 右上角为圆角
         */
        RIGHT_TOP,
        /**
         * 右下角为圆角
         */
        RIGHT_BOTTOM,
        /**
         * 左侧为圆角
         */
        LEFT,
        /**
         * 右侧为圆角
         */
        RIGHT,
        /**
         * 下方为圆角
         */
        BOTTOM,
        /**
         * 上方为圆角
         */
        TOP
    }
}
