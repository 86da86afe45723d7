/*
 * Contract for one RecyclerView item type: matches items, supplies layout, binds.
 */
package net.bravivan.library.adapter.recycleViewCommonAdapter.base;

public interface ItemViewDelegate<T> {
    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T t, int position);
}
