/*
 * Partial swipe-menu adapter whose onCreateContentView inflates the layout from
 * getItemLayout(viewType) with the stored context, without attaching it to the parent.
 */
package net.bravivan.library.swipeMenu;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import win.smartown.library.easyAdapter.EasyViewHolder;

public abstract class EasySwipeAdapter extends SwipeMenuAdapter<EasyViewHolder> {

    private Context mContext;

    public EasySwipeAdapter(Context context) {
        mContext = context;
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(mContext).inflate(getItemLayout(viewType), parent, false);
    }

    @LayoutRes
    public int getItemLayout(int viewType) {
        // Returns 0 unless overridden, and 0 names no layout, so subclasses need to supply one.
        return 0;
    }

    public Context getContext() {
        return mContext;
    }
}
