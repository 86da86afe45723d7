package net.bravivan.library.largeimage.factory;

import android.graphics.BitmapRegionDecoder;

import java.io.IOException;

/**
 * Used to generate instance of {@link BitmapRegionDecoder}
 */
public interface BitmapDecoderFactory {
    /**
     * 创建BitmapRegionDecoder
     * @return BitmapRegionDecoder
     */
    BitmapRegionDecoder made() throws IOException;

    /**
     * 获得图片信息
     */
    int[] getImageInfo();
}
