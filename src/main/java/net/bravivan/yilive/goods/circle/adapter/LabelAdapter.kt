/*
 * Fills list rows with commodity-type labels: a subclass supplies a CommodityType for each
 * position through getLabel, and bindItem writes its name and count into the row. Each row
 * inflates one layout, and the Item holder looks up its two text views once, when the row is
 * created.
 */
package net.bravivan.yilive.goods.circle.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import net.bravivan.library.base.BaseAdapter
import net.bravivan.yilive.R
import net.bravivan.yilive.goods.circle.entity.CommodityType

abstract class LabelAdapter internal constructor(context: Context) : BaseAdapter<LabelAdapter.Item>(context) {

    abstract fun getLabel(position: Int)  : CommodityType

    override fun bindItem(item: Item, position: Int) {
        val label = getLabel(position)
        item.mLabelName.text = label.name
        // An id of -1 shows the count exactly as given; any other id wraps it in parentheses, so a
        // count of "5" becomes "(5)".
        if (label.id == -1) {
            item.mLabelNum.text = label.commodityCount
        } else {
            item.mLabelNum.text = "(" + label.commodityCount + ")"
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Item {

        return Item(
                context, LayoutInflater.from(context).inflate(R.layout.item_clientele_label, null))
    }


    class Item(context: Context, itemView: View) : BaseAdapter.Item(context, itemView) {

        internal val mLabelName: TextView = itemView.findViewById(R.id.tv_label_name) as TextView
        internal val mLabelNum: TextView = itemView.findViewById(R.id.tv_label_num) as TextView

    }
}
