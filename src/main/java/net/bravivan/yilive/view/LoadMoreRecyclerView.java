/*
 * RecyclerView that calls its OnLoadMoreListener when a downward scroll leaves the last adapter
 * item visible. The view never changes loadingMore itself, so the caller must set it true when a
 * load starts and false when it ends. setCanLoadMore(false) stops further requests.
 */
package net.bravivan.yilive.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView that asks for the next page when its last item scrolls into view, unless loading
 * is switched off or a load is already running.
 */
public class LoadMoreRecyclerView extends RecyclerView {

    private boolean canLoadMore = true;
    private boolean loadingMore = false;
    private OnLoadMoreListener onLoadMoreListener;

    public LoadMoreRecyclerView(Context context) {
        this(context, null);
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls count, so layout passes with dy 0 and upward scrolls never
                // trigger. Every further downward scroll event at the end fires again until
                // loadingMore is set.
                if (dy > 0 && canLoadMore && !loadingMore && onLoadMoreListener != null && atLastItem()) {
                    onLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    private boolean atLastItem() {
        LayoutManager manager = getLayoutManager();
        Adapter adapter = getAdapter();
        // Grids pass this check too, since GridLayoutManager is a LinearLayoutManager; any other
        // manager never loads more.
        if (!(manager instanceof LinearLayoutManager) || adapter == null) {
            return false;
        }
        // With 10 items this checks lastVisible >= 9. An empty adapter gives -1 >= -1, so an empty
        // list also counts as being at the last item.
        return ((LinearLayoutManager) manager).findLastVisibleItemPosition() >= adapter.getItemCount() - 1;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public static abstract class OnLoadMoreListener {
        public abstract void onLoadMore();
    }
}
