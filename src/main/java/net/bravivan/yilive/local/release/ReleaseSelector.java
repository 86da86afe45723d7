/*
 * Publishes content in one of five modes through a single shared instance. create() lazily builds
 * the instance. selectMode, selectMeeting and selectCommodity store state on it and return it for
 * chaining. start(fragment) then switches on the stored mode. Commodity and live modes jump to
 * their release screens with a JSON bundle, text mode jumps with no extras, and image and video
 * modes open MultiImageSelector with request code 256. The instance is static and its fields are
 * never reset, so a meeting or commodity set earlier stays attached to later calls until it is
 * overwritten.
 */
package net.bravivan.yilive.local.release;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.yilive.goods.entity.Commodity;
import net.bravivan.yilive.local.selector.MultiImageSelector;
import net.bravivan.yilive.meeting.entity.Meeting;

/**
 * 根据选择的模式来发布(Text,Commodity,Live,Video,Image)
 */
public class ReleaseSelector {

    public static final int MODE_TEXT = 0;

    public static final int MODE_COMMODITY = 1;

    public static final int MODE_LIVE = 2;

    public static final int MODE_VIDEO = 3;

    public static final int MODE_IMAGE = 4;

    public static final String EXTRA_COMMODITY = "COMMODITY";

    public static final String EXTRA_MEET = "MEET";

    /**
     * Single shared instance created by create(); every chained setter returns it, so all callers
     * share the same mode, meeting and commodity.
     */
    private static ReleaseSelector sSelector;

    private Meeting meeting;

    private Commodity commodity;

    /**
     * -1 matches no case in start, so start does nothing until selectMode has stored one of the
     * MODE_ constants.
     */
    private int mMode = -1;

    private ReleaseSelector() {

    }

    @Deprecated
    private ReleaseSelector(Context context) {

    }

    @Deprecated
    public static ReleaseSelector create(Context context) {
        if (sSelector == null) {
            sSelector = new ReleaseSelector();
        }
        return sSelector;
    }

    public static ReleaseSelector create() {
        if (sSelector == null) {
            sSelector = new ReleaseSelector();
        }
        return sSelector;
    }

    /**
     * Returns the static instance rather than this; they are the same object because the
     * constructors are private and only create() builds one.
     */
    public ReleaseSelector selectMode(int mode) {
        mMode = mode;
        return sSelector;
    }

    public ReleaseSelector selectMeeting(Meeting mMeeting) {
        this.meeting = mMeeting;
        return sSelector;
    }

    public ReleaseSelector selectCommodity(Commodity commodity) {
        this.commodity = commodity;
        return sSelector;
    }

    public void start(Fragment fragment) {
        // An unknown mode falls through the switch with no effect and no error.
        switch (mMode) {
            case MODE_COMMODITY:
                JumpUtil.jump(fragment.getContext(), ReleaseCommodityFragment.class.getName(), "发布周边事", createCommodityBundle());
                break;
            case MODE_IMAGE:
                // Image mode allows up to 10 images with no preselection, names
                // ReleaseImageFragment as the class to open, and delivers the result to the
                // fragment under request code 256.
                MultiImageSelector.create()
                        .imageSelect()
                        .count(10)
                        .orign(null)
                        .typeRelease(MultiImageSelector.RELEASE)
                        .selectClass(ReleaseImageFragment.class.getName())
                        .setTitle("发布周边事")
                        .start(fragment, 256);
                break;
            case MODE_LIVE:
                JumpUtil.jump(fragment.getContext(), ReleaseLiveFragment.class.getName(), "发布周边事", createLiveBundle());
                break;
            case MODE_TEXT:
                JumpUtil.jump(fragment.getContext(), ReleaseTextFragment.class.getName(), "发布周边事");
                break;
            case MODE_VIDEO:
                // Video mode uses the same request code 256, which
                // ReleaseVideoFragment.onActivityResult checks for when a video is picked again.
                MultiImageSelector.create()
                        .vedioSelect()
                        .typeRelease(MultiImageSelector.RELEASE)
                        .setDuration(300)
                        .setRadio(-1024)
                        .selectClass(ReleaseVideoFragment.class.getName())
                        .setTitle("发布周边事")
                        .start(fragment, 256);
                break;
        }
    }

    /**
     * With no meeting, EXTRA_MEET is still put as an empty string, so the key is always present;
     * otherwise it holds the meeting serialized to JSON by Gson.
     */
    private Bundle createLiveBundle() {
        Bundle b = new Bundle();
        if (meeting == null) {
            b.putString(EXTRA_MEET, "");
        } else {
            b.putString(EXTRA_MEET, GsonUtil.newGson().toJson(meeting));
        }
        return b;
    }

    /**
     * Same rule as createLiveBundle: EXTRA_COMMODITY is an empty string when no commodity was
     * selected, otherwise the commodity as Gson JSON.
     */
    private Bundle createCommodityBundle() {
        Bundle b = new Bundle();
        if (commodity == null) {
            b.putString(EXTRA_COMMODITY, "");
        } else {
            b.putString(EXTRA_COMMODITY, GsonUtil.newGson().toJson(commodity));
        }
        return b;
    }
}
