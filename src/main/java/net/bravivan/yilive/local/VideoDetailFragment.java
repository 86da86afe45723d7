/*
 * Inflates fragment_video_detail as its content in onCreate and adds nothing to what
 * BaseNotifyFragment provides.
 */
package net.bravivan.yilive.local;

import android.os.Bundle;
import android.support.annotation.Nullable;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.yilive.R;

public class VideoDetailFragment extends BaseNotifyFragment {


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_video_detail);
    }
}
