/*
 * Backs a list of recommended products with the shared BaseAdapter row machinery. A concrete
 * subclass supplies each position's ProductDetailsModel through getProduct. bindItem requests that
 * model for every bound row, and row clicks do nothing.
 */
package net.bravivan.yilive.product.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import net.bravivan.library.base.BaseAdapter
import net.bravivan.yilive.R
import net.bravivan.yilive.product.model.ProductDetailsModel

abstract class ProductRecommendAdapter(context: Context?) : BaseAdapter<ProductRecommendAdapter.Item>(context) {

    abstract fun getProduct(position: Int): ProductDetailsModel

    @SuppressLint("InflateParams")
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ProductRecommendAdapter.Item {
        // Inflating with a null parent means the root view's layout_* attributes in
        // list_item_product_recommend are not applied to the row.
        return Item(context, LayoutInflater.from(context).inflate(R.layout.list_item_product_recommend, null))
    }

    override fun bindItem(item: Item?, position: Int) {
        getProduct(position)
    }

    override fun onItemClick(position: Int) {}

    class Item(context: Context, itemView: View) : BaseAdapter.Item(context, itemView) {

    }

}
