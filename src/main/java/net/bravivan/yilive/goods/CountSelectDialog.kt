/*
 * Bottom-anchored dialog for choosing how many units of a commodity to buy, showing the total
 * under tiered pricing. show() stores the commodity as JSON in the arguments and keeps the
 * callback in a field. The lazy commodity property parses that JSON back, and stepPrice is built
 * from the commodity's price tiers. Every change to buyCount goes through its setter, which
 * re-enables the +/- buttons and recomputes the total. Confirm passes the count to the callback
 * and then dismisses.
 */
package net.bravivan.yilive.goods

import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import net.bravivan.library.base.BaseDialogFragment
import net.bravivan.library.utils.GsonUtil
import net.bravivan.library.utils.ImageLoadUtils
import net.bravivan.library.utils.ScreenUtil
import net.bravivan.library.utils.Utils
import net.bravivan.yilive.R
import net.bravivan.yilive.goods.entity.Commodity
import net.bravivan.yilive.goods.entity.StepPrice
import net.bravivan.yilive.utils.ToastUtil

class CountSelectDialog : BaseDialogFragment(), View.OnClickListener {

    private val totalMoneyTextView: TextView by  lazy { findView<TextView>(R.id.goods_total_money) }
    private val countTextView: TextView by  lazy { findView<TextView>(R.id.goods_count) }
    private val addCountButton: View by  lazy { findView<View>(R.id.goods_count_add) }
    private val deleteCountButton: View by  lazy { findView<View>(R.id.goods_count_delete) }
    private val commodity: Commodity by lazy { GsonUtil.newGson().fromJson(arguments!!.getString("commodity"), Commodity::class.java!!) }
    /**
     * Each tier becomes "min-price" and the tiers are joined with commas, so tiers (min 1, price
     * 10) and (min 5, price 8) give a string like "1-10,5-8". If prices is null, StepPrice
     * receives null.
     */
    private val stepPrice: StepPrice by lazy { StepPrice(commodity.prices?.joinToString(",") { "${it.min}-${it.price}" }) }
    // Updating the count also refreshes the +/- buttons and the total price
    private var buyCount: Int = 0
        set(value) {
            field = value
            // Minus works only above the minimum tier count, and plus only below stock, so the
            // buttons keep the count between those bounds.
            deleteCountButton.isEnabled = value > stepPrice.minBuyCount
            addCountButton.isEnabled = value < commodity.stock
            countTotalMoney()
        }
    private var callback: Callback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        contentView = R.layout.dialog_count_select
        initViews()
        registerViews()
    }

    override fun initViews() {
        val imageArrayList = commodity.imageArrayList
        ImageLoadUtils.loadImage(activity, Utils.getMiddleImageUrl(imageArrayList?.getImage(0)), findView(R.id.goods_image))
        findView<TextView>(R.id.goods_name).text = commodity.name
        // Assigning through the setter sets the button states and the first total, so the dialog
        // opens at the smallest allowed quantity.
        buyCount = stepPrice.minBuyCount
    }

    override fun registerViews() {
        addCountButton.setOnClickListener(this)
        deleteCountButton.setOnClickListener(this)
        findView<View>(R.id.goods_count_confirm).setOnClickListener(this)
        findView<View>(R.id.goods_close).setOnClickListener(this)
    }

    override fun getGravity(): Int = Gravity.BOTTOM

    override fun getLayoutParams(): ViewGroup.LayoutParams = ViewGroup.LayoutParams(ScreenUtil.getScreenWidth(activity), ViewGroup.LayoutParams.WRAP_CONTENT)

    private fun countTotalMoney() {
        countTextView.text = buyCount.toString()
        // The unit price comes from the tier that matches the current count and is multiplied by
        // it; a tier price of 8 at count 5 shows 40.
        totalMoneyTextView.text = Utils.getRMBMoneyString(stepPrice.getStepPrice(buyCount.toLong()) * buyCount)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.goods_count_add -> buyCount++
            R.id.goods_count_delete -> buyCount--
            R.id.goods_count_confirm ->
                if (buyCount > commodity.stock) {
                    ToastUtil.show("库存不足")
                } else {
                    // The callback lives only in a field and is not stored in the arguments, so
                    // when it is null the confirm still dismisses without reporting a count.
                    callback?.onConfirm(buyCount)
                    dismiss()
                }
            R.id.goods_close -> dismiss()
        }
    }

    interface Callback {
        fun onConfirm(count: Int)
    }

    companion object {

        fun show(fragmentManager: FragmentManager, commodity: Commodity, callback: Callback) {
            val dialog = CountSelectDialog()
            val bundle = Bundle()
            bundle.putString("commodity", GsonUtil.newGson().toJson(commodity))
            dialog.arguments = bundle
            dialog.callback = callback
            dialog.show(fragmentManager, null)
        }
    }
}
