/*
 * Serves as the base list adapter for picking customers. bindItem sets each row's check icon from
 * the isChecked flag of the customer that geClientele returns for that position, and a row tap is
 * passed straight to setSelect. Subclasses supply both abstract methods, so they own the customer
 * data and decide which entries count as checked.
 */
package net.bravivan.yilive.product.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import net.bravivan.library.base.BaseAdapter
import net.bravivan.yilive.R
import net.bravivan.yilive.clientele.model.ClienteleCustomer

abstract class ProductSelectAdapter (context: Context) :
        BaseAdapter<ProductSelectAdapter.Item>(context) {

        /**
         * Only the check icon is bound here, so the row's other views keep whatever the inflated
         * layout shows.
         */
        override fun bindItem(item: Item, position: Int) {
            if (geClientele(position).isChecked) {
                item.recomendSelect.setImageResource(R.mipmap.icon_phone_check)
            } else {
                item.recomendSelect.setImageResource(R.mipmap.icon_phone_unchecked)
            }
        }

        override fun onItemClick(position: Int) {
            setSelect(position)

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Item {
            return Item(context, LayoutInflater.from(context).inflate(R.layout.list_item_product_select, null));

        }

        /**
         * Must return the customer for the same position as the row being bound, because its
         * isChecked value picks the icon.
         */
        abstract fun geClientele(position: Int): ClienteleCustomer

        abstract fun setSelect(position: Int)


        /**
         * Child views are looked up once, when the holder is built, so the layout must contain
         * every id below or that cast throws.
         */
        class Item(context: Context, itemView: View) : BaseAdapter.Item(context, itemView) {

            internal val recomendSelect = itemView.findViewById(R.id.item_iv_select_check) as ImageView

            internal val recommendIcon = itemView.findViewById(R.id.item_iv_select_icon) as ImageView

            internal val recommendName = itemView.findViewById(R.id.item_tv_select_name) as TextView

            internal val recomendPrice = itemView.findViewById(R.id.item_tv_select_price) as ImageView

            internal val recomendNum = itemView.findViewById(R.id.item_tv_select_num) as TextView
        }
    }
