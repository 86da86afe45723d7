package net.bravivan.library.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import net.bravivan.library.R;

/**
 * A RecyclerView inside a SwipeRefreshLayout, with a "loading" footer laid over the bottom.
 * Pull-to-refresh is handled by the caller through {@link #getSwipeRefreshLayout()}; load-more is
 * started here when the user scrolls to the last item while {@link #setCanLoadMore(boolean) canLoadMore}
 * is on and no load is running, and ends with {@link #complete()}.
 */
public class RefreshableRecyclerView extends FrameLayout {

    /**
     * Asked for the next page. Only {@link #onLoadMore()} has to be written; the other methods let
     * a list that keeps its own loading state drive the listener (0 idle, 1 loading).
     */
    public interface OnLoadMoreListener {

        void onLoadMore();

        default int getLoadState() {
            return 0;
        }

        default void startLoadMore() {
            onLoadMore();
        }

        default void finishLoadMore() {
        }
    }

    /**
     * Told the total vertical distance the list has scrolled, in pixels, after each scroll.
     */
    public interface OnScrollListener {

        void onScroll(int distance);
    }

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private View loadMoreView;

    private boolean canLoadMore = true;
    private boolean loadingMore = false;
    private int scrollDistance = 0;
    private OnLoadMoreListener onLoadMoreListener;
    private OnScrollListener onScrollListener;

    public RefreshableRecyclerView(Context context) {
        super(context);
        init();
    }

    public RefreshableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RefreshableRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_refreshable_recycler_view, this, true);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshable_swipe_refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.refreshable_inner_recycler_view);
        loadMoreView = findViewById(R.id.refreshable_load_more);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.refreshable_refresh_scheme));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                scrollDistance += dy;
                if (onScrollListener != null) {
                    onScrollListener.onScroll(scrollDistance);
                }
                // Only a downward scroll by the user asks for more; layout passes report dy 0.
                if (dy > 0 && isAtLastItem()) {
                    startLoadMore();
                }
            }
        });
    }

    private boolean isAtLastItem() {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        int childCount = recyclerView.getChildCount();
        if (adapter == null || childCount == 0) {
            return false;
        }
        View lastChild = recyclerView.getChildAt(childCount - 1);
        return recyclerView.getChildAdapterPosition(lastChild) >= adapter.getItemCount() - 1;
    }

    private void startLoadMore() {
        if (!canLoadMore || loadingMore || onLoadMoreListener == null
                || swipeRefreshLayout.isRefreshing()) {
            return;
        }
        loadingMore = true;
        loadMoreView.setVisibility(VISIBLE);
        onLoadMoreListener.onLoadMore();
    }

    /**
     * Ends both the pull-to-refresh spinner and a running load-more.
     */
    public void complete() {
        swipeRefreshLayout.setRefreshing(false);
        loadingMore = false;
        loadMoreView.setVisibility(GONE);
    }

    /**
     * Resets the list's state for a fresh first page: no load running and scrolled distance 0.
     */
    public void clear() {
        loadingMore = false;
        loadMoreView.setVisibility(GONE);
        scrollDistance = 0;
    }

    /**
     * Turns the pull-to-refresh gesture off. The spinner can still be shown from code with
     * {@code getSwipeRefreshLayout().setRefreshing(true)}.
     */
    public void setEnabled() {
        swipeRefreshLayout.setEnabled(false);
    }

    public boolean getCanLoadMore() {
        return canLoadMore;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }
}
