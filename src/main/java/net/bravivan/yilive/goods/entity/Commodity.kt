/*
 * Holds a commodity's fields as mutable properties with empty or zero defaults, and derives a few
 * values from them. Its name serves as the target the base type declares, its images string
 * becomes an ImageArrayList on first read, and its price tiers are joined into one text.
 */
package net.bravivan.yilive.goods.entity

import android.text.TextUtils

import net.bravivan.yilive.circle.entity.Circle
import net.bravivan.yilive.clientele.sidebar.model.BaseIndexPinyinBean

class Commodity : BaseIndexPinyinBean() {
    var id = ""
    var name = ""
    var maxPrice: Double = 0.toDouble()
    var minPrice: Double = 0.toDouble()
    var seckillmoney: Double = 0.toDouble()
    var norm = ""
    var description = ""
    var unit = ""
    var stock: Int = 0
    var classifyId: Int = 0
    var isCollect: Boolean = false
    var isShelf: Boolean = false
    var isWholesale: Boolean = false
    var isOnlineLive: Boolean = false
    var isPrivate: Boolean = false
    //是否秒杀
    var seckill: Boolean = false
    //秒杀数量
    var seckillcount: Int = 0
    //加入时间
    var addTime = ""
    //规格
    var skus: List<Sku>? = null
    //批发价格
    var prices: List<Price>? = null
    //圈子id
    var circleId = ""
    //所以图片
    var images = ""
    //备注
    var postil = ""
    var parameters: List<Parameter>? = null
    //是否是圈主
    var isOwner: Boolean = false
    //圈子信息
    var circle: Circle? = null
    /**
     * Built from images on the first get and then kept, so changing images later does not rebuild
     * it unless this is set to null first.
     */
    var imageArrayList: ImageArrayList? = null
        get() {
            if (field == null) {
                field = ImageArrayList(images)
            }
            return field
        }
    var voide = ""
    var voideimage = ""
    //审核状态
    var checkState: Int = 0
    //是否限购
    var limitBuyed: Boolean = false
    //限购数量
    var limitNumber: Int = 0
    var payFalseCount: Long = 0
    var freight = 0.0
    // 列表地址
    var areaFullName = ""
    // 单个商品地址
    var areaother = ""
    var provinceId = ""
    var cityId = ""
    var countyId = ""
    var townId = ""
    var freighttempId = 0
    var freighttempName: String = ""

    /**
     * Read on each access, so it follows later changes to name.
     */
    override val target: String
        get() = name

    val priceSection: String
        get() {
            var text = ""
            // Throws if prices is null, and an empty list gives an empty string; tiers min 1 price
            // 9.5 and min 10 price 8.0 give "1-9.5,10-8.0".
            for (price in prices!!) {
                if (!TextUtils.isEmpty(text)) {
                    text += ","
                }
                text += price.min.toString() + "-" + price.price
            }
            return text
        }

    var marketPrice: Double = 0.toDouble()



    var enable: Boolean = false
}
