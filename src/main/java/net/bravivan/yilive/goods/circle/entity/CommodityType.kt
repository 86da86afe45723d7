/*
 * Label record whose count is kept as text; id -1 changes how LabelAdapter shows it.
 */
package net.bravivan.yilive.goods.circle.entity

data class CommodityType(val id : Int, val circleId : Int, val name : String, val commodityCount : String )
