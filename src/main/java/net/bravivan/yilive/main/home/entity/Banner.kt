/*
 * Holds one home banner's image, display name and id as immutable data.
 */
package net.bravivan.yilive.main.home.entity

data class Banner(
        val bannerImage: String,
        val bannerName: String,
        val id: String
)
