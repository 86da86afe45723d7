package net.bravivan.yilive.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Bottom menu: the BottomMenuItemViews inside it (at any depth, in layout order) switch the
 * fragment shown in the container given to setFragmentManager.
 */
public class BottomMenuView extends LinearLayout {

    private final List<BottomMenuItemView> items = new ArrayList<>();
    private final FragmentSwitcher switcher = new FragmentSwitcher();
    private OnMenuItemSelectListener onMenuItemSelectListener;

    public BottomMenuView(Context context) {
        super(context);
    }

    public BottomMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        items.clear();
        collectItems(this);
    }

    private void collectItems(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof BottomMenuItemView) {
                final BottomMenuItemView item = (BottomMenuItemView) child;
                items.add(item);
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        select(item);
                    }
                });
            } else if (child instanceof ViewGroup) {
                collectItems((ViewGroup) child);
            }
        }
    }

    public void setFragmentManager(FragmentManager fragmentManager, int containerId) {
        switcher.setFragmentManager(fragmentManager, containerId);
    }

    public void setOnMenuItemSelectListener(OnMenuItemSelectListener onMenuItemSelectListener) {
        this.onMenuItemSelectListener = onMenuItemSelectListener;
    }

    /**
     * The fragments shown so far, by class name.
     */
    public HashMap<String, Fragment> getFragments() {
        return switcher.getFragments();
    }

    public void selectMenuItem(int index) {
        if (index >= 0 && index < items.size()) {
            select(items.get(index));
        }
    }

    private void select(BottomMenuItemView item) {
        // The listener may take over the selection (returning true), e.g. to ask for a login.
        if (onMenuItemSelectListener != null && onMenuItemSelectListener.onMenuItemSelected(item)) {
            return;
        }
        for (BottomMenuItemView other : items) {
            other.setSelected(other == item);
        }
        switcher.show(getContext(), item.getFragment());
        if (onMenuItemSelectListener != null) {
            onMenuItemSelectListener.onMenuItemShown(item);
        }
    }

    public static abstract class OnMenuItemSelectListener {
        /**
         * @return true when the selection is handled here and the menu must not switch
         */
        public abstract boolean onMenuItemSelected(BottomMenuItemView view);

        /**
         * Called after the item's fragment is shown.
         */
        public abstract void onMenuItemShown(BottomMenuItemView view);
    }
}
