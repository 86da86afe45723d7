package net.bravivan.yilive.main.circle.entity;

/**
 * 圈子商品页空数据
 */
public class CommodityEmpty {
}
