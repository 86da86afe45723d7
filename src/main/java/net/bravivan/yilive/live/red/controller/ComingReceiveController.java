/*
 * Shows a sliding entry banner for a viewer with a rank from 1 to 5. receiveComing ends any
 * running slide and fade, fills in the rank badge, text colour, HTML text and round avatar, then
 * starts the applause sound and the animation. playSound only queues a load from assets. The
 * SoundPool load-complete listener does the actual playing and records streamId, so the next call
 * can stop the earlier stream.
 */
package net.bravivan.yilive.live.red.controller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;

public class ComingReceiveController {
    private View view;
    private TextView textView;
    private ImageView imageView;
    private ImageView rankBack;
    private Animator translationXAnimator, alphaAnimator;
    private SoundPool soundPool;
    private int soundId = 0;
    private int streamId = 0;

    public ComingReceiveController(View view) {
        this.view = view;
        int size = ScreenUtil.getScreenWidth(view.getContext());
        // SoundPool.Builder exists only from API 21. Older devices use the deprecated constructor
        // with the music stream and quality 0. Both allow ten streams at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(10)
                    .build();
        } else {
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        imageView = (ImageView) view.findViewById(R.id.receive_coming_slide_head);
        rankBack =  (ImageView) view.findViewById(R.id.live_rank_back);
        textView = (TextView) view.findViewById(R.id.receive_coming_slide_text);
        // Every completed load plays once at full volume on both channels, at priority 1, with no
        // loop and at normal rate; the status argument is not checked.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                soundId = sampleId;
                streamId = soundPool.play(sampleId, 1, 1, 1, 0, 1);
            }
        });

    }

    public void receiveComing(String nickname, String headImg, int rank) {
        // Ranks below 1 show nothing. Ranks above 5 pass this check but reach the default branch,
        // so the badge and text keep whatever an earlier call set while the sound, avatar and
        // animation still run.
        if (rank < 1) return;
        // The slide must end first because its end listener starts the old fade. The next end()
        // then finishes that fade at once, before alpha is set back to 1.
        if (translationXAnimator != null) {
            translationXAnimator.end();
        }
        if (alphaAnimator != null) {
            alphaAnimator.end();
        }
        view.setAlpha(1);
        view.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(nickname)) {
            return;
        }
        String name = nickname;
        // A name of six or more characters becomes its first four plus "...", so a 7-character
        // name turns into 4 characters and three dots. A 5-character name is kept whole.
        if (nickname.length() >= 6) {
            name = nickname.substring(0, 4) + "...";
        }
        switch (rank) {
            case 1:
                rankBack.setImageResource(R.mipmap.live_icon_01);
                textView.setTextColor(Color.parseColor("#fcec04"));
                textView.setText(Html.fromHtml("热烈欢迎:<font color= '#fc0a48'>" + name + "</font> 进入直播间"));
                break;
            case 2:
                rankBack.setImageResource(R.mipmap.live_icon_02);
                textView.setTextColor(Color.parseColor("#a0a0c8"));
                textView.setText(Html.fromHtml("热烈欢迎:<font color= '#fc0a48'>" + name + "</font> 进入直播间"));
                break;
            case 3:
                rankBack.setImageResource(R.mipmap.live_icon_03);
                textView.setTextColor(Color.parseColor("#ff7200"));
                textView.setText(Html.fromHtml("热烈欢迎:<font color= '#fc0a48'>" + name + "</font> 进入直播间"));
                break;
            case 4:
                rankBack.setImageResource(R.mipmap.live_icon_04);
                textView.setTextColor(Color.parseColor("#f100fd"));
                textView.setText(Html.fromHtml("热烈欢迎:<font color= '#fc0a48'>" + name + "</font> 进入直播间"));
                break;
            case 5:
                rankBack.setImageResource(R.mipmap.live_icon_05);
                textView.setTextColor(Color.parseColor("#fdb262"));
                textView.setText(Html.fromHtml("热烈欢迎:<font color= '#fc0a48'>" + name + "</font> 进入直播间"));
                break;
            default:
                break;
        }
        playSound("sound_applause");
        ImageLoadUtils.loadCircleImage(imageView.getContext(), Utils.getSmallImageUrl(headImg), imageView);

        startAnimation();
    }

    /**
     * Stops the earlier stream when streamId is set, then loads red/<soundName>.mp3 from assets at
     * priority 1. Any exception, such as a missing asset, is printed and the banner still shows
     * without sound.
     */
    private void playSound(String soundName) {
        try {
            if (streamId != 0) {
                soundPool.stop(streamId);
            }
            // playback starts in the load-complete listener
            AssetFileDescriptor fileDescriptor = view.getContext().getAssets().openFd("red/" + soundName + ".mp3");
            soundPool.load(fileDescriptor, 1);
            fileDescriptor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Slides the view linearly over 1s, from minus its own width (needs a laid-out width) past
     * 20dp back to 10dp. After the slide ends, the fade waits 3.1s and then runs alpha 1 to 0 in
     * 0.4s, so the banner is on screen for about 4.5s.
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
