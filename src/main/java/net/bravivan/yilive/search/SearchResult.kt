/*
 * Holds the fields of one search hit as a data class, and recomputes a single cover image from the
 * comma-joined images string on every read.
 */
package net.bravivan.yilive.search

import android.text.TextUtils

/**
 * Equality and hashing cover every constructor property, so changing marketprice after putting an
 * instance in a hash set or map changes its hash.
 */
data class SearchResult(
        val id: String,
        val name: String,
        val maxprice: Double,
        val minprice: Double,
        val maxPrice: Double,
        val minPrice: Double,
        var marketprice: Double,
        val stock: Int,
        val circleId: String,
        val minBatchNumber: Int,
        val minbatchnumber: Int,
        val norm: String,
        val areafullname: String,
        val areaother: String,
        val payFalseCount: Int,
        val isShelf: Boolean,
        val images: String,
        val isOnlineLive: Boolean,
        val addTime: Long,
        val circleCity: String,
        val circleName: String,
        val isRecommend: Boolean,
        val meetingId: String,
        val isOwner: Boolean,
        val unit: String) {

    // First entry of the comma-separated image list, or "" when there are none
    val image: String get() {
        // A value without commas comes back whole: "a.jpg" yields "a.jpg", while "a.jpg,b.jpg"
        // yields "a.jpg".
        return if (!TextUtils.isEmpty(images)) images.split(",")[0] else ""
    }
}
