/*
 * Builds a vertical section with a title and a flow of text tags, one per Sku, and turns tag taps
 * into OnSkuItemSelectListener calls. buildItemLayout keeps the list and creates the tags in the
 * same order, so child i of the flow stands for skuList.get(i) in every later loop. Taps only
 * report; the tags' selected, enabled and colour states change only when clearItemViewStatus,
 * optionItemViewEnableStatus or optionItemViewSelectStatus is called.
 */
package net.bravivan.yilive.goods.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zhy.view.flowlayout.FlowLayout;

import java.util.List;

import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.goods.entity.Sku;

/**
 * The "规格" title and one tag per sku. Skus without stock are disabled. Tapping a tag selects it;
 * tapping the selected tag again clears the selection, which is reported with an empty Sku (id 0).
 */
public class SkuItemLayout extends LinearLayout {

    private FlowLayout itemLayout;
    private List<Sku> skuList;
    private OnSkuItemSelectListener listener;

    public SkuItemLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = ScreenUtil.dip2px(context, 15);
        // Top and bottom padding are half of the 15 dp side padding.
        setPadding(padding, padding / 2, padding, padding / 2);

        TextView titleView = new TextView(context);
        titleView.setText("规格");
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(titleView);

        itemLayout = new FlowLayout(context);
        itemLayout.setPadding(0, padding / 2, 0, 0);
        addView(itemLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setListener(OnSkuItemSelectListener listener) {
        this.listener = listener;
    }

    public void buildItemLayout(List<Sku> skuList) {
        // The list is kept and read by index later, so changing its contents without calling this
        // method again breaks the pairing of children and skus.
        this.skuList = skuList;
        itemLayout.removeAllViews();
        int margin = ScreenUtil.dip2px(getContext(), 5);
        int paddingH = ScreenUtil.dip2px(getContext(), 12);
        int paddingV = ScreenUtil.dip2px(getContext(), 5);
        for (int i = 0; i < skuList.size(); i++) {
            // A final copy of the index, which the anonymous listener needs; each tag reports its
            // own position.
            final int position = i;
            TextView itemView = new TextView(getContext());
            itemView.setText(skuList.get(i).getSpecification());
            itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            itemView.setGravity(Gravity.CENTER);
            itemView.setPadding(paddingH, paddingV, paddingH, paddingV);
            itemView.setBackgroundResource(R.drawable.b_sku_item_bg);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(v, position);
                }
            });
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // No left margin, a doubled right margin and equal top and bottom margins space the
            // tags within the flow.
            params.setMargins(0, margin, margin * 2, margin);
            itemLayout.addView(itemView, params);
        }
    }

    private void onItemClick(View v, int position) {
        if (listener == null) {
            return;
        }
        // The tap does not toggle the view itself: a selected tag reports hasValue false with a
        // new Sku, whose id is 0, and an unselected tag reports its own Sku. The visible selection
        // changes only when optionItemViewSelectStatus is called.
        if (v.isSelected()) {
            listener.onSelect(position, false, new Sku());
        } else {
            listener.onSelect(position, true, skuList.get(position));
        }
    }

    // 清除所有规格的选中和不可用状态
    public void clearItemViewStatus() {
        for (int i = 0; i < itemLayout.getChildCount(); i++) {
            TextView itemView = (TextView) itemLayout.getChildAt(i);
            itemView.setSelected(false);
            itemView.setEnabled(true);
            updateTextColor(itemView);
        }
    }

    // 没有库存的规格不可选
    public void optionItemViewEnableStatus() {
        for (int i = 0; i < itemLayout.getChildCount(); i++) {
            TextView itemView = (TextView) itemLayout.getChildAt(i);
            // Uses the same index into skuList as the child, so the list must still be the one
            // passed to buildItemLayout. A disabled tag gets no click callbacks, so stockless
            // specifications cannot be tapped.
            itemView.setEnabled(skuList.get(i).getStock() > 0);
            updateTextColor(itemView);
        }
    }

    // 选中 id 对应的规格，id 为 0 时不选中任何规格
    public void optionItemViewSelectStatus(long skuId) {
        for (int i = 0; i < itemLayout.getChildCount(); i++) {
            TextView itemView = (TextView) itemLayout.getChildAt(i);
            // A skuId of 0 selects nothing, even if a sku in the list has id 0; otherwise every
            // tag whose sku id matches is selected.
            itemView.setSelected(skuId != 0 && skuList.get(i).getId() == skuId);
            updateTextColor(itemView);
        }
    }

    private void updateTextColor(TextView itemView) {
        // Disabled wins over selected: a tag that is both is drawn grey.
        if (!itemView.isEnabled()) {
            itemView.setTextColor(Color.parseColor("#CCCCCC"));
        } else if (itemView.isSelected()) {
            itemView.setTextColor(getResources().getColor(R.color.common_main));
        } else {
            itemView.setTextColor(Color.parseColor("#333333"));
        }
    }

    public interface OnSkuItemSelectListener {
        void onSelect(int position, boolean hasValue, Sku sku);
    }
}
