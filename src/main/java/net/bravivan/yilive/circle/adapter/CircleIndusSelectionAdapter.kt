/*
 * Renders a list of Industry names, colouring each one orange (#ff7200) when the subclass's
 * isSelected accepts it and grey (#555555) otherwise. Subclasses provide items by position through
 * getIndus, and the Item holder caches the title view, which is looked up once when the holder is
 * created.
 */
package net.bravivan.yilive.circle.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import net.bravivan.library.base.BaseAdapter
import net.bravivan.yilive.R
import net.bravivan.yilive.circle.entity.Industry

abstract class CircleIndusSelectionAdapter(
        context: Context) : BaseAdapter<CircleIndusSelectionAdapter.Item>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Item {
        return Item(context, LayoutInflater.from(context).inflate(R.layout.item_selection, null))
    }

    override fun bindItem(viewHolder: Item?, position: Int) {
        val indus = getIndus(position)
        // The colour is set on every bind in both branches, so a recycled row never keeps the
        // colour of a previous selection.
        viewHolder!!.title.text = indus.name
        viewHolder.title.setTextColor(Color.parseColor(if (isSelected(indus)) "#ff7200" else "#555555"))
    }

    class Item(context: Context, itemView: View) : BaseAdapter.Item(context, itemView) {
        internal val title: TextView = itemView.findViewById(R.id.selection_text) as TextView

    }

    abstract fun getIndus(position: Int): Industry

    abstract fun isSelected(indus: Industry): Boolean

}
