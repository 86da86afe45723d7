/*
 * Shows a data list in a RecyclerView using one item layout. onCreateViewHolder inflates mLayoutId
 * into a base ViewHolder, and onBindViewHolder passes that holder, the item at the position and
 * the position to the subclass's convert. Every item uses the framework's default view type.
 */
package net.bravivan.library.adapter.recycleViewCommonAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import net.bravivan.library.adapter.recycleViewCommonAdapter.base.ViewHolder;

import java.util.List;

/**
 * RecyclerView adapter with one item layout: subclasses only fill an item in {@link #convert}.
 */
public abstract class CommonAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    protected Context mContext;
    protected List<T> mDatas;
    protected int mLayoutId;

    public CommonAdapter(Context context, int layoutId, List<T> datas) {
        mContext = context;
        mLayoutId = layoutId;
        mDatas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return ViewHolder.createViewHolder(mContext, parent, mLayoutId);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        convert(holder, mDatas.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list reports no items, so onBindViewHolder is never asked for a position.
        return mDatas == null ? 0 : mDatas.size();
    }

    protected abstract void convert(ViewHolder holder, T t, int position);
}
