package net.bravivan.yilive.main.home.entity

/**
 * 查看更多实体类
 */
class MoreLive
