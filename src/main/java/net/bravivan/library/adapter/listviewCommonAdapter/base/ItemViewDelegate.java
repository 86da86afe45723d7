/*
 * Contract for one row type in a list adapter: claims items and binds them.
 */
package net.bravivan.library.adapter.listviewCommonAdapter.base;

import net.bravivan.library.adapter.listviewCommonAdapter.ViewHolder;

public interface ItemViewDelegate<T> {
    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T t, int position);
}
