/*
 * Scroll view that shows one SkuItemLayout, built from a SKU list, inside a vertical container,
 * and acts as that layout's selection listener. Whenever the list is set or an item is picked, it
 * refreshes the item views in a fixed order: clear all states, apply enabled states, then mark the
 * selected SKU by its id. Each pick is then passed on to the OnSkuListener, which must be set
 * beforehand because onSelect calls it without a null check.
 */
package net.bravivan.yilive.goods.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.List;

import net.bravivan.library.utils.ViewUtils;
import net.bravivan.yilive.goods.entity.Sku;

public class SkuSelectScrollView extends SkuMaxHeightScrollView
        implements SkuItemLayout.OnSkuItemSelectListener {

    private OnSkuListener listener;
    private LinearLayout skuContainerLayout;
    private Sku selectedSku;

    public SkuSelectScrollView(Context context) {
        super(context);
        init(context, null);
    }

    public SkuSelectScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        // fillViewport lets the container stretch to the scroll view's height when its content is
        // shorter.
        this.setFillViewport(true);
        this.setOverScrollMode(View.OVER_SCROLL_NEVER);

        skuContainerLayout = new LinearLayout(context, attrs);
        skuContainerLayout.setId(ViewUtils.generateViewId());
        skuContainerLayout.setOrientation(LinearLayout.VERTICAL);
        skuContainerLayout.setLayoutParams(
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT));

        addView(skuContainerLayout);

    }

    public void setListener(OnSkuListener listener) {
        this.listener = listener;
    }

    public void setSkuList(List<Sku> skuList, Sku currentSku) {
        if (skuList == null) {
            return;
        }

        // Clearing first keeps exactly one SkuItemLayout in the container, which the three status
        // helpers require before they act.
        skuContainerLayout.removeAllViews();

        SkuItemLayout skuItemLayout = new SkuItemLayout(getContext());
        skuItemLayout.setId(ViewUtils.generateViewId());
        skuItemLayout.setLayoutParams(
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                )
        );
        skuItemLayout.buildItemLayout(skuList);
        skuItemLayout.setListener(this);
        skuContainerLayout.addView(skuItemLayout);

        // Stored before the refresh because optionLayoutSelectStatus reads its id, so a null
        // currentSku would fail there.
        selectedSku = currentSku;

        clearAllLayoutStatus();
        optionLayoutEnableStatus();
        optionLayoutSelectStatus();

    }

    // 清除所有 Layout 状态
    private void clearAllLayoutStatus() {
        // Acts only when the container holds exactly one child, so before setSkuList has run this
        // does nothing.
        if (skuContainerLayout.getChildCount() == 1) {
            SkuItemLayout layout0 = (SkuItemLayout) skuContainerLayout.getChildAt(0);
            layout0.clearItemViewStatus();
        }
    }

    // 设置 Layout 可用状态
    private void optionLayoutEnableStatus() {
        if (skuContainerLayout.getChildCount() == 1) {
            SkuItemLayout layout0 = (SkuItemLayout) skuContainerLayout.getChildAt(0);
            layout0.optionItemViewEnableStatus();
        }
    }

    // 设置选中的 sku 的选中状态
    private void optionLayoutSelectStatus() {
        if (skuContainerLayout.getChildCount() == 1) {
            SkuItemLayout layout0 = (SkuItemLayout) skuContainerLayout.getChildAt(0);
            layout0.optionItemViewSelectStatus(selectedSku.getId());
        }
    }

    @Override
    public void onSelect(int position, boolean hasValue, Sku currentSelectedSkuValue) {
        selectedSku = currentSelectedSkuValue;
        if (!hasValue) {
            // Without a value, the received Sku object itself gets id 0, and that same changed
            // object is the one marked as selected and passed to the listener.
            selectedSku.setId(0);
        }

        clearAllLayoutStatus();
        optionLayoutEnableStatus();
        optionLayoutSelectStatus();

        listener.onSelect(selectedSku, position);
    }

}
