package net.bravivan.library.largeimage;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;

import net.bravivan.library.largeimage.factory.BitmapDecoderFactory;

/**
 * 大图查看控件
 */
public interface ILargeImageView {
    /**
     * Get the image width
     *
     * @return the image width
     */
    int getImageWidth();

    /**
     * Get the image height
     *
     * @return the image height
     */
    int getImageHeight();

    /**
     * 判断是否加载完成
     */
    boolean hasLoad();
    /**
     * 设置图片加载监听
     */
    void setOnImageLoadListener(BlockImageLoader.OnImageLoadListener listener);
    /**获取图片加载监听**/
    BlockImageLoader.OnImageLoadListener getOnImageLoadListener();
    /**设置图片**/
    void setImage(BitmapDecoderFactory factory);
    /**
     * 设置图片
     *
     * @param placeholder 占位图
     */
    void setImage(BitmapDecoderFactory factory,Drawable placeholder);

    /**
     * 设置显示图片
     */
    void setImageDrawable(Drawable drawable);

    /**
     * 设置资源中的图片
     */
    void setImage(@DrawableRes int resId);

    /**
     * 设置Drawable
     */
    void setImage(Drawable drawable);

    /**
     * 设置Bitmap
     */
    void setImage(Bitmap bitmap);


    /**
     * get the max scale rate
     */
    public float getScale();

    /**
     * 设置最大缩放倍数
     */
    public void setScale(float maxZoom);
}
