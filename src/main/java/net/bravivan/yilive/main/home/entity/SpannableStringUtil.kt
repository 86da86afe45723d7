/*
 * Renders red price text and multi-part styled text into a TextView by appending SpannableStrings,
 * each covered end to end by a foreground color span and an absolute size span. setStepPrice
 * appends a small ¥ and then the price, split on "." so the integer part is large and later parts
 * are small. setText appends the caller's segments, each with its own size and color. Both public
 * methods clear the view first, so each call replaces what was shown rather than adding to it.
 */
package net.bravivan.yilive.main.home.entity

import android.graphics.Color
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import net.bravivan.library.utils.ScreenUtil

/**
 * 生成spannableString的工具类
 */
object SpannableStringUtil {

    /**
     * 设置价格显示，前面带¥符号
     * @param startPrice 价格文本
     */
    fun setStepPrice(textView: TextView, startPrice: String) {
        textView.text = ""
        // AbsoluteSizeSpan(int) takes pixels, so both sizes go through ScreenUtil.dip2px with the
        // view's context.
        val symbolTextSize = ScreenUtil.dip2px(textView.context, 13f)
        val priceTextSize = ScreenUtil.dip2px(textView.context, 20f)
        val textColor = Color.parseColor("#e6231b")
        //设置¥
        val textString = getTextString("¥", symbolTextSize, textColor)
        textView.append(textString)
        //设置价格
        setStepPrice(textView, startPrice, symbolTextSize, priceTextSize, textColor)
    }

    //处理价格字符串
    private fun setStepPrice(textView: TextView, priceText: String, symbolTextSize: Int, priceTextSize: Int, textColor: Int) {
        // For "128.50" the parts are "128" and "50". This gives "128" at 20dp and ".50" at 13dp.
        // "128" alone gives one large part, and "1.2.3" gives "1", ".2" and ".3", with only the
        // first part large.
        val split = priceText.split(".")
        split.forEachIndexed { index, s ->
            val textString = if (index > 0) {
                //加.
                getTextString(".$s", symbolTextSize, textColor)
            } else {
                getTextString(s, priceTextSize, textColor)
            }
            textView.append(textString)
        }
    }

    /**
     *
     * 描述 获取SpannableString
     * 参数 [text]
     * 返回值  SpannableString
     */
    private fun getTextString(text: String, textSize: Int, textColor: Int): SpannableString {
        // Both spans cover the whole text, so each appended part keeps its own color and size
        // inside the TextView.
        val spannableString = SpannableString(text)
        //设置前景色
        spannableString.setSpan(getForegroundColorSpan(textColor), 0, text.length
                , SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
        //设置文字大小
        spannableString.setSpan(getTextSizeSpan(textSize), 0, text.length, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannableString
    }

    /**
     *
     * 描述  前景色
     * 返回值 ForegroundColorSpan
     */
    private fun getForegroundColorSpan(color: Int): ForegroundColorSpan {
        return ForegroundColorSpan(color)
    }

    private fun getTextSizeSpan(textSize: Int): AbsoluteSizeSpan {
        return AbsoluteSizeSpan(textSize)
    }

    /**
     * 依次追加多段文本，每段使用各自的字体大小和颜色
     * @param params 显示的文本数组
     */
    fun setText(textView: TextView, vararg params: SpannableParams) {
        textView.text = ""
        for (param in params) {
            val text = param.text
            // Here the textSize is used directly as pixels, whereas setStepPrice converts dp
            // values first.
            val textString = getTextString(text, param.textSize, param.textColor)
            textView.append(textString)
        }
    }

}
