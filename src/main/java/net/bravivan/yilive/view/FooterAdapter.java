/*
 * Adapter base that appends an optional footer row after the data list. With a footer,
 * getItemCount reports one more than mList. The extra last position gets view type 2, is inflated
 * from view_no_more_data and is left unbound. Every other position is bound through the subclass's
 * onBindFooterViewHolder. For grid layouts, setHaveFooter installs a span lookup so the footer
 * fills the whole row.
 */
package net.bravivan.yilive.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.yilive.R;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

public abstract class FooterAdapter<T> extends EasyAdapter {

    public Context mContext;
    public List<T> mList = new ArrayList<>();
    private boolean haveFooter;

    public FooterAdapter(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * @param haveFooter 是否有底部View
     * @param rv         需要设置的RecyclerView
     */
    public void setHaveFooter(boolean haveFooter, RecyclerView rv) {
        // Pass the RecyclerView after its layout manager is set, because the span lookup is
        // installed only if a GridLayoutManager is already there. Turning the footer off leaves an
        // installed lookup in place, and it then returns 1 for every position.
        this.haveFooter = haveFooter;
        if (this.haveFooter) {
            ifGridLayoutManager(rv);
        }
    }


    public void setData(List<T> data) {
        // Appends to the current items rather than replacing them; call clear first to replace
        // them.
        mList.addAll(data);
    }

    public void clear() {
        mList.clear();
    }


    @Override
    public int getItemViewType(int position) {
        if (position == mList.size()) {
            // Type 2 marks the footer position right after the last data item; all data items
            // share type 1, which is passed on to getItemView.
            return 2;
        }
        return 1;
    }

    @Override
    public EasyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 2) {
            View mView = LayoutInflater.from(mContext).inflate(R.layout.view_no_more_data, parent, false);
            return new EasyViewHolder(mView);
        }
        return new EasyViewHolder(getItemView(parent, viewType));
    }

    @Override
    public void onBindViewHolder(EasyViewHolder holder, int position) {
        // The footer has no data to bind, so the method returns before the subclass sees that
        // position.
        if (haveFooter && position >= getItemCount() - 1) {
            return;
        }
        onBindFooterViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return haveFooter ? mList.size() + 1 : mList.size();
    }


    public abstract void onBindFooterViewHolder(EasyViewHolder holder, int position);

    public void ifGridLayoutManager(RecyclerView recyclerView) {
        if (null == recyclerView)
            return;
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // With a footer, the last position spans the full row, so the footer takes the whole width.
                    // getItemCount() is read on each call, so the lookup follows data changes.
                    return haveFooter && position == getItemCount() - 1 ? ((GridLayoutManager) layoutManager).getSpanCount() : 1;
                }
            });
        }
    }
}
