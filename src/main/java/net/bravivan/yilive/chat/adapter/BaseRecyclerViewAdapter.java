package net.bravivan.yilive.chat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.yilive.chat.adapter.holder.BaseViewHolder;
import net.bravivan.yilive.chat.adapter.listener.OnRecyclerViewListener;
import net.bravivan.yilive.chat.bean.base.RecyclerViewData;

/**
 * Expandable list over sections (RecyclerViewData): each section shows a group row of type T
 * and, while expanded, one child row of type S per child. A tap on a group row opens or closes
 * its section.
 */
@SuppressWarnings("unchecked")
public abstract class BaseRecyclerViewAdapter<T, S, VH extends BaseViewHolder> extends RecyclerView.Adapter<VH> {

    protected final Context context;
    protected final List<RecyclerViewData> allDatas;
    /**
     * One entry per shown row: {section index, child index}, child index -1 for a group row.
     */
    private final List<int[]> rows = new ArrayList<>();
    private OnRecyclerViewListener.OnItemClickListener itemClickListener;

    public BaseRecyclerViewAdapter(Context context, List<RecyclerViewData> datas) {
        this.context = context;
        this.allDatas = datas;
        buildRows();
    }

    public void setOnItemClickListener(OnRecyclerViewListener.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Call after the sections list changed.
     */
    public void notifyRecyclerViewData() {
        buildRows();
        notifyDataSetChanged();
    }

    /**
     * Opens the section at groupPosition (closing the others unless canExpandAll).
     */
    public void setExpand(int groupPosition) {
        if (groupPosition < 0 || groupPosition >= allDatas.size()) {
            return;
        }
        if (!canExpandAll()) {
            for (RecyclerViewData data : allDatas) {
                data.setExpand(false);
            }
        }
        allDatas.get(groupPosition).setExpand(true);
        notifyRecyclerViewData();
    }

    private void buildRows() {
        rows.clear();
        for (int i = 0; i < allDatas.size(); i++) {
            rows.add(new int[]{i, -1});
            RecyclerViewData data = allDatas.get(i);
            if (data.isExpand()) {
                for (int j = 0; j < data.getChildCount(); j++) {
                    rows.add(new int[]{i, j});
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position)[1] < 0 ? BaseViewHolder.VIEW_TYPE_PARENT : BaseViewHolder.VIEW_TYPE_CHILD;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = viewType == BaseViewHolder.VIEW_TYPE_PARENT ? getGroupView(parent) : getChildView(parent);
        return createRealViewHolder(context, view, viewType);
    }

    @Override
    public void onBindViewHolder(final VH holder, int position) {
        int[] row = rows.get(position);
        final int groupPosition = row[0];
        final int childPosition = row[1];
        final RecyclerViewData data = allDatas.get(groupPosition);
        if (childPosition < 0) {
            onBindGroupHolder(holder, groupPosition, position, (T) data.getGroupData());
            if (data.isExpand()) {
                expandGroup(holder);
            } else {
                collapseGroup(holder);
            }
            clickView(holder, holder.groupView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (data.isExpand()) {
                        data.setExpand(false);
                        notifyRecyclerViewData();
                    } else {
                        setExpand(groupPosition);
                    }
                    if (itemClickListener != null) {
                        itemClickListener.onGroupItemClick(BaseViewHolder.VIEW_TYPE_PARENT, groupPosition, v);
                    }
                }
            });
        } else {
            onBindChildpHolder(holder, groupPosition, childPosition, position, (S) data.getChild(childPosition));
            clickView(holder, holder.childView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onChildItemClick(BaseViewHolder.VIEW_TYPE_CHILD, groupPosition, childPosition, v);
                    }
                }
            });
        }
    }

    private View clickView(VH holder, View view) {
        return view != null ? view : holder.itemView;
    }

    /**
     * Called when a group row is shown with its section open; subclasses update the row.
     */
    protected void expandGroup(VH holder) {
    }

    /**
     * Called when a group row is shown with its section closed; subclasses update the row.
     */
    protected void collapseGroup(VH holder) {
    }

    /**
     * Whether several sections may be open at once.
     */
    public abstract boolean canExpandAll();

    public abstract View getGroupView(ViewGroup parent);

    public abstract View getChildView(ViewGroup parent);

    public abstract VH createRealViewHolder(Context context, View view, int viewType);

    public abstract void onBindGroupHolder(VH holder, int groupPosition, int flatPosition, T groupData);

    public abstract void onBindChildpHolder(VH holder, int groupPosition, int childPosition, int flatPosition, S childData);
}
