package net.bravivan.yilive.goods.entity

data class Comment (
        val id: String,
        val evaluationOfStar: Int,
        val evaluationContent: String,
        val evaluationPerson: String,
        val head: String,
        val addTime: Long,
        val evaluationCount: Int,
        val commodityAvgScore: String,
        val evaluationImage: String
){
    // Filled in the store's list of comments (circle.comment), which names the commodity
    var commodityId: String? = null
    var commodityName: String? = null

    // Built from evaluationImage on first access
    var imageArrayList: ImageArrayList? = null
        get() {
            // Assigning null makes the next read rebuild the list, so this getter never returns
            // null.
            if (field == null) {
                field = ImageArrayList(evaluationImage)
            }
            return field
        }
}
