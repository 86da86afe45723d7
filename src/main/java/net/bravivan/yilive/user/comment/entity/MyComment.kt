/*
 * Models a user's comments on one order; each comment turns its image string into an
 * ImageArrayList only when first asked.
 */
package net.bravivan.yilive.user.comment.entity

import net.bravivan.yilive.goods.entity.ImageArrayList

data class MyComment(
        val orderId: String,
        val addTime: Long,
        val evaluations: List<MyComment.Comment>
) {
    data class Comment(
            val evaluationId: String,
            val evaluationOfStar: Int,
            val evaluationContent: String,
            val evaluationImage: String,
            val commodityId: String,
            val commodityName: String,
            val commodityImage: String,
            val commodityPrice: Double,
            val commodityAmount: Int,
            val isLive: Boolean
    ) {
        /**
         * Assigning null makes the next read rebuild the list from evaluationImage; any non-null
         * value assigned is returned as is.
         */
        var imageArrayList: ImageArrayList? = null
            get() {
                if (field == null) {
                    field = ImageArrayList(evaluationImage)
                }
                return field
            }
    }
}
