/*
 * Keeps two images as a toggle in which at most one of two options is selected, and tapping the
 * selected option again turns both off. Clicks on either image go through onClick into switch,
 * which first updates isSelect and typeSelect together and then redraws both images from
 * typeSelect alone.
 */
package net.bravivan.yilive.view

import android.view.View
import android.widget.ImageView

import net.bravivan.yilive.R

class WeChatShareSwitch : View.OnClickListener {
    var contentView : View ?= null
    var leftImageView : ImageView ?= null
    var rightImageView :ImageView ?= null
    /**
     *选择状态开
     * 关为false，开为true
     */
    var isSelect:Boolean=false
    /**
     *选择项
     * 1:关
     * 2：微信选项
     * 3：朋友圈选项
     */
    var typeSelect:Int=1

    /**
     * The given view must contain switch_left and switch_right as ImageViews, or the casts fail.
     */
    constructor(contentView: View){
        this.contentView=contentView
        leftImageView=contentView.findViewById(R.id.switch_left) as ImageView
        rightImageView=contentView.findViewById(R.id.switch_right) as ImageView
        leftImageView!!.setOnClickListener(this)
        rightImageView!!.setOnClickListener(this)
    }

    /**
     * Expects type 2 or 3. From off, switch(3) selects 3, a second switch(3) returns to 1, and
     * switch(2) from 3 moves straight to 2; when off, any type but 2 selects 3.
     */
    fun switch(type:Int) {
        if (!isSelect) {
            isSelect = true
            if (type == 2) {
                typeSelect = 2
            } else typeSelect = 3
        } else {
            if (typeSelect == 2 && type==2){
                isSelect=false
                typeSelect=1
            }else if (typeSelect==2 && type==3){
                typeSelect=3
            }else if (typeSelect==3 && type==3){
                isSelect=false
                typeSelect=1
            }else if (typeSelect==3 && type==2){
                typeSelect=2
            }
        }

        // Both images are set on every call, so at most one ever shows as selected.
        when (typeSelect) {
            1 -> {
                leftImageView!!.setImageResource(R.mipmap.icon_wechat_normal)
                rightImageView!!.setImageResource(R.mipmap.icon_wecircle_normal)
            }
            2 -> {
                leftImageView!!.setImageResource(R.mipmap.icon_wechat_select)
                rightImageView!!.setImageResource(R.mipmap.icon_wecircle_normal)
            }
            3 -> {
                leftImageView!!.setImageResource(R.mipmap.icon_wechat_normal)
                rightImageView!!.setImageResource(R.mipmap.icon_wecircle_select)
            }
        }
    }

    override fun onClick(v: View?) {
        // Clicks from any other view id are ignored.
        when (v!!.id) {
            R.id.switch_left -> switch(2)
            R.id.switch_right -> switch(3)
        }
    }
}
