/*
 * Defines the data model for a live broadcast, including the commodities it shows, where each
 * commodity picks its display image from a comma-separated list.
 */
package net.bravivan.yilive.main.home.entity

import android.text.TextUtils
import net.bravivan.yilive.goods.entity.Price

/**
 * 直播信息
 */
data class Live(val id:String,val name:String,val type:Int,val beginTime:Long,val status:Int,
                val description:String,val background:String,val userId:String,val gmtTime:String,val roomId:String
                ,val head:String,val circleId:Int,val circlename:String,val realStartTime:String,val phone:String,
                val enable:Boolean,val thumUp:Long,val usercount:Int,val estate:Int,val file:String,val province:String,
                val city:String,val highPerson:Int,val bespoke:Boolean,val follow:Boolean,val repalyable:Boolean,
                val commodities:MutableList<Commodity>,val realEndTime:Long,val meeting:Boolean,val `private`:Boolean
                ,val isjoin:Boolean, val `public`:Boolean,val chargeType:Int ,
                val chargeAmount:String,val isEnter:Boolean){

    data class Commodity(val id:String,val name:String,val norm:String,val marketPrice:Double,val stock:Int,
                         val description:String,val unit:String,val addTime:String,val circleOwnerId:String,
                         val circleId:String,val isShelf:Boolean,val isPrivate:Boolean,
                         val classifyIds:String,val classifyName:String,val stick:String,
                         val isOnlineLive:Boolean,val enable:Boolean,val deleted:Boolean,val images:String
                         ,val maxPrice:Double,val minPrice:Double,val price:Double,val prices:MutableList<Price>){
        /**
         * Computed on every read and declared in the class body, so the generated equals, hashCode
         * and copy ignore it.
         */
        val image: String get() {
            if(!TextUtils.isEmpty(images)){
                // Takes the text before the first comma, so "a.jpg,b.jpg" gives "a.jpg" and a
                // value without commas comes back whole; a leading comma, as in ",b.jpg", gives
                // "".
                return images.split(",")[0]
            }
            // An empty images string yields an empty image rather than an exception.
            return ""
        }
    }
}
