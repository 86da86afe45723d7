/*
 * Serializable price tier for a commodity, with quantity bounds and a meeting id.
 */
package net.bravivan.yilive.goods.entity

import java.io.Serializable

class Price(var commodityId: String?, var min: Int?, var max: Int?, var price: Double?, var meetingId: String?) : Serializable
