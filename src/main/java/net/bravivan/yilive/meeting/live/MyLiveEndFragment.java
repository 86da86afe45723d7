/*
 * Lists the user's ended lives as a paged, pull-to-refresh list, with per-row actions to replay,
 * to share into a release, or to open a more menu whose share and delete choices come back through
 * LiveChooseDialog.CallBack. Paging works through pageNo: refresh() sets it back to 0 and calls
 * getNextPage(), which increments it and appends each returned page to meetings, the list
 * LiveEndAdapter reads. The adapter is created in init() before findViews() attaches it, and a
 * confirmed delete ends in refresh so the list reloads from page 1.
 */
package net.bravivan.yilive.meeting.live;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.base.BaseLazyFragment;
import net.bravivan.library.request.PageData;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.DateUtils;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.base.PageLoadView;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.live.VideoFragment;
import net.bravivan.yilive.local.release.ReleaseSelector;
import net.bravivan.yilive.meeting.MeetingUtil;
import net.bravivan.yilive.meeting.adapter.LiveChooseDialog;
import net.bravivan.yilive.meeting.entity.Meeting;
import net.bravivan.yilive.share.ShareDialog;
import net.bravivan.yilive.utils.ToastUtil;

import win.smartown.library.easyAdapter.ColorDivider;
import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

/**
 * 我的直播——已结束
 */
public class MyLiveEndFragment extends BaseLazyFragment implements PageLoadView {

    /**
     * Set in findViews; gives access to the inner RecyclerView, its SwipeRefreshLayout and the
     * load-more switch.
     */
    private RefreshableRecyclerView recyclerView;
    private LiveEndAdapter adapter;
    /**
     * Backing list for LiveEndAdapter. It is cleared when page 1 arrives and extended by each
     * later page.
     */
    private List<Meeting> meetings;

    /**
     * Number of the most recently requested page, 0 before any request; the first request after
     * refresh is page 1.
     */
    private int pageNo = 0;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter must exist before findViews passes it to setAdapter.
        init();
        setContentView(R.layout.fragment_refreshable_recycler_view);
        findViews();
    }

    private void init() {
        meetings = new ArrayList<>();
        adapter = new LiveEndAdapter(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the list reloads whenever the user returns here.
        refresh();
    }

    @Override
    protected void findViews() {
        recyclerView = (RefreshableRecyclerView) findView(R.id.refreshable_recycler_view);
        recyclerView.getRecyclerView().addItemDecoration(new ColorDivider(0, ScreenUtil.dip2px(getActivity(), 8)));
        recyclerView.getRecyclerView().setAdapter(adapter);
        recyclerView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        recyclerView.setOnLoadMoreListener(new RefreshableRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getNextPage();
            }
        });
    }

    @Override
    public void refresh() {
        pageNo = 0;
        // Load-more is turned back on because an earlier short page or failure may have turned it
        // off.
        recyclerView.setCanLoadMore(true);
        resetLoading();
        getNextPage();
    }

    @Override
    public void getNextPage() {
        pageNo++;
        // Captures the requested page so a response can be compared with pageNo after a refresh
        // has changed it.
        final int requestPage = pageNo;
        MeetingUtil.getMyEndMeeting(this, requestPage, new RequestListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFail(Throwable e) {
                // Example: page 2 is in flight when refresh sets pageNo to 1; the failure for page
                // 2 has 2 > 1 and is ignored.
                if (requestPage > pageNo) {
                    return;
                }
                recyclerView.setCanLoadMore(false);
            }

            @Override
            public void onSuccess(Response result) {
                // Runs before the staleness check, so the indicators stop even when the response
                // is then dropped.
                recyclerView.complete();
                // A page past the counter was asked for before a refresh reset it.
                if (requestPage > pageNo) {
                    return;
                }
                if (result.isSuccess()) {
                    PageData data = result.convertDataToObject(PageData.class);
                    List<Meeting> meetingList = data.convertData(Meeting.class);
                    // Page 1 replaces the list instead of extending it.
                    if (requestPage == 1) {
                        meetings.clear();
                        recyclerView.getRecyclerView().getAdapter().notifyDataSetChanged();
                    }
                    meetings.addAll(meetingList);
                    adapter.notifyDataSetChanged();
                    // Fewer than 20 items marks the last page; with exactly 20, load-more stays on
                    // and the next page may come back empty.
                    if (meetingList.size() < 20) {
                        recyclerView.setCanLoadMore(false);
                    }
                    // The empty state depends on the whole list, so it appears only when nothing
                    // at all has been loaded.
                    if (meetings.isEmpty()) {
                        loadingEmpty("您还没有发起过直播", "点击右上角发起一场直播吧~");
                    }
                } else {
                    ToastUtil.show(result.getMessage());
                    recyclerView.setCanLoadMore(false);
                }
            }
        });
    }

    @Override
    public void startLoading() {
        // Only the first page shows the full loading view.
        if (pageNo == 1) {
            showLoading();
        }
    }

    @Override
    public void finishLoading() {
        if (pageNo == 1) {
            hideLoading();
        }
        recyclerView.complete();
    }

    /**
     * 删除直播会议
     *
     * @param meetingId
     */
    private void remove(String meetingId) {
        // Sends the delete request with a loading indicator around it. On success it shows a toast
        // and reloads from page 1; a server-side failure shows the server's message.
        request(RequestBuilder.get()
                .url("https://api.app.example/meeting/deletemy")
                .addParameter("meetingId", meetingId), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
                ToastUtil.show("删除失败");
            }

            @Override
            public void onSuccess(Response result) {
                hideLoading();
                if (result.isSuccess()) {
                    ToastUtil.show("删除成功");
                    refresh();
                } else {
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }

    @Override
    protected void lazyLoad() {
        // Performs the same reload from page 1 as onResume.
        refresh();
    }

    /**
     * An inner class, so it reads the fragment's meetings and calls remove and getFragmentManager
     * on it; it is also the callback target of its own LiveChooseDialog.
     */
    class LiveEndAdapter extends EasyAdapter implements LiveChooseDialog.CallBack{
        private LiveChooseDialog mCircleSelect = null;
        public LiveEndAdapter(Context mContext) {
            super(mContext);
            // A single dialog in LIVE_END mode serves every row, and each showDialog call passes
            // in the row's meeting.
            mCircleSelect=new LiveChooseDialog(mContext,LiveChooseDialog.LIVE_END,this);
        }
        @Override
        public int getItemLayout(int viewType) {
            return R.layout.item_my_live_end;
        }

        @Override
        public void onBindViewHolder(final EasyViewHolder holder, int position) {
            final Meeting meeting = meetings.get(position);
            // Same height formula as the banner elsewhere, (screen width - 10dp) / 2, but here it
            // is applied to the banner's container layout.
            int bigImageHeight = (ScreenUtil.getScreenWidth(getContext()) - ScreenUtil.dip2px(getContext(), 10)) / 2;
            holder.getView(R.id.meeting_banner_layout).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bigImageHeight));
            ImageLoadUtils.loadBannerImage(getContext(), Utils.getBigImageUrl(meeting.getBackground()), holder.getImageView(R.id.meeting_banner));
            holder.getTextView(R.id.meeting_name).setText(meeting.getName());
            holder.getTextView(R.id.meeting_time).setText(DateUtils.date2String(Long.valueOf(meeting.getBeginTime()), "yyyy年MM月dd日 HH:mm"));
            // Estate 0 picks the sale icon, label and main colour; any other value picks the
            // meeting ones.
            holder.getImageView(R.id.meeting_type).setImageResource(meeting.getEstate() == 0 ? R.mipmap.live_sale : R.mipmap.live_meeting);
            holder.getTextView(R.id.fragment_iv_meeting_type).setText(meeting.getEstate() == 0 ? "特卖" : "会议");
            holder.getTextView(R.id.fragment_iv_meeting_type).setTextColor(ContextCompat.getColor(getContext(), meeting.getEstate() == 0 ? R.color.common_main : R.color.common_meet));
            holder.getTextView(R.id.meeting_screet).setText(meeting.isPrivate() ? "私密直播" : "公开直播");
            // The share button is shown only for meetings that are enabled and not private.
            if (meeting.isEnable() && !meeting.isPrivate()) {
                holder.getTextView(R.id.meeting_share).setVisibility(View.VISIBLE);
            } else {
                holder.getTextView(R.id.meeting_share).setVisibility(View.GONE);
            }
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.meeting_more:
                            int [] location=new int[2];
                            v.getLocationInWindow(location);
                            // The boolean passed to showDialog is true only when more than 180dp
                            // of screen lies below the button's top. At density 3 that is 540px:
                            // on a 1920px screen a button at y=1500 leaves 420px, so false is
                            // passed.
                            if (ScreenUtil.getScreenHeight(getContext()) - location[1]>ScreenUtil.dip2px(getContext(), 180)){
                                mCircleSelect.showDialog(holder.getTextView(R.id.meeting_more), meeting, true);
                            }else {
                                mCircleSelect.showDialog(holder.getTextView(R.id.meeting_more), meeting, false);
                            }
                            break;
                        case R.id.meeting_start:
                            switch (meeting.getEstate()) {
                                default:
                                    break;
                            }
                            break;
                        case R.id.meeting_share:
                            // Opens the release selector in live mode with this meeting, started
                            // from the fragment so results return to it.
                            ReleaseSelector selector = ReleaseSelector.create()
                                    .selectMode(ReleaseSelector.MODE_LIVE)
                                    .selectMeeting(meeting);
                            selector.start(MyLiveEndFragment.this);
                            break;
                        case R.id.meeting_review:
                            // Starts replay using the meeting's name and id.
                            VideoFragment.replay(getContext(), meeting.getName(), meeting.getId());
                            break;
                    }
                }
            };
            holder.getView(R.id.meeting_start).setOnClickListener(onClickListener);
            holder.getView(R.id.meeting_review).setOnClickListener(onClickListener);
            // The review button is shown only when the meeting can be replayed, and the start
            // button only when it is enabled.
            holder.getView(R.id.meeting_review).setVisibility(meeting.isRepalyable() ? View.VISIBLE : View.GONE);
            holder.getView(R.id.meeting_start).setVisibility(meeting.isEnable() ? View.VISIBLE : View.GONE);
            holder.getTextView(R.id.meeting_more).setOnClickListener(onClickListener);
            holder.getTextView(R.id.meeting_share).setOnClickListener(onClickListener);
        }

        @Override
        public int getItemCount() {
            return meetings.size();
        }

        @Override
        public void liveScan(Meeting meeting) {

        }

        @Override
        public void liveShare(Meeting meeting) {
            // Passes the company name, circle id, meeting id, name and estate on to the share
            // dialog.
            ShareDialog.shareLive(getFragmentManager(), meeting.getCompanyName(), meeting.getCircleId(),
                    meeting.getId(), meeting.getName(), meeting.getEstate());
        }

        @Override
        public void liveUpdate(Meeting meeting) {

        }

        @Override
        public void liveRemove(final Meeting meeting) {
            // Asks for confirmation before deleting; only the negative-button callback calls
            // remove.
            TwoButtonDialog dialog = TwoButtonDialog.newInstance("是否删除直播？", "取消", "确定");
            dialog.setOperator(new TwoButtonDialog.Operator() {
                @Override
                public void clickPositiveButton() {

                }
                @Override
                public void clickNegativeButton() {
                    remove(meeting.getId());
                }
            });
            dialog.show(getFragmentManager(), null);
        }
    }
}
