/*
 * A vertical, centered LinearLayout that builds its own two children at construction: a square
 * image and, below it, a single-line label. Defaults for the image, its width, the text, text
 * size, color and top margin are replaced by XML attributes when an AttributeSet is given.
 * setChildVisible relies on that child order.
 */
package net.bravivan.yilive.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import net.bravivan.library.utils.ScreenUtil
import net.bravivan.yilive.R

class VerticalArrangeView : LinearLayout {

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initAttrs(context, attrs, defStyleAttr)
    }

    private fun initAttrs(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) {
        // Defaults when no attribute overrides them: a 24dp square image, empty text, 12sp black
        // text and a 4dp gap above it.
        var imgSrcId = R.drawable.shape_rec_f2f2f2_corner
        var imgWidth = ScreenUtil.dip2px(context, 24f)
        var text = ""
        var textSizeInSP = 12
        // A null context throws here, although the constructors accept a nullable one.
        var textColor = context!!.resources.getColor(R.color.black)
        var textMarginTop = ScreenUtil.dip2px(context, 4f)
        if (null != attrs) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.VerticalArrangeView, defStyleAttr, 0)
            imgSrcId = typedArray.getResourceId(R.styleable.VerticalArrangeView_VerticalArrangeView_image, R.drawable.shape_rec_f2f2f2_corner)
            imgWidth = typedArray.getDimension(R.styleable.VerticalArrangeView_VerticalArrangeView_imageWidth, imgWidth.toFloat()).toInt()
            text = typedArray.getString(R.styleable.VerticalArrangeView_VerticalArrangeView_text) ?: text
            // The size is read as a pixel dimension, with the default 12 first converted through
            // dip2px, then turned back into sp with px2sp, since setTextSize with one argument
            // takes sp.
            textSizeInSP = ScreenUtil.px2sp(context, typedArray.getDimension(R.styleable.VerticalArrangeView_VerticalArrangeView_textSize, ScreenUtil.dip2px(context, textSizeInSP.toFloat()).toFloat())).toInt()
            textColor = typedArray.getColor(R.styleable.VerticalArrangeView_VerticalArrangeView_textColor, textColor)
            textMarginTop = typedArray.getDimension(R.styleable.VerticalArrangeView_VerticalArrangeView_textMarginTop, textMarginTop.toFloat()).toInt()
            // The TypedArray is released once all values are copied out.
            typedArray.recycle()
        }


        // first add image
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER
        val imageView = ImageView(context)
        // The one width is used for both sides, keeping the image square.
        imageView.layoutParams = LinearLayout.LayoutParams(imgWidth, imgWidth)
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        imageView.setImageResource(imgSrcId)
        addView(imageView)

        // second add textview
        val textView = TextView(context)
        val textLayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
        textLayoutParams.topMargin = textMarginTop
        textView.layoutParams = textLayoutParams

        textView.setTextColor(textColor)
        textView.setTextSize(textSizeInSP.toFloat())
        textView.text = text
        textView.setSingleLine(true)
        textView.maxLines = 1

        addView(textView)
    }

    fun setChildVisible(visible: Boolean) {
        // Index 1 is the label added last in initAttrs; if there were fewer children getChildAt
        // gives null and the safe call skips the change.
        val child = getChildAt(1)
        if (visible) {
            child?.visibility = View.VISIBLE
        } else {
            // GONE also frees the label's space, so the image alone stays centered.
            child?.visibility = View.GONE
        }
    }

}
