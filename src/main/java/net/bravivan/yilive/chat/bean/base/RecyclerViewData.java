package net.bravivan.yilive.chat.bean.base;

import java.util.List;

/**
 * One section of an expandable list: the group (header) data, its children and whether the
 * children are shown.
 */
public class RecyclerViewData<T, S> {

    private final T groupData;
    private final List<S> children;
    private boolean expand;

    public RecyclerViewData(T groupData, List<S> children, boolean expand) {
        this.groupData = groupData;
        this.children = children;
        this.expand = expand;
    }

    public T getGroupData() {
        return groupData;
    }

    public S getChild(int position) {
        return children.get(position);
    }

    public int getChildCount() {
        return children == null ? 0 : children.size();
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }
}
