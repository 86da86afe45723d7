package net.bravivan.yilive.main.circle.entity

import net.bravivan.yilive.circle.entity.Circle
import net.bravivan.yilive.goods.circle.entity.RecomendCommodity
import net.bravivan.yilive.main.home.entity.Live

/**
 * 直播圈
 */
data class CircleEntity(
        val meetingInfo: List<Live>,
        val commodityInfo: List<RecomendCommodity>,
        val circlueUserResult: Circle
)
