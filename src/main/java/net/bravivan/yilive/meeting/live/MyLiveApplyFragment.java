/*
 * Shows the user's applications for home-page promotion of their lives as a paged, pull-to-refresh
 * list, where each row can cancel its application or fetch the reason it was refused. refresh()
 * sets the page counter back to 0 and calls getNextPage(). getNextPage() increments the counter
 * and asks MeetingUtil for that page, and its listener appends the page's Meeting items to the
 * shared meetings list that the anonymous EasyAdapter reads. refresh runs on onResume, on
 * lazyLoad, on pull-to-refresh and after a successful cancellation, while reaching the end of the
 * list calls getNextPage.
 */
package net.bravivan.yilive.meeting.live;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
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
import net.bravivan.yilive.meeting.MeetingUtil;
import net.bravivan.yilive.meeting.entity.Meeting;
import net.bravivan.yilive.utils.ToastUtil;

import win.smartown.library.easyAdapter.ColorDivider;
import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

/**
 * 我的直播——申请
 */
public class MyLiveApplyFragment extends BaseLazyFragment implements PageLoadView {

    /**
     * Set in findViews; gives access to the inner RecyclerView, its SwipeRefreshLayout and the
     * load-more switch.
     */
    private RefreshableRecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    /**
     * Backing list for the adapter. It is cleared when page 1 arrives and extended by each later
     * page, so rows stay in page order.
     */
    private List<Meeting> meetings;
    /**
     * Number of the most recently requested page, 0 before any request. getNextPage pre-increments
     * it, so the first request after refresh asks for page 1.
     */
    private int pageNo = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run before findViews, because findViews hands the adapter to setAdapter; with
        // the order swapped the list would get a null adapter.
        init();
        setContentView(R.layout.fragment_refreshable_recycler_view);
        findViews();
    }

    private void init() {
        meetings = new ArrayList<>();
        // The anonymous adapter reads meetings from the enclosing fragment, so getItemCount and
        // onBindViewHolder always see the current list.
        adapter = new EasyAdapter(getActivity()) {
            @Override
            public int getItemLayout(int viewType) {
                return R.layout.item_my_live_apply;
            }

            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                final Meeting meeting = meetings.get(position);
                // Banner height is half of the screen width minus 10dp; for a 1080px-wide screen
                // at density 3 this is (1080 - 30) / 2 = 525px.
                int bigImageHeight = (ScreenUtil.getScreenWidth(getContext()) - ScreenUtil.dip2px(getContext(), 10)) / 2;
                // The banner fills the row width at the computed height.
                holder.getView(R.id.meeting_banner).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bigImageHeight));
                ImageLoadUtils.loadBannerImage(getContext(), Utils.getBigImageUrl(meeting.getBackground()), holder.getImageView(R.id.meeting_banner));
                holder.getTextView(R.id.meeting_name).setText(meeting.getName());
                // The begin time is held as a numeric string and parsed with Long.valueOf, so a
                // non-numeric value throws NumberFormatException during binding.
                holder.getTextView(R.id.meeting_time).setText(DateUtils.date2String(Long.valueOf(meeting.getBeginTime()), "yyyy年MM月dd日 HH:mm"));
                // Estate 0 picks one label and the main colour; every other estate value picks the
                // other label and the meet colour.
                holder.getTextView(R.id.fragment_iv_meeting_type).setText(meeting.getEstate() == 0 ? "特卖" : "会议");
                holder.getTextView(R.id.fragment_iv_meeting_type).setTextColor(ContextCompat.getColor(getContext(), meeting.getEstate() == 0 ? R.color.common_main : R.color.common_meet));
                // A fresh listener is made on each bind and captures this row's meeting, so a
                // recycled row acts on the meeting it was last bound to; both buttons share it and
                // it dispatches on the view id.
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.meeting_apply:
                                TwoButtonDialog dialogs = TwoButtonDialog.newInstance("确定取消推荐申请吗？", "取消", "确定");
                                dialogs.setOperator(new TwoButtonDialog.Operator() {
                                    @Override
                                    public void clickPositiveButton() {
                                    }
                                    @Override
                                    public void clickNegativeButton() {
                                        // Only the negative-button callback sends the
                                        // cancellation; the positive callback does nothing here.
                                        unapply(meeting.getId());
                                    }
                                });
                                dialogs.show(getFragmentManager(), null);
                                break;
                            case R.id.meeting_refuse_reason:
                                refuse(meeting.getId());
                                break;
                        }
                    }
                };
                holder.getTextView(R.id.meeting_apply).setOnClickListener(onClickListener);
                holder.getTextView(R.id.meeting_refuse_reason).setOnClickListener(onClickListener);
                // Apply status "1" hides the refusal-reason link and shows the notice, "2" shows
                // both, and "3" hides both; other values leave the views as they were.
                switch (meeting.getApply()) {
                    case "1":
                        holder.getTextView(R.id.meeting_refuse_reason).setVisibility(View.GONE);
                        holder.getTextView(R.id.meeting_apply_notice).setVisibility(View.VISIBLE);
                        holder.getTextView(R.id.meeting_apply_notice).setText("审核中");
                        break;
                    case "2":
                        holder.getTextView(R.id.meeting_refuse_reason).setVisibility(View.VISIBLE);
                        holder.getTextView(R.id.meeting_apply_notice).setVisibility(View.VISIBLE);
                        holder.getTextView(R.id.meeting_apply_notice).setText("未通过");
                        break;
                    case "3":
                        holder.getTextView(R.id.meeting_refuse_reason).setVisibility(View.GONE);
                        holder.getTextView(R.id.meeting_apply_notice).setVisibility(View.GONE);
                        holder.getTextView(R.id.meeting_apply_notice).setText("已通过");
                        break;
                }
            }

            @Override
            public int getItemCount() {
                return meetings.size();
            }
        };
    }

    /**
     * 取消推荐申请
     *
     * @param meetingId
     */
    private void unapply(String meetingId) {
        // Posts the cancellation with a loading indicator around the request. On success the list
        // reloads from page 1; a server-side failure shows the server's message, and a transport
        // failure shows a fixed toast.
        request(RequestBuilder.post()
                .url("https://api.app.example/meeting/deleteapply")
                .addParameter("meetingId", meetingId), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
                ToastUtil.show("取消公开失败");
            }

            @Override
            public void onSuccess(Response result) {
                hideLoading();
                if (result.isSuccess()) {
                    refresh();
                } else {
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }

    /**
     * 查看拒绝原因
     *
     * @param meetingId
     */
    private void refuse(String meetingId) {
        // Fetches the application detail. On success it opens a dialog whose message is the
        // "reason" string read from the response's data object.
        request(RequestBuilder.get()
                .url("https://api.app.example/meeting/detailedapply")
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
                    TwoButtonDialog dialog = TwoButtonDialog.newInstance(result.getData().getAsJsonObject().get("reason").getAsString(), "好的", "取消");
                    dialog.show(getFragmentManager(), null);
                } else {
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the list reloads whenever the user comes back to this screen.
        refresh();
    }

    @Override
    protected void findViews() {
        recyclerView = (RefreshableRecyclerView) findView(R.id.refreshable_recycler_view);
        recyclerView.getRecyclerView().addItemDecoration(new ColorDivider(0, ScreenUtil.dip2px(getActivity(), 8)));
        recyclerView.getRecyclerView().setAdapter(adapter);
        // Pull-to-refresh restarts from page 1 rather than fetching the next page.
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
        // The order matters: reset the counter, turn load-more back on (an earlier short page may
        // have turned it off), reset the loading state, then request page 1.
        pageNo = 0;
        recyclerView.setCanLoadMore(true);
        resetLoading();
        getNextPage();
    }

    @Override
    public void getNextPage() {
        pageNo++;
        // Captures the page this call asked for, because pageNo can change before the response
        // arrives.
        final int requestedPage = pageNo;
        MeetingUtil.getMyApplyMeeting(this, pageNo, new RequestListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFail(Throwable e) {
                // Example: pages 1 to 3 are requested, then refresh sets pageNo to 1; a late
                // failure for page 3 has 3 > 1 and is ignored, so it cannot switch off load-more
                // for the new list.
                if (requestedPage > pageNo) {
                    return;
                }
                recyclerView.setCanLoadMore(false);
            }

            @Override
            public void onSuccess(Response result) {
                // A response for a page past the counter was asked for before a refresh reset it,
                // so it is out of date.
                if (requestedPage > pageNo) {
                    return;
                }
                // Stops the refresh and load-more indicators.
                recyclerView.complete();
                if (result.isSuccess()) {
                    PageData data = result.convertDataToObject(PageData.class);
                    List<Meeting> meetingList = data.convertData(Meeting.class);
                    // Page 1 replaces the list instead of extending it, and the adapter is
                    // notified right after the clear.
                    if (requestedPage == 1) {
                        meetings.clear();
                        recyclerView.getRecyclerView().getAdapter().notifyDataSetChanged();
                    }
                    meetings.addAll(meetingList);
                    adapter.notifyDataSetChanged();
                    // A page with fewer than 20 items is taken as the last one. For example, 12
                    // items turn load-more off, while exactly 20 keep it on, so the next request
                    // may return an empty page.
                    if (meetingList.size() < 20) {
                        recyclerView.setCanLoadMore(false);
                    }
                    // The empty state depends on the whole list, not on this page, so an empty
                    // later page keeps the rows already shown.
                    if (meetings.isEmpty()) {
                        loadingEmpty("您还没有申请过首页推荐直播", "申请首页推荐，让更多人看见");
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
        // Only the first page shows the full loading view; later pages show nothing here.
        if (pageNo == 1) {
            showLoading();
        }
    }

    @Override
    public void finishLoading() {
        if (pageNo == 1) {
            hideLoading();
        }
        // Stops the list indicators for every page, not only the first.
        recyclerView.complete();
    }

    @Override
    protected void lazyLoad() {
        // Performs the same reload from page 1 as onResume.
        refresh();
    }
}
