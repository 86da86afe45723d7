package net.bravivan.yilive.view.ideaScrollView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import java.util.ArrayList;

/**
 * Scroll view of a detail page made of sections under a banner. While scrolling it reports how
 * far the banner has scrolled away (0 to 1, for fading in a title bar) and which section is at
 * the top; setPosition scrolls to a section.
 */
public class IdeaScrollView extends ScrollView {

    private View banner;
    private int headerHeight;
    private ArrayList<Integer> arrayDistance = new ArrayList<>();
    private int selectedIndex = -1;
    private OnScrollChangedColorListener onScrollChangedColorListener;
    private OnSelectedIndicateChangedListener onSelectedIndicateChangedListener;

    public IdeaScrollView(Context context) {
        super(context);
    }

    public IdeaScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The banner at the top and the height of the title bar that covers it.
     */
    public void setBanner(View banner, int headerHeight) {
        this.banner = banner;
        this.headerHeight = headerHeight;
    }

    /**
     * Scroll offsets at which the sections start, in order.
     */
    public void setArrayDistance(ArrayList<Integer> arrayDistance) {
        this.arrayDistance = arrayDistance;
    }

    /**
     * Scrolls so that the section at position starts under the title bar.
     */
    public void setPosition(int position) {
        if (position >= 0 && position < arrayDistance.size()) {
            smoothScrollTo(0, arrayDistance.get(position));
        }
    }

    public void setOnScrollChangedColorListener(OnScrollChangedColorListener listener) {
        this.onScrollChangedColorListener = listener;
    }

    public void setOnSelectedIndicateChangedListener(OnSelectedIndicateChangedListener listener) {
        this.onSelectedIndicateChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangedColorListener != null) {
            int range = banner == null ? 0 : banner.getHeight() - headerHeight;
            float ratio = range <= 0 ? (t > 0 ? 1 : 0) : Math.min(1f, Math.max(0f, t / (float) range));
            onScrollChangedColorListener.onChanged(ratio);
        }
        int index = 0;
        for (int i = 0; i < arrayDistance.size(); i++) {
            if (t >= arrayDistance.get(i)) {
                index = i;
            }
        }
        if (index != selectedIndex) {
            selectedIndex = index;
            if (onSelectedIndicateChangedListener != null) {
                onSelectedIndicateChangedListener.onSelectedChanged(index);
            }
        }
    }

    public static abstract class OnScrollChangedColorListener {
        /**
         * @param percentage 0 with the banner fully shown, 1 once it is scrolled under the title
         */
        public abstract void onChanged(float percentage);
    }

    public static abstract class OnSelectedIndicateChangedListener {
        public abstract void onSelectedChanged(int selectedIndex);
    }
}
