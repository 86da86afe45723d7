/*
 * Shows a banner for red-packet events: each entry point resets the banner view, fills its avatar
 * and text, slides it in from the left and fades it out. For a received gift, the amount picks an
 * SVGA animation and a sound. For a packet sent with 主播发红包, the red-rain container runs instead.
 * The two animator fields and streamId are shared between calls, so a new event ends the previous
 * banner animation and stops the previous sound. Both SVGA parsing and sound loading finish
 * asynchronously, in onComplete and in the SoundPool load listener.
 */
package net.bravivan.yilive.live.red.controller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.live.red.Red;
import net.bravivan.yilive.view.AutoDismissImageView;
import net.bravivan.yilive.view.RedRainContainer;

/**
 * 主播领取红包动画
 */
public class ZhuboReceiveRedController implements SVGAParser.ParseCompletion {

    private SoundPool soundPool;
    /**
     * Set by the load listener to the last loaded sample.
     */
    private int soundId=0;
    /**
     * Id of the stream last started by the load listener, or 0 before any sound has played.
     * playSound stops it before loading the next sound.
     */
    private int streamId=0;
    /**
     * Each parse reports back to this object through onComplete or onError.
     */
    private SVGAParser parser;
    private View view;
    private SVGAImageView mSVGImageView;
    private AutoDismissImageView userRedGif;
    private RedRainContainer redRainContainer;

    private ImageView imageView;
    private TextView textView;

    /**
     * Sizes the overlays to the screen: the red rain and the SVGA view fill it and are centred.
     * The gift image is screen-wide with a 7:4 ratio, so a 1080 px wide screen gives a height of
     * (int)(1080*4/7) = 617.
     */
    public ZhuboReceiveRedController(View view, SVGAImageView mSVGImageView, AutoDismissImageView userRedGif, RedRainContainer redRainContainer, RedRainContainer.Callback callback) {
        parser=new SVGAParser(view.getContext());

        this.view = view;

        this.mSVGImageView = mSVGImageView;
        // Plays each SVGA animation once and clears it afterwards, so its last frame does not stay
        // on screen.
        mSVGImageView.setLoops(1);
        mSVGImageView.setClearsAfterStop(true);

        this.userRedGif = userRedGif;

        this.redRainContainer = redRainContainer;
        this.redRainContainer.setCallback(callback);
        int width = ScreenUtil.getScreenWidth(view.getContext());
        int height = ScreenUtil.getScreenHeight(view.getContext());
        RelativeLayout.LayoutParams layoutParams= new RelativeLayout.LayoutParams(width, height);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.redRainContainer.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams userRedParams=new RelativeLayout.LayoutParams(width,(int)(width*4f/7f));
        userRedParams.addRule(RelativeLayout.CENTER_VERTICAL);
        userRedParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.userRedGif.setLayoutParams(userRedParams);

        RelativeLayout.LayoutParams svgaLayoutParms=new RelativeLayout.LayoutParams(width,height);
        svgaLayoutParms.addRule(RelativeLayout.CENTER_VERTICAL);
        svgaLayoutParms.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.mSVGImageView.setLayoutParams(svgaLayoutParms);

        imageView = (ImageView) view.findViewById(R.id.receive_red_slide_head);
        textView = (TextView) view.findViewById(R.id.receive_red_slide_text);

        // SoundPool.Builder needs API 21. Older devices use the constructor on the music stream.
        // Both allow at most 10 streams.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            soundPool=new SoundPool.Builder().setMaxStreams(10).build();
        } else {
            soundPool=new SoundPool(10,AudioManager.STREAM_MUSIC,0);
        }
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                soundId=sampleId;
                // Plays each sample as soon as it has loaded, at full volume on both channels,
                // with priority 1, no looping and normal rate.
                streamId=soundPool.play(sampleId,1,1,1,0,1);
            }
        });
    }

    /**
     * Ending the slide fires its end listener, which starts the fade, so the fade is ended second.
     * Alpha is then reset to 1, or the view would stay transparent from the ended fade.
     */
    public void receiveRed(String name, String headPic, double amount){
        if (translationXAnimator != null) {
            translationXAnimator.end();
        }
        if (alphaAnimator != null) {
            alphaAnimator.end();
        }
        view.setAlpha(1);
        view.setVisibility(View.VISIBLE);

        ImageLoadUtils.loadCircleImage(imageView.getContext(), Utils.getSmallImageUrl(headPic), imageView);
        // getCarrier runs while the text is formatted: it starts the SVGA animation and sound, and
        // its return value fills the yellow span.
        textView.setText(Html.fromHtml(String.format("<font color=\"#ffffff\">%s</font>" +
                "<font color=\"#ffd600\">%s</font>" +
                "<br><font color=\"#ffffff\">送给主播%s元</font>",
                name, getCarrier(amount), Utils.getMoneyString(amount))));
        startAnimation();
    }

    /**
     * Starts the red rain for the given Red, then resets and replays the same banner as
     * receiveRed. It also clears any view animation.
     */
    public void 主播发红包(String headPic, Red red){

        redRainContainer.start(red);

        view.clearAnimation();
        if (translationXAnimator != null) {
            translationXAnimator.end();
        }
        if (alphaAnimator != null) {
            alphaAnimator.end();
        }
        view.setAlpha(1);
        view.setVisibility(View.VISIBLE);

        ImageLoadUtils.loadCircleImage(imageView.getContext(), Utils.getSmallImageUrl(headPic), imageView);
        textView.setText(Html.fromHtml(String.format("<font color=\"#ffffff\">主播发红包啦！</font><br><font color=\"#ffffff\">%s</font>", red.getSentence())));
        startAnimation();
    }

    /**
     * Thresholds are checked from high to low, so the first match wins. For example, 20 fails
     * 131.4 and 52, meets 13.14 and plays stage.svga with sound_chengdu. From 1 up to 5.2 only the
     * flower rain plays, with no sound. Below 1, nothing plays.
     */
    private String getCarrier(double amount) {
        if (amount >= 131.4) {
            parser.parse("rocket.svga",this);
            playSound("sound_rocket");
        } else if (amount >= 52) {
            parser.parse("stage.svga",this);
            playSound("sound_chengdu");
        } else if (amount >= 13.14) {
            parser.parse("stage.svga",this);
            playSound("sound_chengdu");
        } else if (amount >= 8.88) {
            parser.parse("car.svga",this);
            playSound("sound_car");
        } else if (amount >= 5.2) {
            parser.parse("fireworks.svga",this);
            playSound("sound_flower");
        } else if (amount >= 1) {
            parser.parse("flowerrain.svga",this);
        }
        return "";
    }

    /**
     * Replaced on each startAnimation and kept so the next event can end them.
     */
    private Animator translationXAnimator, alphaAnimator;
    private void startAnimation() {
        // Slides from one view width off the left edge to 20 dp, then settles at 10 dp, linearly
        // over 1000 ms. Before layout the width is 0, so the slide then starts from the view's own
        // position.
        translationXAnimator = ObjectAnimator.ofFloat(view, "translationX", -view.getWidth(), ScreenUtil.dip2px(view.getContext(), 20), ScreenUtil.dip2px(view.getContext(), 10));
        translationXAnimator.setInterpolator(new LinearInterpolator());
        translationXAnimator.setDuration(1000);
        alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
        alphaAnimator.setDuration(400);
        // Because the fade starts only when the slide ends, the banner lasts 1000 + 3100 + 400 =
        // 4500 ms.
        alphaAnimator.setStartDelay(3100);
        translationXAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                alphaAnimator.start();
            }
        });
        translationXAnimator.start();
    }

    /**
     * Loads red/<name>.mp3 from the assets, and the load listener plays it. Any exception, such as
     * a missing asset, is printed and swallowed, so the animation runs without sound.
     */
    private void playSound(String name) {
        try {

            if (streamId != 0){
                soundPool.stop(streamId);
            }

            // soundId is updated once loading completes
            AssetFileDescriptor assetFileDescriptor=view.getContext().getAssets().openFd("red/"+name+".mp3");
            soundPool.load(assetFileDescriptor, 1);
            assetFileDescriptor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onComplete(SVGAVideoEntity videoItem) {
        // Wraps the parsed entity in a drawable and plays it on the full-screen SVGA view.
        SVGADrawable drawable = new SVGADrawable(videoItem);
        mSVGImageView.setImageDrawable(drawable);
        mSVGImageView.startAnimation();
    }

    @Override
    public void onError() {

    }
}
