/*
 * Square 32 dp image with bottom gravity for a FrameLayout, showing one of five like icons picked
 * at random when it is constructed.
 */
package net.bravivan.yilive.live.chat;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Random;

import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.yilive.R;

/**
 * 点赞时弹出的随机图片
 */
public class DianZanPopView extends ImageView {
    private int[] images = { R.mipmap.dianzan_1, R.mipmap.dianzan_2, R.mipmap.dianzan_3, R.mipmap.dianzan_4,R.mipmap.dianzan_5};

    public DianZanPopView(Context context) {
        super(context);
		/*
		 * 设置一个图片的大小
		 */
        int dip2px = ScreenUtil.dip2px(context, 32);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dip2px, dip2px);
        layoutParams.gravity = Gravity.BOTTOM;
        setLayoutParams(layoutParams);
        // nextInt(images.length) returns 0 to 4, always a valid index; a new Random is created for
        // each view.
        setImageResource(images[new Random().nextInt(images.length)]);
    }
}
