/*
 * ImageView that holds a drawable resource id and, on play, hands it to Glide to load and show as
 * an animated GIF. setGifResource must be called before play, which does nothing while the id is
 * still 0.
 */
package net.bravivan.yilive.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Plays an animated GIF resource.
 */
public class GifView extends ImageView {

    private int gifResource;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGifResource(int gifResource) {
        this.gifResource = gifResource;
    }

    /**
     * Starts the animation of the resource set with setGifResource.
     */
    public void play() {
        if (gifResource != 0) {
            Glide.with(getContext()).load(gifResource).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(this);
        }
    }
}
