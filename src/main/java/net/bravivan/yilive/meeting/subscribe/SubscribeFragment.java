/*
 * Shows a paged list of bookable live meetings, grouped under date headers, and lets the user book
 * or cancel a booking for each one. Each page arrives through getNextPage and is flattened into
 * one list that mixes date header rows (type 1) and meeting rows (type 2); the adapter reads that
 * list directly. Pull-to-refresh, returning to the screen and any successful booking change all go
 * through refresh, which clears the list and reloads from page 1. Tapping a row's book or cancel
 * button reaches onClick through the live id stored in the view's tag. Both booking actions first
 * send the user to login when no one is logged in.
 */
package net.bravivan.yilive.meeting.subscribe;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.request.PageData;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.base.PageLoadView;
import net.bravivan.yilive.user.LoginFragment;
import net.bravivan.yilive.utils.ToastUtil;

import win.smartown.library.easyAdapter.ColorDivider;
import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

public class SubscribeFragment extends BaseNotifyFragment implements PageLoadView, View.OnClickListener {

    private RefreshableRecyclerView recyclerView;
    /**
     * Flat list the adapter renders; each entry is either a date String (type 1) or a
     * SubscribeLive (type 2), in display order.
     */
    private List<MultipleData> data;
    /**
     * Dates that already have a header in data, kept across pages so a date split over two pages
     * gets only one header.
     */
    private List<String> dates;
    private RecyclerView.Adapter adapter;

    /**
     * Last page requested; 0 means nothing has been requested since the last refresh.
     */
    private int pageNo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run before findViews, because findViews attaches the adapter that init
        // creates.
        init();
        setContentView(R.layout.fragment_refreshable_recycler_view);
        findViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The header button is only added when the fragment is hosted in a ContainerActivity.
        ContainerActivity containerActivity = getContainerActivity();
        if (containerActivity != null) {
            containerActivity.addImageButton(R.mipmap.subscribe_mine, "我的预约", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!AppUser.isLogin()){
                        LoginFragment.loginVisitor(getBaseActivity());
                    }else {
                        JumpUtil.jump(getActivity(), MySubscribeFragment.class.getName(), "我的预约");

                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so booking state changed on another screen, such as the user's
        // booking list or login, shows up here.
        refresh();
    }

    private void init() {
        dates = new ArrayList<>();
        data = new ArrayList<>();
        adapter = new EasyAdapter(getActivity()) {
            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                MultipleData multipleData = data.get(position);
                switch (multipleData.getType()) {
                    case 1:
                        String date = (String) multipleData.getData();
                        holder.getTextView(R.id.subscribe_date).setText(date);
                        break;
                    case 2:
                        SubscribeLive live = (SubscribeLive) multipleData.getData();
                        // Banner height is half of the screen width minus 10dp; for example a
                        // 1080px screen at 3x density gives (1080 - 30) / 2 = 525px.
                        int bigImageHeight = (ScreenUtil.getScreenWidth(getContext()) - ScreenUtil.dip2px(getContext(), 10)) / 2;
                        holder.getView(R.id.meeting_banner).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,bigImageHeight));
                        ImageLoadUtils.loadBannerImage(getActivity(), Utils.getBigImageUrl(live.getBackground()), holder.getImageView(R.id.meeting_banner));
                        holder.getTextView(R.id.meeting_name).setText(live.getName());
                        holder.getTextView(R.id.meeting_company_name).setText(live.getCompanyName());
                        holder.getTextView(R.id.meeting_time).setText(live.getFormatBeginTime());
                        // Estate 0 gets one icon and any other value gets the other.
                        holder.getImageView(R.id.meeting_type).setImageResource(live.getEstate() == 0 ? R.mipmap.live_sale : R.mipmap.live_meeting);
                        // An empty user id on the meeting means the current user has not booked
                        // it, so only the book button shows; otherwise only the cancel button
                        // shows. The live id goes into the visible button's tag so onClick knows
                        // which meeting was tapped.
                        if (TextUtils.isEmpty(live.getUserId())){
                            holder.getView(R.id.meeting_subscribe).setVisibility(View.VISIBLE);
                            holder.getView(R.id.meeting_un_subscribe).setVisibility(View.GONE);

                            holder.getView(R.id.meeting_subscribe).setTag(live.getId());
                            holder.getView(R.id.meeting_subscribe).setOnClickListener(SubscribeFragment.this);
                        }else {
                            holder.getView(R.id.meeting_subscribe).setVisibility(View.GONE);
                            holder.getView(R.id.meeting_un_subscribe).setVisibility(View.VISIBLE);

                            holder.getView(R.id.meeting_un_subscribe).setTag(live.getId());
                            holder.getView(R.id.meeting_un_subscribe).setOnClickListener(SubscribeFragment.this);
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
                // Type 1 uses the date header layout; any other type uses the meeting layout.
                return viewType == 1 ? R.layout.item_meeting_subscribe_date : R.layout.item_meeting_subscribe;
            }
        };
    }

    @Override
    protected void findViews() {
        recyclerView = findView(R.id.refreshable_recycler_view);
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
        // Clearing dates as well as data lets headers be rebuilt from scratch, and notifying right
        // away empties the list before the first page arrives.
        dates.clear();
        data.clear();
        // Set to 0 because getNextPage increments before requesting, so the reload asks for page
        // 1.
        pageNo = 0;
        adapter.notifyDataSetChanged();
        recyclerView.setCanLoadMore(true);
        resetLoading();
        getNextPage();
    }

    @Override
    public void getNextPage() {
        // Incremented before the request, so the listener sees the page number in flight.
        pageNo++;
        request(RequestBuilder.get()
                .url("https://api.booking-service.example/liveBooking/liveBooking")
                .addParameter("pageNo", "" + pageNo)
                .addParameter("pageSize", "20"), new RequestListener() {
            @Override
            public void onStart() {
                startLoading();
            }

            @Override
            public void onFail(Throwable e) {
                finishLoading();
                // Rolls the counter back so the next load-more asks for the same failed page
                // again.
                pageNo--;
            }

            @Override
            public void onSuccess(Response result) {
                finishLoading();
                if (result.isSuccess()) {
                    PageData pageData = result.convertDataToObject(PageData.class);
                    List<SubscribeLive> lives = pageData.convertData(SubscribeLive.class);
                    // Pages are appended in server order, and a header is inserted before the
                    // first meeting of each new date; for example dates A, A, B give header A,
                    // meeting, meeting, header B, meeting, and if the next page starts with B no
                    // new header is added.
                    for (SubscribeLive live : lives) {
                        String date = live.getShowDate();
                        if (!dates.contains(date)) {
                            dates.add(date);
                            data.add(new MultipleData(1, date));
                        }
                        data.add(new MultipleData(2, live));
                    }
                    adapter.notifyDataSetChanged();
                    // A page shorter than the requested size of 20 is taken as the last page, so
                    // load-more is switched off.
                    if (lives.size() < 20) {
                        recyclerView.setCanLoadMore(false);
                    }
                    // Only reached as empty when page 1 returned no meetings, since later pages
                    // only add to data.
                    if (data.isEmpty()) {
                        loadingEmpty();
                    }
                } else {
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }


    @Override
    public void startLoading() {
        // The swipe spinner is shown only for the first page.
        if (pageNo == 1) {
            recyclerView.getSwipeRefreshLayout().setRefreshing(true);
        }
    }

    @Override
    public void finishLoading() {
        recyclerView.complete();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.meeting_subscribe:
                // The tag holds the live id set in onBindViewHolder.
                subscribe((String)v.getTag());
                break;
            case R.id.meeting_un_subscribe:
                unSubscribe((String)v.getTag());
                break;
        }

    }

    private void subscribe(String id) {
        if (!AppUser.isLogin()) {
            LoginFragment.loginVisitor(getBaseActivity());
        } else {
            // Sends the meeting id along with the logged-in user's id.
            request(RequestBuilder.post()
                    .url("https://api.booking-service.example/liveBooking/add ")
                    .addParameter("meetingId", id)
                    .addParameter("id", AppUser.getUser().getId() + ""), new RequestListener() {
                @Override
                public void onStart() {
                    showLoading();
                }

                @Override
                public void onFail(Throwable e) {
                    hideLoading();
                    ToastUtil.show("预约失败");
                }

                @Override
                public void onSuccess(Response result) {
                    hideLoading();
                    if (result.isSuccess()) {
                        ToastUtil.show("预约成功");
                        // Reloads every page from page 1 so the row's button switches to the
                        // cancel state.
                        refresh();
                    } else {
                        ToastUtil.show(result.getMessage());
                    }
                }
            });
        }
    }

    private void unSubscribe(String id) {
        if (!AppUser.isLogin()) {
            LoginFragment.loginVisitor(getBaseActivity());
        } else {
            // Only the meeting id is sent, under the parameter name "meeting".
            request(RequestBuilder.post()
                            .url("https://api.booking-service.example/liveBooking/delete")
                            .addParameter("meeting", id)
                    , new RequestListener() {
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
                        public void onSuccess(Response result) {
                            hideLoading();
                            if (result.isSuccess()) {
                                ToastUtil.show("取消预约成功");
                                // Reloads from page 1 so the row shows the book button again.
                                refresh();
                            } else {
                                ToastUtil.show(result.getMessage());
                            }
                        }
                    });
        }
    }
}
