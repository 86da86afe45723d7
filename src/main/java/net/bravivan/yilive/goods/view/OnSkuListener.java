/*
 * Callback interface reporting which SKU was chosen and at what position.
 */
package net.bravivan.yilive.goods.view;

import net.bravivan.yilive.goods.entity.Sku;

public interface OnSkuListener {

    // 回调选择的 sku 和其位置
    void onSelect(Sku sku, int position);
}
