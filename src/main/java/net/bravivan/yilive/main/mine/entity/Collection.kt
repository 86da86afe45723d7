/*
 * Holds one collected item and turns its comma-joined images string into a list, with
 * bounds-checked access to a single entry.
 */
package net.bravivan.yilive.main.mine.entity

import android.text.TextUtils

data class Collection(val spuId: String,
                      val meetingId: String,
                      val meeting: Boolean,
                      val live: Boolean,
                      val name: String,
                      val images: String,
                      val priceSection: String,
                      val available: Boolean,
                      val addTime: Long) {

    val imageList: List<String>
        get() = if (!TextUtils.isEmpty(images)) {
            // The split runs again on every access, and an empty images string yields an empty
            // list instead of a one-element list holding an empty string.
            images.split(",")
        } else emptyList()

    fun getImage(position: Int): String {
        val list = imageList
        // With three images, getImage(5) returns an empty string instead of throwing.
        return if (list.size > position) {
            list[position]
        } else ""
    }
}
