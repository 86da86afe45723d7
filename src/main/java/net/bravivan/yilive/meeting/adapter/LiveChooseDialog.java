/*
 * Shows a popup of meeting actions (scan, share, edit, remove) anchored to a view and passes each
 * tap to a CallBack with the meeting it was shown for. The constructor inflates the layout once
 * and wires the rows. Each showDialog call stores the meeting and sets which rows are visible from
 * the type given at construction and the meeting's flags. It then drops the popup down from the
 * anchor. Row visibility and the vertical offset live in fields, so whatever one call sets carries
 * into the next unless that call overwrites it.
 */
package net.bravivan.yilive.meeting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.meeting.entity.Meeting;
import net.bravivan.yilive.utils.BasePopupWindow;

/**
 * 展示直播间的弹框
 *
 */
public class LiveChooseDialog extends BasePopupWindow implements View.OnClickListener {


    private RelativeLayout mLayoutScan;//扫码进入直播
    private RelativeLayout mLayoutShare;//分享
    private RelativeLayout mLayoutEdit;//编辑
    private RelativeLayout mLayoutDel;//删除
    private ImageView iconTop;//上三角标
    private ImageView iconBottom;//下三角标
    private Context mContext;
    private Meeting meeting;

    private CallBack callBack;

    /**
     * Vertical offset passed to showAsDropDown by the isTop overload; a negative value lifts the
     * popup above the anchor by about its own height.
     */
    private int lastY = 0;

    /**
     * Values for the type given to the constructor; the showDialog overloads only branch on
     * LIVE_NOT_START and LIVE_END, so for LIVE_APPLY no row visibility or offset is changed and
     * lastY keeps its previous value.
     */
    public static final int LIVE_NOT_START = 0;
    public static final int LIVE_END = 1;
    public static final int LIVE_APPLY = 2;
    private int liveType = 0;


    public interface CallBack {
        void liveScan(Meeting meeting);

        void liveShare(Meeting meeting);

        void liveUpdate(Meeting meeting);

        void liveRemove(Meeting meeting);
    }


    public LiveChooseDialog(Context context, int type, CallBack callBack) {
        super(context);
        this.callBack = callBack;
        mContext = context;
        liveType = type;
        init();
    }


    private void init() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.live_popu, null);
        setContentView(view);
        mLayoutScan = (RelativeLayout) view.findViewById(R.id.meeting_scan);
        mLayoutShare = (RelativeLayout) view.findViewById(R.id.meeting_share);
        mLayoutEdit = (RelativeLayout) view.findViewById(R.id.meeting_update);
        mLayoutDel = (RelativeLayout) view.findViewById(R.id.meeting_remove);
        iconTop = (ImageView) view.findViewById(R.id.icon_top);
        iconBottom = (ImageView) view.findViewById(R.id.icon_bottom);

        mLayoutScan.setOnClickListener(this);
        mLayoutShare.setOnClickListener(this);
        mLayoutEdit.setOnClickListener(this);
        mLayoutDel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The popup closes on any tap, including ids not handled by the switch; the meeting passed
        // on is the one stored by the latest showDialog call.
        dismiss();
        switch (v.getId()) {
            case R.id.meeting_scan:
                callBack.liveScan(meeting);
                break;
            case R.id.meeting_share:
                callBack.liveShare(meeting);
                break;
            case R.id.meeting_update:
                callBack.liveUpdate(meeting);
                break;
            case R.id.meeting_remove:
                callBack.liveRemove(meeting);
                break;
            default:
                break;
        }
    }

    /**
     * Overload with offsets chosen by the caller: for a not-started meeting, scan and share show
     * only when it is enabled; edit, remove and both triangles keep whatever visibility they
     * already had.
     */
    public void showDialog(View anchor, Meeting meeting, int xOffset, int yOffset) {
        this.meeting = meeting;
        if (liveType == LIVE_NOT_START) {
            if (meeting.isEnable()) {
                mLayoutScan.setVisibility(View.VISIBLE);
                mLayoutShare.setVisibility(View.VISIBLE);
            } else {
                mLayoutScan.setVisibility(View.GONE);
                mLayoutShare.setVisibility(View.GONE);
            }
        }
        showAsDropDown(anchor, xOffset, yOffset);
    }


    /**
     * Overload that places the popup either below the anchor (isTop) or above it. For the above
     * case the offset is minus the popup's expected height, which depends on how many rows show:
     * dip2px 200 for a not-started enabled meeting, 120 for a not-started disabled one or an ended
     * enabled one, and 80 for an ended disabled one.
     */
    public void showDialog(View anchor, Meeting meeting, boolean isTop) {
        this.meeting = meeting;
        if (liveType == LIVE_NOT_START) {
            if (meeting.isEnable()) {
                mLayoutShare.setVisibility(View.VISIBLE);
                mLayoutEdit.setVisibility(View.VISIBLE);
                if (isTop) {
                    lastY = 0;
                } else {
                    lastY = -ScreenUtil.dip2px(mContext, 200);
                }
            } else {
                mLayoutShare.setVisibility(View.GONE);
                mLayoutEdit.setVisibility(View.GONE);
                if (isTop) {
                    lastY = 0;
                } else {
                    lastY = -ScreenUtil.dip2px(mContext, 120);
                }
            }
        } else if (liveType == LIVE_END) {
            mLayoutEdit.setVisibility(View.GONE);
            mLayoutScan.setVisibility(View.GONE);
            if (meeting.isEnable()) {
                mLayoutShare.setVisibility(View.VISIBLE);
                if (isTop) {
                    lastY = 0;
                } else {
                    lastY = -ScreenUtil.dip2px(mContext, 120);
                }
            } else {
                mLayoutShare.setVisibility(View.GONE);
                if (isTop) {
                    lastY = 0;
                } else {
                    lastY = -ScreenUtil.dip2px(mContext, 80);
                }
            }
        }

        // Only the triangle on the side facing the anchor is shown: the top one when dropping
        // down, the bottom one when lifted above.
        if (isTop) {
            iconBottom.setVisibility(View.GONE);
            iconTop.setVisibility(View.VISIBLE);
        } else {
            iconBottom.setVisibility(View.VISIBLE);
            iconTop.setVisibility(View.GONE);
        }
        //隐藏分享
        if (meeting.isPrivate()) {
            if (lastY < 0 && mLayoutShare.getVisibility() == View.VISIBLE) {
                lastY = lastY + ScreenUtil.dip2px(mContext, 40);
            }
            mLayoutShare.setVisibility(View.GONE);
        }
        showAsDropDown(anchor, 0, lastY);
    }
}
