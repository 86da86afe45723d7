// Stand-in for EaseUI's EaseImageView (the served ease-im-kit is AndroidX): a plain ImageView for avatars.
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class EaseImageView extends ImageView {

    public EaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
