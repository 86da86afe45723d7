/*
 * Holds home banners, previews and lives; HeaderData keeps banners and previews but reduces lives
 * to a flag.
 */
package net.bravivan.yilive.main.home.entity

data class HomeEntity(
        val bannerShow: List<Banner>,
        val advance: List<Preview>,
        val meetingInfo: List<Live>
) {

    class HeaderData(
            val bannerShow: List<Banner>,
            val advance: List<Preview>,
            val hasLive: Boolean
    )
}
