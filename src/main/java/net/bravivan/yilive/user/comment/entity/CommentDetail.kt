/*
 * Carries an order's ratings and comments, and lazily indexes those comments by commodity id.
 */
package net.bravivan.yilive.user.comment.entity

data class CommentDetail(
        val orderId: String,
        val circleId: String,
        val addTime: Long,
        val commodityDescription: Int,
        val serviceAttitude: Int,
        val deliverySpeed: Int,
        val distributionAttitude: Int,
        val evaluations: List<MyComment.Comment>
) {
    private var map: MutableMap<String, MyComment.Comment>? = null

    val commodityCommentMap: MutableMap<String, MyComment.Comment>?
        get() {
            // Built once on first read; later reads return the same map.
            if (map == null) {
                map = LinkedHashMap()
                for (comment in evaluations) {
                    // A repeated commodityId keeps its first position but takes the later comment.
                    map!!.put(comment.commodityId, comment)
                }
            }
            return map

        }
}
