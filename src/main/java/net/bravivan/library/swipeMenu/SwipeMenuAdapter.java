package net.bravivan.library.swipeMenu;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter for {@link SwipeMenuRecyclerView}: subclasses make an item's content view and then the
 * holder around it, instead of overriding onCreateViewHolder.
 */
public abstract class SwipeMenuAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View contentView = onCreateContentView(parent, viewType);
        return onCompatCreateViewHolder(contentView, viewType);
    }

    /**
     * Creates the content view of an item of the given type.
     */
    public abstract View onCreateContentView(ViewGroup parent, int viewType);

    /**
     * Creates the holder for a content view made by {@link #onCreateContentView}.
     */
    public abstract VH onCompatCreateViewHolder(View realContentView, int viewType);
}
