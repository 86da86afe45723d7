// Stand-in for the XBanner widget (not served by any registry): a ViewPager of ImageViews filled by
// a loader callback, with auto play and item clicks. Offers the current and the older callback shapes.
package com.stx.xhb.xbanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds one ImageView per model in a plain ViewPager and draws no indicator points, while XBanner
 * can show indicator points and tip titles. Auto play steps every five seconds and jumps from the
 * last page straight back to the first: with 3 pages it goes from page 2 to page 0.
 */
public class XBanner extends FrameLayout {
    private static final int DELAY_MS = 5000;

    private final ViewPager viewPager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ImageView> pages = new ArrayList<>();
    private List<?> models = new ArrayList<>();
    private XBannerAdapter adapter;
    private XBannerViewAdapter viewAdapter;
    private OnItemClickListener itemClickListener;
    private OnItemPositionClickListener positionClickListener;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            if (pages.size() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % pages.size());
                handler.postDelayed(this, DELAY_MS);
            }
        }
    };

    public XBanner(Context context) {
        this(context, null);
    }

    public XBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Sets the page models; tips (page titles) are not shown here. */
    public void setData(List<?> models, List<String> tips) {
        this.models = models == null ? new ArrayList<>() : models;
        pages.clear();
        for (int i = 0; i < this.models.size(); i++) {
            final int position = i;
            final ImageView page = new ImageView(getContext());
            page.setOnClickListener(v -> {
                Object model = this.models.get(position);
                if (itemClickListener != null) itemClickListener.onItemClick(this, model, page, position);
                if (positionClickListener != null) positionClickListener.onItemClick(this, position);
            });
            pages.add(page);
        }
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = pages.get(position);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        loadPages();
        startAutoPlay();
    }

    public void loadImage(XBannerAdapter adapter) {
        this.adapter = adapter;
        loadPages();
    }

    /** Older shape: the loader gets no model. */
    public void setmAdapter(XBannerViewAdapter adapter) {
        this.viewAdapter = adapter;
        loadPages();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /** Older shape: the click reports only the position. */
    public void setOnItemClickListener(OnItemPositionClickListener listener) {
        this.positionClickListener = listener;
    }

    private void loadPages() {
        for (int i = 0; i < pages.size(); i++) {
            if (adapter != null) adapter.loadBanner(this, models.get(i), pages.get(i), i);
            if (viewAdapter != null) viewAdapter.loadBanner(this, pages.get(i), i);
        }
    }

    private void startAutoPlay() {
        handler.removeCallbacks(nextPage);
        handler.postDelayed(nextPage, DELAY_MS);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            handler.removeCallbacks(nextPage);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            startAutoPlay();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(nextPage);
        super.onDetachedFromWindow();
    }

    public interface XBannerAdapter {
        void loadBanner(XBanner banner, Object model, View view, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(XBanner banner, Object model, View view, int position);
    }

    /** Older loader shape, used through setmAdapter. */
    public interface XBannerViewAdapter {
        void loadBanner(XBanner banner, View view, int position);
    }

    /** Older click shape, used through setOnItemClickListener with a two-argument lambda. */
    public interface OnItemPositionClickListener {
        void onItemClick(XBanner banner, int position);
    }
}
