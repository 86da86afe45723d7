/*
 * Shows one circle member's profile: it decodes a Circle from the "circle" argument string,
 * inflates the layout, fills the avatar, name, join time, phone, birthday, sex and city views, and
 * lets the phone icon start a call. initial() has to run first, because every later step
 * dereferences circle with !!. The view fields resolve lazily, so they are only touched after
 * setContentView.
 */
package net.bravivan.yilive.circle.fans

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import net.bravivan.library.base.BaseNotifyFragment
import net.bravivan.library.utils.DateUtils
import net.bravivan.library.utils.ImageLoadUtils
import net.bravivan.library.utils.Utils
import net.bravivan.yilive.R
import net.bravivan.yilive.circle.entity.Circle
import net.bravivan.yilive.utils.ParcelableData

class CircleFansDetailFragment : BaseNotifyFragment(), View.OnClickListener {

    /**
     * Each lazy lookup runs on first access, which has to come after setContentView in onCreate.
     */
    private val circleIcon : ImageView by lazy {findView(R.id.fragment_iv_circle_icon) as ImageView }
    private val circleTitle : TextView by lazy {findView(R.id.fragment_tv_circle_title) as TextView }
    private val circleDesc : TextView by lazy {findView(R.id.fragment_tv_circle_desc) as TextView }
    private val circlePhone : TextView by lazy {findView(R.id.fragment_tv_circle_phone) as TextView }
    private val circleBir : TextView by lazy {findView(R.id.fragment_tv_circle_bir) as TextView }
    private val circleSex : TextView by lazy {findView(R.id.fragment_tv_circle_sex) as TextView }
    private val circleCity : TextView by lazy {findView(R.id.fragment_tv_circle_city) as TextView }
    private val circleCall : ImageView by lazy {findView(R.id.fragment_iv_circle_phone) as ImageView }

    var circle: Circle? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initial()
        setContentView(R.layout.fragment_circle_fans_detail)
        val head = circle!!.head
        // A null or empty head loads the bundled default avatar; otherwise a small-size image URL
        // is loaded as a circular image.
        if (TextUtils.isEmpty(head)) {
            ImageLoadUtils.loadImage(activity, R.mipmap.icon_default_head_v3, circleIcon)
        } else {
            ImageLoadUtils.loadCircleImage(activity, Utils.getSmallImageUrl(head), circleIcon)
        }
        circleTitle.text = circle!!.name
        // addTime and birthday hold numeric strings; Long.valueOf throws on non-numeric text, and
        // an empty value leaves the view as inflated.
        if (!TextUtils.isEmpty(circle!!.addTime)) {
            val addTime = java.lang.Long.valueOf(circle!!.addTime)
            circleDesc.text = "加入时间" + DateUtils.date2String(addTime, "yyyy-MM-dd HH:mm:ss")
        }
        circlePhone.setText(circle!!.phone)
        if (!TextUtils.isEmpty(circle!!.birthday)) {
            val birthday = java.lang.Long.valueOf(circle!!.birthday)
            circleBir.setText(DateUtils.date2String(birthday, "yyyy-MM-dd HH:mm:ss"))
        }
        circleSex.setText(circle!!.sex)
        circleCity.setText(circle!!.city)
        circleCall.setOnClickListener(this)
    }

    private fun initial() {
        if (arguments != null) {
            // With no arguments, circle stays null and the first circle!! in onCreate throws.
            this.circle = ParcelableData.convert(arguments!!.getString("circle"), Circle::class.java)
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            // Only the phone icon registers this listener; the call uses the member's phone, which
            // must be non-null.
            R.id.fragment_iv_circle_phone -> Utils.call(context!!, circle?.phone!!)
        }
    }
}
