/*
 * Declares three commodity sale type constants: wholesale, retail and all.
 */
package net.bravivan.yilive.goods.entity;

/**
 * 商品销售类型
 */

public enum CommoditySaleType {

    COMMODITY_WHOLESALE,
    COMMODITY_RETAIL,
    COMMODITY_ALL

}
