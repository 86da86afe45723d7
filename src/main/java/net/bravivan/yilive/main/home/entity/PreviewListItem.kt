/*
 * Immutable record for one live-show entry, with name, avatar, background, host id and description
 * as text; only invited is var, so it can change after creation.
 */
package net.bravivan.yilive.main.home.entity

/**
 * Being a data class, equality compares every field, including invited and status.
 */
data class PreviewListItem (
    val id: String,
    val beginTime: String,
    val showDate: String,
    val showTime: String,
    val name: String,                     //用户名
    val head: String,                     //用户头像
    val background: String,               //直播背景图片
    val estate: Int,
    var invited: Int,
    val userId: String,                   //主播id
    val judge: Boolean,
    val description: String,              //直播描述
    val status: Int = 0                   //0未开始
)
