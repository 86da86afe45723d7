/*
 * Lets the user tune seven beauty parameters of a live AlivcLivePusher with seek bars, switch
 * beauty on or off, or reset to preset values. Starting values come from the newInstance arguments
 * into a BeautyConfig, and each change updates that config, the pusher and a number label
 * together. When the view is destroyed, the final config goes to the config listener. The pusher
 * and both listeners are given through setters; the pusher must be set before a bar moves or the
 * reset runs, because those paths call it directly.
 */
package net.bravivan.yilive.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alivc.live.pusher.AlivcLivePusher;

import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.live.entity.BeautyConfig;
import net.bravivan.yilive.live.fragments.RecorderFragment;

public class BeautyConfigDialog extends BaseDialogFragment implements View.OnClickListener {

    private TextView mCheekPink;
    private SeekBar mCheekPinkBar;
    private TextView mWhite;
    private SeekBar mWhiteBar;
    private TextView mSkin;
    private SeekBar mSkinBar;
    private TextView mRuddy;
    private SeekBar mRuddyBar;
    private TextView mSlimFace;
    private SeekBar mSlimFaceBar;
    private TextView mShortenFace;
    private SeekBar mShortenFaceBar;
    private TextView mBigEye;
    private SeekBar mBigEyeBar;
    private TextView mBeautySwitch;
    private AlivcLivePusher mAlivcLivePusher;
    private RecorderFragment.BeautySwitchListener mBeautySwitchListener;
    private RecorderFragment.BeautyConfigListener mBeautyConfigListener;
    private BeautyConfig beautyConfig;
    /**
     * Stays true when the argument is absent.
     */
    private boolean isFaceOn = true;

    /**
     * Both values are stored as fragment arguments, so they survive re-creation of the fragment.
     */
    public static BeautyConfigDialog newInstance(boolean isFaceOn, BeautyConfig beautyConfig) {
        Bundle bundle = new Bundle();
        BeautyConfigDialog fragment = new BeautyConfigDialog();
        bundle.putBoolean("isFaceOn", isFaceOn);
        bundle.putParcelable("beautyConfig", beautyConfig);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_beauty_config);
        findViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (null != dialog) {
            Window window = dialog.getWindow();
            if (null != window) {
                WindowManager.LayoutParams windowParams = window.getAttributes();
                // A zero dim amount leaves whatever is behind the dialog at full brightness.
                windowParams.dimAmount = 0.0f;
                window.setAttributes(windowParams);
            }
            // With both cancel paths off, the back key and outside touches leave the dialog open;
            // btn_close is its own way to dismiss.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hands back the edited config each time the view is torn down, whatever caused the
        // dismissal.
        if (mBeautyConfigListener != null) {
            mBeautyConfigListener.onBeautyConfig(beautyConfig);
        }
    }

    @Override
    protected void findViews() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("isFaceOn")) {
                isFaceOn = bundle.getBoolean("isFaceOn");
            }
            if (bundle.containsKey("beautyConfig")) {
                beautyConfig = bundle.getParcelable("beautyConfig");
            }
        }
        // A missing argument falls back to a fresh BeautyConfig, whose default values are set in
        // that class.
        if (beautyConfig == null) {
            beautyConfig = new BeautyConfig();
        }
        mCheekPinkBar = findView(R.id.beauty_cheekpink_seekbar);
        // Progress is set here, before the listeners are attached at the end, so loading the
        // starting values neither reaches the pusher nor rewrites the config.
        mCheekPinkBar.setProgress(beautyConfig.getCheekPink());
        mWhiteBar = findView(R.id.beauty_white_seekbar);
        mWhiteBar.setProgress(beautyConfig.getWhite());
        mSkinBar = findView(R.id.beauty_skin_seekbar);
        mSkinBar.setProgress(beautyConfig.getSkin());
        mRuddyBar = findView(R.id.beauty_ruddy_seekbar);
        mRuddyBar.setProgress(beautyConfig.getRuddy());
        mSlimFaceBar = findView(R.id.beauty_thinface_seekbar);
        mSlimFaceBar.setProgress(beautyConfig.getSlimFace());
        mShortenFaceBar = findView(R.id.beauty_shortenface_seekbar);
        mShortenFaceBar.setProgress(beautyConfig.getShortenFace());
        mBigEyeBar = findView(R.id.beauty_bigeye_seekbar);
        mBigEyeBar.setProgress(beautyConfig.getBigEye());
        mCheekPink = findView(R.id.cheekpink);
        mCheekPink.setText(String.valueOf(beautyConfig.getCheekPink()));
        mWhite = findView(R.id.white);
        mWhite.setText(String.valueOf(beautyConfig.getWhite()));
        mSkin = findView(R.id.skin);
        mSkin.setText(String.valueOf(beautyConfig.getSkin()));
        mRuddy = findView(R.id.ruddy);
        mRuddy.setText(String.valueOf(beautyConfig.getRuddy()));
        mSlimFace = findView(R.id.thinface);
        mSlimFace.setText(String.valueOf(beautyConfig.getSlimFace()));
        mShortenFace = findView(R.id.shortenface);
        mShortenFace.setText(String.valueOf(beautyConfig.getShortenFace()));
        mBigEye = findView(R.id.bigeye);
        mBigEye.setText(String.valueOf(beautyConfig.getBigEye()));

        mBeautySwitch = findView(R.id.beauty_switch);
        mBeautySwitch.setOnClickListener(this);
        // The selected state means beauty is off: isFaceOn true leaves the switch unselected and
        // shows the first of the two labels.
        mBeautySwitch.setSelected(!isFaceOn);
        mBeautySwitch.setText(isFaceOn ? "关闭美颜" : "开启美颜");

        findView(R.id.beauty_default).setOnClickListener(this);
        findView(R.id.btn_close).setOnClickListener(this);

        mCheekPinkBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        mWhiteBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        mSkinBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        mRuddyBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        mSlimFaceBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        mShortenFaceBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        mBigEyeBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
    }

    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Dispatches by view id. fromUser is not checked, so programmatic setProgress calls,
            // as in beautyDefault, also land here and push the value again.
            int id = seekBar.getId();
            if (mCheekPinkBar.getId() == id) {
                mAlivcLivePusher.setBeautyCheekPink(mCheekPinkBar.getProgress());
                mCheekPink.setText(String.valueOf(progress));
                beautyConfig.setCheekPink(progress);
            } else if (mWhiteBar.getId() == id) {
                mAlivcLivePusher.setBeautyWhite(mWhiteBar.getProgress());
                mWhite.setText(String.valueOf(progress));
                beautyConfig.setWhite(progress);
            } else if (mSkinBar.getId() == id) {
                // The skin bar drives the pusher's buffing setting.
                mAlivcLivePusher.setBeautyBuffing(mSkinBar.getProgress());
                mSkin.setText(String.valueOf(progress));
                beautyConfig.setSkin(progress);
            } else if (mRuddyBar.getId() == id) {
                mAlivcLivePusher.setBeautyRuddy(mRuddyBar.getProgress());
                mRuddy.setText(String.valueOf(progress));
                beautyConfig.setRuddy(progress);
            } else if (mSlimFaceBar.getId() == id){
                mAlivcLivePusher.setBeautySlimFace(mSlimFaceBar.getProgress());
                mSlimFace.setText(String.valueOf(progress));
                beautyConfig.setSlimFace(progress);
            } else if (mShortenFaceBar.getId() == id) {
                mAlivcLivePusher.setBeautyShortenFace(mShortenFaceBar.getProgress());
                mShortenFace.setText(String.valueOf(progress));
                beautyConfig.setShortenFace(progress);
            } else if (mBigEyeBar.getId() == id){
                mAlivcLivePusher.setBeautyBigEye(mBigEyeBar.getProgress());
                mBigEye.setText(String.valueOf(progress));
                beautyConfig.setBigEye(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.beauty_switch:
                beautySwitch();
                break;
            case R.id.beauty_default:
                beautyDefault();
                break;
            case R.id.btn_close:
                // dismiss leads to onDestroyView, which reports the config to the listener.
                dismiss();
                break;
        }
    }

    private void beautyDefault() {
        // Presets are cheek pink 15, white 70, skin 40, ruddy 40, slim face 40, shorten face 50
        // and big eye 30. Each bar whose value actually changes also fires onProgressChanged, so
        // the pusher receives that value twice.
        mAlivcLivePusher.setBeautyCheekPink(15);
        mCheekPinkBar.setProgress(15);
        mCheekPink.setText(getString(R.string._15));
        beautyConfig.setCheekPink(15);

        mAlivcLivePusher.setBeautyWhite(70);
        mWhiteBar.setProgress(70);
        mWhite.setText(getString(R.string._70));
        beautyConfig.setWhite(70);

        mAlivcLivePusher.setBeautyBuffing(40);
        mSkinBar.setProgress(40);
        mSkin.setText(getString(R.string._40));
        beautyConfig.setSkin(40);

        mAlivcLivePusher.setBeautyRuddy(40);
        mRuddyBar.setProgress(40);
        mRuddy.setText(getString(R.string._40));
        beautyConfig.setRuddy(40);

        mAlivcLivePusher.setBeautySlimFace(40);
        mSlimFaceBar.setProgress(40);
        mSlimFace.setText(getString(R.string._40));
        beautyConfig.setSlimFace(40);

        mAlivcLivePusher.setBeautyShortenFace(50);
        mShortenFaceBar.setProgress(50);
        mShortenFace.setText(getString(R.string._50));
        beautyConfig.setShortenFace(50);

        mAlivcLivePusher.setBeautyBigEye(30);
        mBigEyeBar.setProgress(30);
        mBigEye.setText(getString(R.string._30));
        beautyConfig.setBigEye(30);
    }

    private void beautySwitch() {
        // Without a pusher the click does nothing, not even the label change.
        if (mAlivcLivePusher != null) {
            // The old state decides the new one. Starting with isFaceOn true, the switch is
            // unselected, so a click calls setBeautyOn(false), shows the second label and becomes
            // selected; the next click reverses this.
            boolean isSelected = mBeautySwitch.isSelected();
            mAlivcLivePusher.setBeautyOn(isSelected);
            mBeautySwitch.setText(isSelected ? "关闭美颜" : "开启美颜");
            mBeautySwitch.setSelected(!isSelected);
            if (mBeautySwitchListener != null) {
                // The listener gets the same new on state that was passed to setBeautyOn.
                mBeautySwitchListener.onBeautySwitch(isSelected);
            }
        }
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        // Width is the screen width minus dip2px of 36, and height wraps the content; if dip2px
        // gives 108 on a 1080-pixel-wide screen, the width is 972.
        return new ViewGroup.LayoutParams(
                ScreenUtil.getScreenWidth(getContext()) - ScreenUtil.dip2px(getContext(),36),ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setAlivcLive(AlivcLivePusher mAlivcLivePusher) {
        this.mAlivcLivePusher = mAlivcLivePusher;
    }

    public void setBeautySwitchListener(RecorderFragment.BeautySwitchListener beautySwitchListener) {
        this.mBeautySwitchListener = beautySwitchListener;
    }

    public void setBeautyConfigListener(RecorderFragment.BeautyConfigListener beautyConfigListener) {
        this.mBeautyConfigListener = beautyConfigListener;
    }
}
