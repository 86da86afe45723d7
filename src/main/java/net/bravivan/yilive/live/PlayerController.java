package net.bravivan.yilive.live;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import net.bravivan.yilive.R;

public class PlayerController implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private ImageView switchButton;
    private SeekBar seekBar;
    private TextView positionTextView;

    private Callback callback;

    public PlayerController(View rootView, Callback callback) {
        this.callback = callback;
        switchButton = rootView.findViewById(R.id.player_controller_switch);
        seekBar = rootView.findViewById(R.id.player_controller_progress);
        positionTextView = rootView.findViewById(R.id.player_controller_position);

        switchButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);

        setEnable(false);
    }

    public void setEnable(boolean enable) {
        switchButton.setEnabled(enable);
        seekBar.setEnabled(enable);
    }

    /**
     * Set by onPlayOver and cleared by the next button press, which then calls rePlayList.
     */
    private boolean isPlayOver = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.player_controller_switch:
                // The icon changes here only for pause and resume; after rePlayList it keeps the
                // play icon until onPlayStart sets the pause icon.
                if (isPlayOver) {
                    isPlayOver = false;
                    callback.rePlayList();
                } else if (callback.isPlaying()) {
                    callback.pause();
                    switchButton.setImageResource(R.mipmap.live_play);
                } else {
                    callback.resume();
                    switchButton.setImageResource(R.mipmap.live_pause);
                }
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        callback.seekTo(seekBar.getProgress());
    }

    public void onPlayStart() {
        switchButton.setImageResource(R.mipmap.live_pause);
        setEnable(true);
    }

    public void onPlayPause() {
        switchButton.setImageResource(R.mipmap.live_play);
    }

    public void onPlayOver() {
        isPlayOver = true;
        // A max of 0 empties the bar until the next updateProgress sets a new max.
        seekBar.setMax(0);
        seekBar.setProgress(0);
        switchButton.setImageResource(R.mipmap.live_play);
    }

    /**
     * The text treats both values as seconds; for example, position 75 and duration 200 show
     * 01:15/03:20.
     */
    public void updateProgress(int position, int duration) {
        seekBar.setMax(duration);
        seekBar.setProgress(position);
        positionTextView.setText(formatSeconds(position) + "/" + formatSeconds(duration));
    }

    // formats a value in seconds as mm:ss
    private String formatSeconds(int seconds) {
        // Minutes are not capped at 59, so 3725 seconds shows as 62:05.
        int minute = seconds / 60;
        int second = seconds % 60;

        return String.format("%02d:%02d", minute, second);
    }

    public interface Callback {

        public boolean isPlaying();

        public void pause();

        public void resume();

        public void seekTo(int position);

        public void rePlayList();
    }

}
