/*
 * Wraps the normal-size video overlay, shows the member count, and asks the VideoListener to enter
 * fullscreen when its switch is tapped. show() and hide() toggle the visibility of the root view.
 */
package net.bravivan.yilive.view;

import android.view.View;
import android.widget.TextView;

import net.bravivan.yilive.R;

public class VideoNormalView implements View.OnClickListener {

    private View rootView;

    private TextView memberCountTextView;
    private VideoListener listener;

    public VideoNormalView(View view) {
        rootView = view;
        memberCountTextView = (TextView) view.findViewById(R.id.normal_member_count);
        view.findViewById(R.id.normal_switch).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.normal_switch:
                if (listener != null) {
                    // The switch in the normal overlay asks to enter fullscreen, which mirrors the
                    // false sent by the fullscreen overlay.
                    listener.onSetFullscreen(true);
                }
                break;
        }
    }

    public void setMemberCount(int count) {
        // Joining the count to a string makes setText display the number itself, not look it up as
        // a resource id.
        memberCountTextView.setText("" + count);
    }

    public void setListener(VideoListener listener) {
        this.listener = listener;
    }

    public void show() {
        rootView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        rootView.setVisibility(View.GONE);
    }
}
