package net.bravivan.yilive.circle.comment.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;

import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.Utils;

/**
 * One picture of a NineGridView: an image view that loads its picture from an address.
 */
public class CustomImage extends AppCompatImageView {

    public CustomImage(Context context) {
        super(context);
    }

    public void setImageUrl(String url) {
        ImageLoadUtils.loadImage(getContext(), Utils.getMiddleImageUrl(url), this);
    }
}
