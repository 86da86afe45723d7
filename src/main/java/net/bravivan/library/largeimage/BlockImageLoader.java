package net.bravivan.library.largeimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;

import net.bravivan.library.largeimage.factory.BitmapDecoderFactory;

import java.io.IOException;

/**
 * Decodes an image from a {@link BitmapDecoderFactory} at a size that fits the view showing it,
 * so a very large picture never has to be held at full resolution.
 */
public class BlockImageLoader {

    /**
     * 图片加载监听
     */
    public interface OnImageLoadListener {

        /**
         * The image's full size is known (called before it is drawn).
         */
        void onLoadImageSize(int imageWidth, int imageHeight);

        void onLoadFail(Exception e);
    }

    private BlockImageLoader() {
    }

    /**
     * Decodes the whole image, sub-sampled by the largest power of two that still leaves it at
     * least targetWidth pixels wide (no sub-sampling when targetWidth is 0 or less). imageSize
     * receives the image's full width and height.
     */
    public static Bitmap load(BitmapDecoderFactory factory, int targetWidth, int[] imageSize) throws IOException {
        BitmapRegionDecoder decoder = factory.made();
        try {
            int width = imageSize[0] = decoder.getWidth();
            int height = imageSize[1] = decoder.getHeight();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (targetWidth > 0 && width / (options.inSampleSize * 2) >= targetWidth) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap = decoder.decodeRegion(new Rect(0, 0, width, height), options);
            if (bitmap == null) {
                throw new IOException("Image could not be decoded");
            }
            return bitmap;
        } finally {
            decoder.recycle();
        }
    }
}
