/*
 * Shows a sliding banner with a nickname, a round avatar and a badge chosen from zan_total.
 * receiveZan ends any running slide and fade, resets alpha and visibility, fills in the views and
 * then calls startAnimation, which slides the banner in and fades it out.
 */
package net.bravivan.yilive.live.red.controller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;

public class DianzanReceiveController {
    private View view;
    private ImageView imageView;
    private ImageView numView;
    private TextView textView;
    private Animator translationXAnimator, alphaAnimator;

    public DianzanReceiveController(View view) {
        this.view = view;
        int size = ScreenUtil.getScreenWidth(view.getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        imageView = (ImageView) view.findViewById(R.id.live_action_zan_head);
        numView =  (ImageView) view.findViewById(R.id.live_action_zan_num);
        textView = (TextView) view.findViewById(R.id.live_action_zan_name);
    }

    public void receiveZan(String nickname, String headImg,String zan_total) {
        // The slide must end first because its end listener starts the old fade. The following
        // end() finishes that fade before alpha is reset to 1.
        if (translationXAnimator != null) {
            translationXAnimator.end();
        }
        if (alphaAnimator != null) {
            alphaAnimator.end();
        }
        view.setAlpha(1);
        view.setVisibility(View.VISIBLE);
        textView.setText(nickname);
        // zan_total must be a decimal integer string, or Integer.valueOf throws
        // NumberFormatException. Checks run from high to low: 250 gets the 200+ image, 120 the
        // 100+ image and 60 the 50+ image. Below 50 the badge keeps its previous image.
        if (Integer.valueOf(zan_total) >= 200){
            numView.setImageResource(R.mipmap.live_zan_num_more);
        }else if (Integer.valueOf(zan_total) >= 100){
            numView.setImageResource(R.mipmap.live_zan_num_less);
        }else if (Integer.valueOf(zan_total) >= 50){
            numView.setImageResource(R.mipmap.live_zan_num_half);
        }
        ImageLoadUtils.loadCircleImage(imageView.getContext(), Utils.getSmallImageUrl(headImg), imageView);

        startAnimation();
    }

    /**
     * Slides from minus the view's width to 20dp and then to 10dp over 1s. A fade from 1 to 0 then
     * runs for 0.4s after a 3.1s delay.
     */
    private void startAnimation() {
        translationXAnimator = ObjectAnimator.ofFloat(view, "translationX", -view.getWidth(),
                ScreenUtil.dip2px(view.getContext(), 20), ScreenUtil.dip2px(view.getContext(), 10));
        translationXAnimator.setInterpolator(new LinearInterpolator());
        translationXAnimator.setDuration(1000);

        alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
        alphaAnimator.setDuration(400);
        alphaAnimator.setStartDelay(3100);
        translationXAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                alphaAnimator.start();
            }
        });
        translationXAnimator.start();
    }
}
