/*
 * Open class holding a commodity's ids, name, image text, lowest and highest price, stock and live
 * flag.
 */
package net.bravivan.yilive.goods.circle.entity

open class RecomendCommodity(
      val commodityId :  String,
      val commodityImgs :  String,
      val commodityName : String,
      val maxprice :  Double,
      val minprice :  Double,
      val stock :  Int,
    val id : String,
    val isOnlineLive : Boolean
)
