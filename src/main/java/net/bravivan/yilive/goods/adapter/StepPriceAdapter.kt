/*
 * Lists tiered prices with one row per Price, and each row shows its price in RMB and the minimum
 * quantity at which that price applies.
 */
package net.bravivan.yilive.goods.adapter

import android.annotation.SuppressLint
import android.content.Context

import net.bravivan.library.utils.Utils
import net.bravivan.yilive.R
import net.bravivan.yilive.goods.entity.Price

import win.smartown.library.easyAdapter.EasyAdapter
import win.smartown.library.easyAdapter.EasyViewHolder

class StepPriceAdapter(context: Context, val prices: List<Price>) : EasyAdapter(context) {

    override fun getItemCount(): Int {
        return prices.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: EasyViewHolder, position: Int) {
        holder.getTextView(R.id.step_price_price)?.apply {
            // price must be non-null, because !! throws on null.
            text = Utils.getRMBMoneyString(prices[position].price!!)

        }
        holder.getTextView(R.id.step_price_count)?.apply {
            // Shows the tier threshold, e.g. a min of 10 renders as ≥10.
            text = "≥" + prices[position].min

        }
    }

    /**
     * All rows use this one layout whatever their view type.
     */
    override fun getItemLayout(viewType: Int): Int {
        return R.layout.item_live_preview_goods_step_price
    }
}
