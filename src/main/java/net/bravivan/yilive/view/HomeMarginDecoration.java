package net.bravivan.yilive.view;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Margins for the goods cells of a grid that also holds full-width rows (header, footer): cells
 * get space on their outer sides and half of it between columns, full-width rows get none.
 */
public class HomeMarginDecoration extends RecyclerView.ItemDecoration {

    private final int space;
    private final int spanCount;

    public HomeMarginDecoration(int space, int spanCount) {
        this.space = space;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!(view.getLayoutParams() instanceof GridLayoutManager.LayoutParams)) {
            return;
        }
        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        if (params.getSpanSize() >= spanCount) {
            return;
        }
        int column = params.getSpanIndex();
        outRect.left = column == 0 ? space : space / 2;
        outRect.right = column == spanCount - 1 ? space : space / 2;
        outRect.bottom = space;
    }
}
