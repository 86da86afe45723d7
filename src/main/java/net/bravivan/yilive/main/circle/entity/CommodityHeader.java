package net.bravivan.yilive.main.circle.entity;

/**
 * 圈子商品页头部
 */
public class CommodityHeader {
}
