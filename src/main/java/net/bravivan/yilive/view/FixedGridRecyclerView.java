/*
 * Shows a RecyclerView in a fixed number of columns. Unless its height is EXACTLY specified, it
 * sizes itself to the full height of all rows. The column count, item margin and item height are
 * read once from XML attributes in init, and the column count also configures a
 * WrapContentGridLayoutManager. Without attributes it uses one column, no margin and a row height
 * taken from the item width.
 */
package net.bravivan.yilive.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import net.bravivan.library.view.WrapContentGridLayoutManager;
import net.bravivan.yilive.R;

public class FixedGridRecyclerView extends RecyclerView {
    private int columnCount;//列数量
    private float itemMargin;
    private float itemHeight;

    public FixedGridRecyclerView(Context context) {
        super(context);
        init(null);
    }

    public FixedGridRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public FixedGridRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs == null) {
            columnCount = 1;
            itemMargin = 0;
            itemHeight = 0;
        } else {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.FixedGridRecyclerView);
            columnCount = typedArray.getInteger(R.styleable.FixedGridRecyclerView_FixedGridRecyclerView_columnCount, 1);
            itemMargin = typedArray.getDimensionPixelSize(R.styleable.FixedGridRecyclerView_FixedGridRecyclerView_itemMargin, 0);
            itemHeight = typedArray.getDimensionPixelSize(R.styleable.FixedGridRecyclerView_FixedGridRecyclerView_itemHeight, 0);
            typedArray.recycle();
        }
        // The same columnCount drives the layout manager and onMeasure, so the measured rows match
        // the laid-out span.
        setLayoutManager(new WrapContentGridLayoutManager(getContext(), columnCount));
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        int w = getMeasuredWidth();
        int h = 0;
        int mode = View.MeasureSpec.getMode(heightSpec);
        if (mode == View.MeasureSpec.EXACTLY) {
            h = getMeasuredHeight();
        }else {
            // Each item's width is the view width less a margin on both sides of every column,
            // split by the column count; width 300, margin 5 and 3 columns give (300-30)/3 = 90.
            float itemWidth = (w - itemMargin * 2 * columnCount) / columnCount;
            // The derived value is not stored, so each measure uses the current width
            // unless an item height is set.
            float rowHeight = itemHeight;
            if (rowHeight == 0) {
                rowHeight = itemWidth;
            }
            int count = 0;
            if (getAdapter() != null) {
                int itemCount = getAdapter().getItemCount();
                if (itemCount > 0) {
                    // The row count rounds up: 7 items in 3 columns give 3 rows, so with a row
                    // height of 90 and margin 5 the height is 3 × (90 + 10) = 300. With no adapter
                    // or no items the height is 0.
                    count = itemCount % columnCount == 0 ? (itemCount / columnCount) : (itemCount / columnCount + 1);
                }
            }
            h = (int) (count * (rowHeight + 2 * itemMargin));
        }
        setMeasuredDimension(w, h);
    }

    /**
     * Read at the next measure; 0 brings back the row height taken from the item width.
     */
    public void setItemHeight(float itemHeight) {
        this.itemHeight = itemHeight;
    }
}
