/*
 * Binds Circle entries to one row layout showing avatar, name and a description built from the
 * industry name plus either a distance or a region. Subclasses supply data through getCircle,
 * choose the description mode by overriding isNearby or isStared, and receive taps through
 * onItemClick.
 */
package net.bravivan.yilive.circle.adapter

import android.content.Context
import android.view.View
import android.widget.TextView

import net.bravivan.library.utils.ImageLoadUtils
import net.bravivan.yilive.R
import net.bravivan.yilive.circle.entity.Circle

import win.smartown.library.easyAdapter.EasyAdapter
import win.smartown.library.easyAdapter.EasyViewHolder

abstract class CircleAdapter(context: Context) : EasyAdapter(context), View.OnClickListener {

    override fun getItemLayout(viewType: Int): Int {
        return R.layout.item_social_cirlce_adapter
    }

    abstract fun getCircle(position: Int): Circle

    open fun isNearby(): Boolean {
        return false
    }

    open fun isStared(): Boolean {
        return false
    }

    override fun onBindViewHolder(holder: EasyViewHolder, position: Int) {
        val circle = getCircle(position)
        ImageLoadUtils.loadCircleImage(context, circle.head, holder.getImageView(R.id.ivCircleAvatar))
        holder.getTextView(R.id.tvCircleTitle)?.text = circle.name
        var desc = circle.industryName
        // isNearby is tested first, so it wins when both return true; when neither does, the
        // description is the industry name alone.
        if (isNearby()) {
            desc += "\t\t" + getDistance(circle.meters)
        } else if (isStared()) {
            desc += "\t\t" + circle.province + circle.city
        }
        holder.getTextView(R.id.tvCircleDesc)?.text = desc
        // The position stored here is what onClick reads back to report the tapped row.
        holder.itemView?.tag = position
        holder.itemView?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        onItemClick(v?.tag as Int)
    }

    /**
     * Integer division truncates: 999 gives "999米", while 1500 gives "1公里".
     */
    private fun getDistance(meters: Int): String {
        return if (meters < 1000) meters.toString() + "米" else (meters / 1000).toString() + "公里"
    }

    abstract fun onItemClick(position: Int)

}
