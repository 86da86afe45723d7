package net.bravivan.library.base;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * RecyclerView adapter whose rows are clickable. Subclasses create their Item in
 * onCreateViewHolder, fill it in bindItem and hear row taps in onItemClick.
 * <p>
 * onBindViewHolder stores the position as the row view's tag and makes this adapter its click
 * listener; onClick reads the tag back. Subclasses may also register this adapter on views inside
 * a row (with their own tags) and handle those ids in an onClick override, passing other views
 * on to super.onClick.
 */
public abstract class BaseAdapter<T extends BaseAdapter.Item> extends RecyclerView.Adapter<T>
        implements View.OnClickListener {

    private final Context context;

    public BaseAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * parent is marked nullable here so Kotlin subclasses may declare it either as ViewGroup or
     * as ViewGroup?; RecyclerView always passes one.
     */
    @Override
    public abstract T onCreateViewHolder(@Nullable ViewGroup parent, int viewType);

    @Override
    public void onBindViewHolder(T holder, int position) {
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
        bindItem(holder, position);
    }

    /**
     * Fills the row at position.
     */
    public abstract void bindItem(T item, int position);

    /**
     * A tap on the row at position. Does nothing by default.
     */
    public void onItemClick(int position) {
    }

    /**
     * Passes a tap on a view whose tag is an Integer position (a row, as tagged in
     * onBindViewHolder) to onItemClick.
     */
    @Override
    public void onClick(View v) {
        if (v.getTag() instanceof Integer) {
            onItemClick((Integer) v.getTag());
        }
    }

    /**
     * Row holder. The constructor gives the row view the layout params from getItemParams, since
     * rows are usually inflated without a parent.
     */
    public static class Item extends RecyclerView.ViewHolder {

        public Item(Context context, View itemView) {
            super(itemView);
            ViewGroup.LayoutParams params = getItemParams(context);
            if (params != null) {
                itemView.setLayoutParams(params);
            }
        }

        /**
         * Layout params of the row view: full width and as tall as the content by default. Called
         * from the constructor, so overrides must not rely on subclass fields. Returning null
         * keeps the row's own params.
         */
        public ViewGroup.LayoutParams getItemParams(Context context) {
            return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
