/*
 * Lists the signed-in user's live meetings that have not started yet, paged from the server, and
 * lets the user start, share, recommend, preview or delete each one. refresh resets pageNo and
 * calls getNextPage, whose responses fill the shared meetings list that the inner adapter reads
 * for its count and bindings. Starting a live first asks the server about an unfinished live: if
 * one is reported, the user can resume it or finish it, and finishing leads to a save-or-discard
 * choice through saveRecord; otherwise checkStartTime confirms early starts. Delete and recommend
 * requests reload the list from page one when they succeed.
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
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.request.PageData;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.DateUtils;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.base.PageLoadView;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.live.PreviewFragment;
import net.bravivan.yilive.live.RecorderFinishFragment;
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

public class MyLiveNotStartFragment extends BaseLazyFragment implements PageLoadView {

    /**
     * Number of the last page requested; 0 means nothing has been requested yet, so the next
     * getNextPage asks for page 1.
     */
    private int pageNo = 0;
    private RefreshableRecyclerView recyclerView;
    /**
     * Backing list for the adapter, filled in page order and cleared only when a page-1 response
     * arrives.
     */
    private List<Meeting> meetings;
    private LiveNotStartAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init must run before findViews, because findViews hands the adapter to the RecyclerView
        // and would otherwise attach a null adapter.
        init();

        setContentView(R.layout.fragment_refreshable_recycler_view);
        findViews();
    }

    private void init() {
        meetings = new ArrayList<>();
        adapter = new LiveNotStartAdapter(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
            // Reloads from page 1 each time the fragment returns to the foreground, so deletions
            // or status changes made on other screens show up.
            refresh();
    }

    @Override
    protected void findViews() {
        recyclerView = (RefreshableRecyclerView) findView(R.id.refreshable_recycler_view);
        recyclerView.getRecyclerView().addItemDecoration(new ColorDivider(0, ScreenUtil.dip2px(getActivity(), 8)));
        recyclerView.getRecyclerView().setAdapter(adapter);

        // Pull-to-refresh restarts paging from page 1, while reaching the end of the list asks for
        // the following page.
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

    /**
     * Deletes the meeting on the server; on success the whole list is reloaded from page 1 rather
     * than the row being removed locally, and a server-side refusal shows the server's message.
     */
    private void remove(String meetingId) {
        request(RequestBuilder.get().url("https://api.host.example/meeting/deletemy")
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

    /**
     * Submits a recommendation request for the meeting; success reloads the list so the row's
     * apply status, for example "1" for under review, is rebound. A network failure only hides the
     * loading view and shows no message.
     */
    private void apply(String meetingId) {
        request(RequestBuilder.post().url("https://api.host.example/meeting/addapply")
                .addParameter("meetingId", meetingId), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response result) {
                hideLoading();
                if (result.isSuccess()) {
                    ToastUtil.show("已提交申请");
                    refresh();
                } else {
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }

    /**
     * Order matters: pageNo is zeroed before getNextPage increments it, so the request is for page
     * 1, and load-more is switched back on in case an earlier run had reached the last page.
     */
    @Override
    public void refresh() {
        pageNo = 0;
        recyclerView.setCanLoadMore(true);
        resetLoading();
        getNextPage();
    }

    @Override
    public void getNextPage() {
        pageNo++;
        // Freezes the page number for this request, so the callback still knows it asked for page
        // 1 even if pageNo has moved on through further calls before the response arrives.
        final int requestedPage = pageNo;
        MeetingUtil.getMyNotStartMeeting(this, pageNo, new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFail(Throwable e) {
                recyclerView.setCanLoadMore(false);
            }

            @Override
            public void onSuccess(Response result) {
                recyclerView.complete();
                if (result.isSuccess()) {
                    PageData data = result.convertDataToObject(PageData.class);
                    List<Meeting> meetingList = data.convertData(Meeting.class);
                    // Only a page-1 response drops the old items, so a refresh replaces the list
                    // instead of appending duplicates to it.
                    if (requestedPage == 1) {
                        meetings.clear();
                        recyclerView.getRecyclerView().getAdapter().notifyDataSetChanged();
                    }
                    meetings.addAll(meetingList);
                    adapter.notifyDataSetChanged();
                    // A page shorter than 20 items is taken as the last one: 20 results keep
                    // load-more on, 7 results turn it off.
                    if (meetingList.size() < 20) {
                        recyclerView.setCanLoadMore(false);
                    }
                    // Checked after appending, so the empty view appears only when the whole list,
                    // not merely this page, holds no meetings.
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
        // Shows the blocking loading view only while the first page is the current one; later
        // pages rely on the list's own load-more indicator.
        if (pageNo == 1) {
            showLoading();
        }
    }

    @Override
    public void finishLoading() {
        if (pageNo == 1) {
            hideLoading();
        }
        // complete() runs for every page, stopping whichever refresh or load-more indicator is
        // active.
        recyclerView.complete();
    }

    /**
     * 检查正在进行的直播
     */
    private void checkHasNotFinishedLive(Meeting meeting) {
        // The check sends no meeting ID; the server answers about the user's unfinished live, if
        // any.
        request(RequestBuilder.post().url("https://api.host.example/live/check"), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
                ToastUtil.show("发生未知错误，请重试！");
            }

            @Override
            public void onSuccess(Response result) {
                hideLoading();
                if (result.isSuccess()) {
                    // The tapped meeting is started when the data is not an object, lacks
                    // meetingId or ispc, or has ispc true; only a response with meetingId and ispc
                    // false brings up the resume-or-finish dialog.
                    if (!result.getData().isJsonObject() || !result.getData()
                            .getAsJsonObject().has("meetingId") ||
                            !result.getData().getAsJsonObject().has("ispc") ||
                            result.getData().getAsJsonObject().get("ispc").getAsBoolean()) {
                        checkStartTime(meeting);
                    } else {
                        String liveId = result.getData().getAsJsonObject().get("meetingId").getAsString();
                        String liveName = result.getData().getAsJsonObject().get("meetingName").getAsString();
                        TwoButtonDialog dialog = TwoButtonDialog.newInstance("你上次的“" + result.getData()
                                .getAsJsonObject().get("meetingName").getAsString() + "”直播未结束", "恢复直播", "结束直播");
                        dialog.setOperator(new TwoButtonDialog.Operator() {
                            @Override
                            public void clickPositiveButton() {
                                // Resuming records into the unfinished live reported by the
                                // server, not the meeting whose start button was tapped.
                                VideoFragment.record(getContext(), liveName, liveId);
                            }

                            @Override
                            public void clickNegativeButton() {
                                finishLive(result.getData().getAsJsonObject().get("meetingId").getAsString());
                            }
                        });
                        dialog.show(getFragmentManager(), null);
                    }
                } else {
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }

    /**
     * 检查直播开始时间
     */
    private void checkStartTime(final Meeting meeting) {
        long timeMills = DateUtils.getNowTimeMills();
        // beginTime is a string of epoch milliseconds, and a negative difference means the start
        // still lies ahead: with beginTime 1,000,000 and now 900,000 the difference is -100,000,
        // so the user must confirm; at or after the start, recording opens at once.
        if ((timeMills - Long.valueOf(meeting.getBeginTime())) < 0) {
            TwoButtonDialog dialog = TwoButtonDialog.newInstance("还未到直播时间，确定开始直播吗?",
                    "确定", "取消");
            dialog.setOperator(new TwoButtonDialog.Operator() {
                @Override
                public void clickPositiveButton() {
                    VideoFragment.record(getContext(), meeting.getName(), meeting.getId());
                }

                @Override
                public void clickNegativeButton() {

                }
            });
            dialog.show(getFragmentManager(), null);
        } else {
            VideoFragment.record(getContext(), meeting.getName(), meeting.getId());
        }
    }


    /**
     * 结束直播
     *
     * @param liveId 直播ID
     */
    private void finishLive(final String liveId) {
        MeetingUtil.finishMeeting(this, liveId, new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFail(Throwable e) {
                ToastUtil.show("发生未知错误，请重试！");
            }

            @Override
            public void onSuccess(final Response result) {

                // On success refresh runs at once, before the user answers the save prompt.
                if (result.isSuccess()) {
                    ToastUtil.show("直播已成功结束！");
                    refresh();
                    TwoButtonDialog dialog = TwoButtonDialog.newInstance("是否保存视频？", "取消", "保存");
                    // Not cancelable, so the user has to press one of the two buttons and
                    // saveRecord always follows a successful finish.
                    dialog.setCancelable(false);
                    dialog.setOperator(new TwoButtonDialog.Operator() {
                        @Override
                        public void clickPositiveButton() {
                            // The positive button sends save=false and the negative one save=true;
                            // both pass the finish response's data on as JSON text for the result
                            // screen.
                            saveRecord(liveId, false, GsonUtil.newGson().toJson(result.getData()));
                        }

                        @Override
                        public void clickNegativeButton() {
                            saveRecord(liveId, true, GsonUtil.newGson().toJson(result.getData()));
                        }
                    });
                    dialog.show(getFragmentManager(), null);
                } else {
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }

    /**
     * 存储视频
     *
     * @param liveId 直播ID
     * @param save   true:保存 false:不保存
     * @param data   传递结束直播数据
     */
    private void saveRecord(String liveId, boolean save, final String data) {
        // save is sent as the text "true" or "false".
        request(RequestBuilder.post().url("https://api.host.example/live/save")
                .addParameter("meetingId", liveId)
                .addParameter("save", String.valueOf(save)), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response result) {
                hideLoading();

                // Reached whenever the server answers, whatever result.isSuccess() says, so the
                // finish screen opens in both cases; only a network failure skips it.
                Bundle bundle = new Bundle();
                bundle.putString("data", data);
                JumpUtil.jump(getActivity(), RecorderFinishFragment.class.getName(), "直播结束", bundle);

            }
        });
    }

    @Override
    protected void lazyLoad() {
        // The first visible load also pages from page 1; onResume can start another refresh as
        // well.
        refresh();
    }

    /**
     * Adapter over the outer meetings list; it also receives the LiveChooseDialog menu callbacks,
     * each handed the meeting the menu was opened for.
     */
    class LiveNotStartAdapter extends EasyAdapter implements LiveChooseDialog.CallBack {
        private LiveChooseDialog mCircleSelect = null;

        public LiveNotStartAdapter(Context mContext) {
            super(mContext);
            // One menu dialog is built per adapter and reused for every row's more button.
            mCircleSelect = new LiveChooseDialog(mContext, LiveChooseDialog.LIVE_NOT_START, this);
        }

        @Override
        public int getItemLayout(int viewType) {
            return R.layout.item_my_live_not_start;
        }

        @Override
        public int getItemCount() {
            return meetings.size();
        }

        @Override
        public void onBindViewHolder(EasyViewHolder holder, int position) {
            final Meeting meeting = meetings.get(position);
            // The banner is half the card width, which is screen width minus 10dp: on a 1080px
            // screen where 10dp is 30px, width is 1050 and the banner 525px high.
            int width = ScreenUtil.getScreenWidth(getContext()) - ScreenUtil.dip2px(getContext(), 10);
            int bigImageHeight = width / 2;
            holder.getView(R.id.meeting_banner).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                    .MATCH_PARENT, bigImageHeight));
            ImageLoadUtils.loadBannerImage(getContext(), Utils.getBigImageUrl(meeting.getBackground()), holder.getImageView(R.id.meeting_banner));
            holder.getTextView(R.id.meeting_name).setText(meeting.getName());
            holder.getTextView(R.id.meeting_time).setText(DateUtils.date2String(Long
                    .valueOf(meeting.getBeginTime()), "yyyy年MM月dd日 HH:mm"));
            // estate 0 picks the sale icon, label and main colour; any other value picks the
            // meeting ones.
            holder.getImageView(R.id.meeting_type).setImageResource(meeting.getEstate() == 0 ? R.mipmap.live_sale : R
                    .mipmap.live_meeting);
            holder.getTextView(R.id.meeting_screet).setText(meeting.isPrivate() ? "私密直播" : "公开直播");

            // Enabled meetings show the start button, others the not-started label; exactly one of
            // the two is visible.
            if (meeting.isEnable()) {
                holder.getTextView(R.id.meeting_unstart).setVisibility(View.GONE);
                holder.getTextView(R.id.meeting_start).setVisibility(View.VISIBLE);
            } else {
                holder.getTextView(R.id.meeting_unstart).setVisibility(View.VISIBLE);
                holder.getTextView(R.id.meeting_start).setVisibility(View.GONE);
            }

            /*
             * apply（0：未申请，1：审核中，2：审核未通过，3：审核已通过）
			 */
            if (meeting.isEnable()) {
                // For enabled meetings, apply codes "0" and "2" show the apply button and "1" and
                // "3" show the status text instead; disabled meetings get neither view.
                switch (meeting.getApply()) {
                    case "0":
                        holder.getTextView(R.id.meeting_apply).setVisibility(View.VISIBLE);
                        holder.getTextView(R.id.meeting_apply_notice).setVisibility(View.GONE);
                        break;
                    case "1":
                        holder.getTextView(R.id.meeting_apply).setVisibility(View.GONE);
                        holder.getTextView(R.id.meeting_apply_notice).setVisibility(View.VISIBLE);
                        holder.getTextView(R.id.meeting_apply_notice).setText("审核中");
                        break;
                    case "2":
                        holder.getTextView(R.id.meeting_apply).setVisibility(View.VISIBLE);
                        holder.getTextView(R.id.meeting_apply_notice).setVisibility(View.GONE);
                        holder.getTextView(R.id.meeting_apply_notice).setText("未通过");
                        break;
                    case "3":
                        holder.getTextView(R.id.meeting_apply).setVisibility(View.GONE);
                        holder.getTextView(R.id.meeting_apply_notice).setVisibility(View.VISIBLE);
                        holder.getTextView(R.id.meeting_apply_notice).setText("已通过");
                        break;
                }
            } else {
                holder.getTextView(R.id.meeting_apply).setVisibility(View.GONE);
                holder.getTextView(R.id.meeting_apply_notice).setVisibility(View.GONE);
            }

            // Runs after the status switch, so a private meeting hides both apply views whatever
            // its status is.
            if (meeting.isPrivate()) {
                holder.getTextView(R.id.meeting_apply).setVisibility(View.GONE);
                holder.getTextView(R.id.meeting_apply_notice).setVisibility(View.GONE);
            }

            // Sharing is offered only for meetings that are both enabled and public.
            if (meeting.isEnable() && !meeting.isPrivate()) {
                holder.getTextView(R.id.meeting_share).setVisibility(View.VISIBLE);
            } else {
                holder.getTextView(R.id.meeting_share).setVisibility(View.GONE);
            }

            holder.getTextView(R.id.fragment_iv_meeting_type).setText(meeting.getEstate() == 0 ? "特卖" : "会议");
            holder.getTextView(R.id.fragment_iv_meeting_type).setTextColor(ContextCompat.getColor(getContext(),
                    meeting.getEstate() == 0 ? R.color.common_main : R.color.common_meet));

            // One listener serves the four buttons and dispatches on view ID; each bind creates a
            // new one capturing this row's meeting and holder.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.meeting_start:
                            checkHasNotFinishedLive(meeting);
                            break;
                        case R.id.meeting_apply:
                            // In this dialog the request is sent from clickNegativeButton, while
                            // clickPositiveButton does nothing.
                            TwoButtonDialog dialogs = TwoButtonDialog.newInstance("申请推荐将有机会在示例平台首页展示，您确定申请推荐吗？", "取消", "确定");
                            dialogs.setOperator(new TwoButtonDialog.Operator() {
                                @Override
                                public void clickPositiveButton() {

                                }

                                @Override
                                public void clickNegativeButton() {
                                    apply(meeting.getId());
                                }
                            });
                            dialogs.show(getFragmentManager(), null);
                            break;

                        case R.id.meeting_share:
                            ReleaseSelector selector = ReleaseSelector.create()
                                    .selectMode(ReleaseSelector.MODE_LIVE)
                                    .selectMeeting(meeting);
                            selector.start(MyLiveNotStartFragment.this);
                            break;

                        case R.id.meeting_more:
                            int[] ints = new int[2];
                            // Picks the menu direction from the free space below the button: on a
                            // 1920px screen with the button at y=1500 and 190dp at 570px, 420px
                            // remain, so false is passed; at y=1000, 920px remain and true is
                            // passed.
                            v.getLocationInWindow(ints);
                            int y = ints[1];
                            if (ScreenUtil.getScreenHeight(getContext())
                                    - y > ScreenUtil.dip2px(getContext(), 190)) {
                                mCircleSelect.showDialog(holder.getTextView(R.id.meeting_more), meeting, true);
                            } else {
                                mCircleSelect.showDialog(holder.getTextView(R.id.meeting_more), meeting, false);
                            }
                            break;
                    }
                }
            };
            holder.getTextView(R.id.meeting_start).setOnClickListener(onClickListener);
            holder.getTextView(R.id.meeting_apply).setOnClickListener(onClickListener);
            holder.getTextView(R.id.meeting_more).setOnClickListener(onClickListener);
            holder.getTextView(R.id.meeting_share).setOnClickListener(onClickListener);
            // Tapping the card outside its buttons opens the preview, the same target as liveScan.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PreviewFragment.Companion.open(getContext(), meeting.getId());
                }
            });
        }

        @Override
        public void liveScan(Meeting meeting) {
            PreviewFragment.Companion.open(getContext(), meeting.getId());
        }

        @Override
        public void liveShare(Meeting meeting) {
            // The current user's real name from AppUser goes along with the meeting's circle ID,
            // ID, name and estate.
            ShareDialog.shareLive(getFragmentManager(), AppUser.getUser().getRealName(), meeting.getCircleId(),
                    meeting.getId(), meeting.getName(),
                    meeting.getEstate());
        }

        @Override
        public void liveUpdate(Meeting meeting) {
            switch (meeting.getEstate()) {
                case 0:
                    break;
                case 1:
                    break;
            }
        }

        @Override
        public void liveRemove(final Meeting meeting) {
            // As with apply, the delete request is sent from clickNegativeButton and
            // clickPositiveButton does nothing.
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
