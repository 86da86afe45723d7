/*
 * Lists the files attached to a live. newInstance serializes the Live to JSON under the "data"
 * argument. onCreate sets up a vertical RecyclerView and calls showInfo, which parses the Live
 * back and attaches a LiveMeetInfoAdapter over its file list.
 */
package net.bravivan.yilive.live.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import net.bravivan.library.base.BaseFragment;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.live.entity.Live;
import net.bravivan.yilive.meeting.adapter.LiveMeetInfoAdapter;

public class MeetingFileFragment extends BaseFragment {

    public static MeetingFileFragment newInstance(Live live) {
        Bundle args = new Bundle();
        args.putString("data", GsonUtil.newGson().toJson(live));
        MeetingFileFragment fragment = new MeetingFileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private RecyclerView recyclerView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_recycler_view);
        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        // Turning off nested scrolling lets an enclosing scrolling parent handle the scroll
        // gestures.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        showInfo();
    }

    private void showInfo() {
        Bundle bundle = getArguments();
        // Without the "data" argument no adapter is attached, so the list stays empty.
        if (bundle == null || !bundle.containsKey("data"))
            return;
        String data = bundle.getString("data");
        Live live = GsonUtil.newGson().fromJson(data, Live.class);
        recyclerView.setAdapter(new LiveMeetInfoAdapter(getActivity(),live.getFileList()));
    }

}
