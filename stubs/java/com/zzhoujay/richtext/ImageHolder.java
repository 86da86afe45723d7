// Stand-in for zzhoujay RichText (not served by any registry): describes one <img> of the rendered
// HTML to the fix callback.
package com.zzhoujay.richtext;

public class ImageHolder {
    private ScaleType scaleType = ScaleType.fit_auto;
    private int width;
    private int height;

    ImageHolder() {
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public enum ScaleType {
        fit_auto
    }

    public static class SizeHolder {
        private int width;
        private int height;

        public void setSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
