/*
 * Toggles a view between shown and hidden while playing an entrance or exit animation, applying
 * the visibility change only when the animation ends.
 */
package net.bravivan.yilive.meeting.live;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import net.bravivan.yilive.R;

public class ViewController {
	public static void select(final Context context, final View v) {
		// Any state other than VISIBLE, INVISIBLE included, counts as hidden and leads to show.
		if (v.getVisibility() == View.VISIBLE) {
			hide(context, v);
		} else {
			show(context, v);
		}
	}

	public static void hide(Context context, final View v) {
		Animation anim = AnimationUtils.loadAnimation(context,
				R.anim.anim_goods_out);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Set at the end so the view stays on screen while the exit animation plays;
				// setting GONE first would hide it at once.
				v.setVisibility(View.GONE);
			}
		});
		v.startAnimation(anim);
	}

	public static void show(Context context, final View v) {
		Animation anim = AnimationUtils.loadAnimation(context,
				R.anim.anim_goods_in);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}
		});
		v.startAnimation(anim);
	}
}
