/*
 * Models a shopping cart for one circle, holding a freight charge and a list of commodities, with
 * each commodity's quantity kept mutable. Each commodity builds its image and step-price helpers
 * from its raw fields on first read, then reuses them.
 */
package net.bravivan.yilive.shopCart.model

import net.bravivan.yilive.goods.entity.ImageArrayList
import net.bravivan.yilive.goods.entity.Sku
import net.bravivan.yilive.goods.entity.StepPrice

data class Cart(val circleHead: String,
                val circleId: String,
                val circleName: String,
                var freight: Double,
                val items: List<Commodity>) {
    data class Commodity(
            val available: Boolean,
            val description: String,
            val id: String,
            val images: String,
            val live: Boolean,
            val marketPrice: Double,
            val meetingId: String,
            val name: String,
            val norm: String,
            var number: Int,
            val priceSection: String,
            val spid: String,
            val stock: Int,
            val unit: String,
            val liveorder: Boolean,
            val wholesale: Boolean,
            val skuId: Long,
            val skus: List<Sku>) {

        // Built lazily from the raw images string on first access
        var imageArrayList: ImageArrayList? = null
            get() {
                // Assigning null to this property makes the next read build a fresh ImageArrayList
                // from images.
                if (field == null)
                    field = ImageArrayList(images)
                return field
            }

        // Built lazily from the skus on first access
        var stepPrice: StepPrice? = null
            get() {
                // Assigning null here likewise forces a rebuild from skus on the next read.
                if (field == null)
                    field = StepPrice(skus)
                return field
            }
    }

}
