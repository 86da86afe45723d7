// Stand-in for zzhoujay RichText (not served by any registry): renders HTML into a TextView with
// android.text.Html; images become empty placeholders announced to the fix callback.
package com.zzhoujay.richtext;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.zzhoujay.richtext.callback.ImageFixCallback;

public class RichText {

    private RichText() {
    }

    public static Builder from(String html) {
        return new Builder(html);
    }

    /** Nothing is cached per tag here, so there is nothing to clear. */
    public static void clear(Object tag) {
    }

    /** No image cache is kept, so no cache directory is needed. */
    public static void initCacheDir(Context context) {
    }

    public static void recycle() {
    }

    public static class Builder {
        private final String html;
        private ImageFixCallback fixCallback;

        Builder(String html) {
            this.html = html == null ? "" : html;
        }

        /** Automatic image sizing is not done here; the flag is accepted and ignored. */
        public Builder autoFix(boolean autoFix) {
            return this;
        }

        public Builder fix(ImageFixCallback callback) {
            this.fixCallback = callback;
            return this;
        }

        /** Lifecycle binding is not needed, as nothing loads in the background. */
        public Builder bind(Object tag) {
            return this;
        }

        @SuppressWarnings("deprecation")
        public void into(TextView textView) {
            textView.setText(Html.fromHtml(html, source -> {
                ImageHolder holder = new ImageHolder();
                if (fixCallback != null) fixCallback.onInit(holder);
                Drawable placeholder = new ColorDrawable(Color.TRANSPARENT);
                placeholder.setBounds(0, 0, 0, 0);
                return placeholder;
            }, null));
        }
    }
}
