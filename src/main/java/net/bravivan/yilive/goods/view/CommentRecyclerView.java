/*
 * Wraps a vertical RecyclerView in a FrameLayout with a load-more footer pinned to the bottom
 * edge. The scroll listener sums vertical offsets so atTop can report when the list is at its
 * start, and on each scroll-state change it checks whether the last item is visible. If loading is
 * allowed and the listener reports idle, the footer is shown and the listener's startLoadMore is
 * called; the caller later calls complete to hide the footer and finish the load.
 * setOnLoadMoreListener must be called first, because with no listener the view counts as loading
 * and never triggers.
 */
package net.bravivan.yilive.goods.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.view.scrollPager.ScrollState;

public class CommentRecyclerView extends FrameLayout implements ScrollState {

    /**
     * Running total of dy from onScrolled; atTop is true only while this is back at 0.
     */
    private int scrollDistance = 0;
    private boolean canLoadMore = true;
    private RecyclerView recyclerView;
    private View loadMoreView;
    private RefreshableRecyclerView.OnLoadMoreListener onLoadMoreListener;

    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            scrollDistance += dy;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // isLoadingMore returns true when there is no listener, so this guard also keeps the
            // getLoadState call below from running on null.
            if (canLoadMore && !isLoadingMore()) {
                int itemCount = recyclerView.getLayoutManager().getItemCount();
                // The adapter position of the first attached child plus the number of attached
                // children is one past the last visible position; with the first child at 20 and
                // 10 children this gives 30, which starts a load when the adapter holds 30 items.
                int lastVisibleItem = recyclerView.getLayoutManager().getChildCount()
                        + recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));
                // 加载状态 0 为空闲
                if (lastVisibleItem >= itemCount
                        && onLoadMoreListener.getLoadState() == 0) {
                    startLoadMore();
                }
            }
        }
    };

    public CommentRecyclerView(@NonNull Context context) {
        super(context);
        init();
    }

    public CommentRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CommentRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CommentRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        recyclerView = new RecyclerView(getContext());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addOnScrollListener(onScrollListener);
        // Inflated without a parent, so the layout params are built by hand below; gravity BOTTOM
        // keeps the footer at the bottom of the frame.
        loadMoreView = LayoutInflater.from(getContext()).inflate(R.layout.widegt_refershable_recyclerview_load_more, null);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        loadMoreView.setLayoutParams(layoutParams);
        // Added after the list so the footer draws on top of it.
        addView(recyclerView);
        addView(loadMoreView);
    }

    public boolean isLoadingMore() {
        if (onLoadMoreListener == null) {
            return true;
        }
        // 加载状态 1 为正在加载
        return onLoadMoreListener.getLoadState() == 1;
    }

    private void startLoadMore() {
        if (onLoadMoreListener == null) {
            return;
        }
        loadMoreView.setVisibility(VISIBLE);
        onLoadMoreListener.startLoadMore();
    }

    public void complete() {
        loadMoreView.setVisibility(GONE);
        if (onLoadMoreListener != null) {
            onLoadMoreListener.finishLoadMore();
        }
    }

    public void setOnLoadMoreListener(RefreshableRecyclerView.OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public boolean atTop() {
        return scrollDistance == 0;
    }

    @Override
    public boolean atBottom() {
        return false;
    }

    @Override
    public void onScroll() {

    }
}
