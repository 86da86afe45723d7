/*
 * Lists the lives the user has booked, with a date header row before each group of lives. Each
 * page of 10 lives from getNextPage is turned into a flat list of MultipleData rows: type 1 holds
 * a date string and type 2 holds a SubscribeLive. The adapter picks a layout and a binding from
 * that type. dates remembers which headers are already in the list, so a date that spans two pages
 * gets one header. onViewCreated starts the first load, and a successful unsubscribe reloads from
 * page 1.
 */
package net.bravivan.yilive.meeting.subscribe;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.PageData;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.base.PageLoadView;
import net.bravivan.yilive.live.VideoFragment;
import net.bravivan.yilive.utils.ToastUtil;

import win.smartown.library.easyAdapter.ColorDivider;
import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

/**
 * 我预约的直播
 */
public class MySubscribeFragment extends BaseNotifyFragment implements PageLoadView {
    /**
     * 0 after a refresh. It is raised before each request and lowered again when a request fails.
     */
    private int pageNo;
    /**
     * Header dates already added across every loaded page. It is cleared together with data so
     * that headers are rebuilt on refresh.
     */
    private List<String> dates;
    /**
     * Flat rows in display order, with headers mixed in. Positions in the adapter are positions in
     * this list.
     */
    private List<MultipleData> data;
    private RefreshableRecyclerView recyclerView;
    private RecyclerView.Adapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must come before findViews, which attaches the adapter built in init.
        init();
        setContentView(R.layout.fragment_refreshable_recycler_view);
        findViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load runs here, after onCreate has found the recycler view and attached the
        // adapter.
        refresh();
    }

    private void init() {
        dates = new ArrayList<>();
        data = new ArrayList<>();
        adapter = new EasyAdapter(getActivity()) {
            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                // The row type tells the binding whether getData holds a date String (1) or a
                // SubscribeLive (2).
                MultipleData multipleData = data.get(position);
                switch (multipleData.getType()) {
                    case 1: {
                        String date = (String) multipleData.getData();
                        holder.getTextView(R.id.subscribe_date).setText(date);
                    }
                    break;
                    case 2: {
                        final SubscribeLive live = (SubscribeLive) multipleData.getData();
                        // Half of the screen width minus 10dp. Example: a 1080px screen with 10dp
                        // = 30px gives (1080 - 30) / 2 = 525px.
                        int width = (ScreenUtil.getScreenWidth(getContext()) - ScreenUtil.dip2px(getContext(), 10)) / 2;
                        // The banner spans the row and its height is the value above.
                        holder.getView(R.id.meeting_banner).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, width));
                        ImageLoadUtils.loadBannerImage(getActivity(), Utils.getBigImageUrl(live.getBackground()), holder.getImageView(R.id.meeting_banner));
                        holder.getTextView(R.id.meeting_name).setText(live.getName());
                        // Lives whose type is not 1 get the private icon right of the name. Public
                        // ones clear it, because a recycled holder may still show the icon.
                        if (live.getType() != 1) {
                            Drawable drawable = getResources().getDrawable(R.mipmap.live_type_private);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            holder.getTextView(R.id.meeting_name).setCompoundDrawables(null, null, drawable, null);
                            holder.getTextView(R.id.meeting_name).setCompoundDrawablePadding(ScreenUtil.dip2px(getContext(), 8));
                        } else {
                            holder.getTextView(R.id.meeting_name).setCompoundDrawables(null, null, null, null);
                        }
                        holder.getTextView(R.id.meeting_company_name).setText(live.getCompanyName());
                        holder.getTextView(R.id.meeting_time).setText(live.getFormatBeginTime());
                        // An estate of 0 shows the sale icon, and any other value shows the
                        // meeting icon.
                        holder.getImageView(R.id.meeting_type).setImageResource(live.getEstate() == 0 ? R.mipmap.live_sale : R.mipmap.live_meeting);
                        // Status 0 shows only the unsubscribe button, status 1 shows only the
                        // start button, which plays the live, and any other status hides both.
                        // Every branch sets both visibilities because holders are reused.
                        switch (live.getStatus()) {
                            case 0:
                                holder.getImageView(R.id.meeting_state).setImageResource(R.mipmap.live_not_start);
                                holder.getView(R.id.meeting_un_subscribe).setVisibility(View.VISIBLE);
                                holder.getView(R.id.meeting_start).setVisibility(View.GONE);
                                holder.getView(R.id.meeting_un_subscribe).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        unSubscribe(live.getId());
                                    }
                                });
                                break;
                            case 1:
                                holder.getImageView(R.id.meeting_state).setImageResource(R.mipmap.live_ing);
                                holder.getView(R.id.meeting_un_subscribe).setVisibility(View.GONE);
                                holder.getView(R.id.meeting_start).setVisibility(View.VISIBLE);
                                holder.getView(R.id.meeting_start).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        VideoFragment.play(getContext(), live.getName(), live.getId());
                                    }
                                });
                                break;
                            default:
                                holder.getImageView(R.id.meeting_state).setImageResource(R.mipmap.live_end);
                                holder.getView(R.id.meeting_un_subscribe).setVisibility(View.GONE);
                                holder.getView(R.id.meeting_start).setVisibility(View.GONE);
                                break;
                        }
                    }
                    break;
                }
            }

            @Override
            public int getItemCount() {
                return data.size();
            }

            @Override
            public int getItemViewType(int position) {
                return data.get(position).getType();
            }

            @Override
            public int getItemLayout(int viewType) {
                // Type 1 rows use the date header layout, and every other type uses the
                // booked-live item layout.
                if (viewType == 1)
                    return R.layout.item_meeting_subscribe_date;
                return R.layout.item_meeting_subscribe_mine;
            }
        };
    }

    @Override
    protected void findViews() {
        recyclerView = (RefreshableRecyclerView) findView(R.id.refreshable_recycler_view);
        // Adds a 1-pixel grey divider between rows.
        recyclerView.getRecyclerView().addItemDecoration(new ColorDivider(Color.parseColor("#cccccc"), 1));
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
        // dates must be cleared along with data; otherwise the reloaded lives would come back
        // without their date headers.
        dates.clear();
        data.clear();
        pageNo = 0;
        adapter.notifyDataSetChanged();
        recyclerView.setCanLoadMore(true);
        resetLoading();
        getNextPage();
    }

    @Override
    public void getNextPage() {
        pageNo++;
        request(RequestBuilder.get()
                .url("https://api.live-service.example/liveBooking/findmylivebooking")
                .addParameter("pageNo", pageNo + "")
                .addParameter("pageSize", "10"), new RequestListener() {
            @Override
            public void onStart() {
                startLoading();
            }

            @Override
            public void onFail(Throwable e) {
                finishLoading();
                // Undoes the increment, so the next load-more asks for the same page again.
                // Example: page 3 fails, pageNo returns to 2, and the retry sends 3.
                pageNo--;
            }

            @Override
            public void onSuccess(Response response) {
                finishLoading();
                if (response.isSuccess()) {
                    PageData pageData = response.convertDataToObject(PageData.class);
                    List<SubscribeLive> list = pageData.convertData(SubscribeLive.class);
                    // A header row is added only the first time a date appears, so the server has
                    // to return lives grouped by showDate for each date to get a single block.
                    for (SubscribeLive subscribeLive : list) {
                        String date = subscribeLive.getShowDate();
                        // Linear search over every header date loaded so far.
                        if (!dates.contains(date)) {
                            dates.add(date);
                            data.add(new MultipleData(1, date));
                        }
                        data.add(new MultipleData(2, subscribeLive));
                    }
                    adapter.notifyDataSetChanged();
                    // Fewer lives than the pageSize of 10 ends paging. An empty page also counts
                    // as short and turns load-more off.
                    if (list.size() < 10) {
                        recyclerView.setCanLoadMore(false);
                    }
                    // Checks the combined row list, so the empty view appears only when nothing
                    // has been loaded at all.
                    if (data.isEmpty()) {
                        loadingEmpty();
                    }
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    @Override
    public void startLoading() {
        // The swipe spinner is shown only for the first page after a refresh.
        if (pageNo == 1)
            recyclerView.getSwipeRefreshLayout().setRefreshing(true);
    }

    @Override
    public void finishLoading() {
        recyclerView.complete();
    }

    /**
     * Cancels the booking for one meeting. On success the whole list reloads from page 1, which
     * removes the row and any header left with no lives under it.
     */
    private void unSubscribe(String meetingId) {
        request(RequestBuilder.post().url("https://api.live-service.example/liveBooking/delete").addParameter("meeting", meetingId), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
                ToastUtil.show("取消预约失败");
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    ToastUtil.show("取消预约成功");
                    refresh();
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }
}
