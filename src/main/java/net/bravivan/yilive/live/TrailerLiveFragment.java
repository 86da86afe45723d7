/*
 * Pages a list of upcoming live broadcasts from the server and lets the user book or cancel a
 * booking per item. onCreate reads the optional type argument and builds the adapter over
 * trailerLives. findViews then attaches it, registers pull-to-refresh and load-more, and calls
 * refresh. refresh zeroes pageNo and clears the list before getNextPage increments it and requests
 * 20 items; a short page or a failure switches load-more off. Booking changes flip the item's
 * invited flag in place and set activity result 25 with liveId and isInvited. Result 25 coming
 * back from the detail screen under request code 24 triggers a reload and is passed on to this
 * activity's caller.
 */
package net.bravivan.yilive.live;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.request.PageData;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.DateUtils;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.base.PageLoadView;
import net.bravivan.yilive.main.home.entity.PreviewListItem;
import net.bravivan.yilive.user.LoginFragment;
import net.bravivan.yilive.utils.Thumbnail;
import net.bravivan.yilive.utils.ToastUtil;

import win.smartown.library.easyAdapter.ColorDivider;
import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

public class TrailerLiveFragment extends BaseNotifyFragment implements PageLoadView {

    /**
     * Grows by appending each fetched page; it is cleared only in refresh.
     */
    private List<PreviewListItem> trailerLives;

    private RefreshableRecyclerView recyclerView;

    private EasyAdapter adapter;

    /**
     * Read from the arguments, stays 0 if absent, and is only forwarded to the preview screen.
     */
    private int type;

    /**
     * Number of the last requested page; refresh sets it to 0 so the first request asks for page
     * 1.
     */
    private int pageNo = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_refreshable_recycler_view);
        // init must come first: findViews attaches the adapter and calls refresh, which both use
        // trailerLives.
        init();
        findViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 24 is the request code used when opening the preview screen, and 25 is the result code
        // the booking handlers set. A booking change made there therefore reloads this list and is
        // forwarded to this activity's caller.
        if (24 == requestCode && 25 == resultCode) {
            refresh();
            getActivity().setResult(resultCode, data);
        }
    }

    private void init() {
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("type")) {
            type = bundle.getInt("type");
        }
        trailerLives = new ArrayList<>();
        adapter = new EasyAdapter(getActivity()) {
            @Override
            public int getItemCount() {
                return trailerLives.size();
            }

            @Override
            public int getItemLayout(int position) {
                return R.layout.item_trailer_live;
            }

            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                final PreviewListItem trailerLive = trailerLives.get(position);
                // Requests a 210x280 thumbnail of the background image.
                String background = Thumbnail.getHWThumb(trailerLive.getBackground(),
                        210, 280);
                ImageLoadUtils.loadImage(getContext(), background, holder.getImageView(R.id.trailer_live_image));
                holder.getTextView(R.id.trailer_live_name).setText(trailerLive.getName());
                holder.getTextView(R.id.trailer_live_time).setText(DateUtils.date2String(Long.valueOf(trailerLive.getBeginTime()), "MM月dd日 HH:mm"));
                final ImageView imageView = holder.getImageView(R.id.trailer_live_order);
                final int status = trailerLive.getStatus();
                final boolean invited = trailerLive.getInvited() == 1;
                // A nonzero status shows the disabled icon whatever the invited flag; otherwise
                // the icon reflects whether the item is booked.
                if (status != 0) {
                    imageView.setImageResource(R.mipmap.order_live_dis);
                } else if (invited) {
                    imageView.setImageResource(R.mipmap.order_live_pre);
                } else {
                    imageView.setImageResource(R.mipmap.order_live_nor);
                }
                // Row tap: a nonzero status plays the broadcast directly, while status 0 opens the
                // preview screen for result under request code 24.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String liveId = trailerLive.getId() + "";
                        if (status != 0) {
                            VideoFragment.play(getContext(), "", liveId);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putInt("type", type);
                            bundle.putString("liveId", liveId);
                            JumpUtil.jumpForResult(TrailerLiveFragment.this, PreviewFragment.class.getName(),
                                    "直播详情", bundle, 24);
                        }
                    }
                });
                holder.getImageView(R.id.trailer_live_order).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Logged-out users are sent to visitor login; otherwise the current
                        // invited flag decides between cancelling and booking.
                        if (!AppUser.isLogin()) {
                            LoginFragment.loginVisitor(getActivity());
                        } else if (trailerLive.getInvited() == 1) {
                            //取消预约
                            deleteLive(trailerLive);
                        } else {
                            //预约
                            inviteLive(trailerLive);
                        }
                    }
                });
            }
        };
    }

    @Override
    protected void findViews() {
        recyclerView = (RefreshableRecyclerView) findView(R.id.refreshable_recycler_view);
        // The divider is 2 pixels of the common line colour.
        recyclerView.getRecyclerView().addItemDecoration(new ColorDivider(getResources().getColor(R.color.common_line), 2));
        // Sets the change-animation duration to zero so rebinding rows after a booking change is
        // not animated.
        recyclerView.getRecyclerView().getItemAnimator().setChangeDuration(0);
        recyclerView.getRecyclerView().setAdapter(adapter);
        registerViews();
        refresh();
    }

    @Override
    protected void registerViews() {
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
        trailerLives.clear();
        // Re-enables load-more, since a short page or failure earlier may have turned it off.
        recyclerView.setCanLoadMore(true);
        // Notifying before the request removes stale rows from the screen at once.
        adapter.notifyDataSetChanged();
        getNextPage();
    }

    //取消预约
    private void deleteLive(final PreviewListItem trailerLive) {
        // Cancels the booking by item id; on success the item is updated in place rather than
        // reloading the page.
        request(RequestBuilder.post().url("https://api.streaming.example/liveBooking/delete").addParameter("meeting", trailerLive.getId() + ""), new RequestListener() {

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable throwable) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    ToastUtil.show("取消成功");
                    // Setting invited to 0 and rebinding swaps the icon back to the unbooked
                    // state.
                    trailerLive.setInvited(0);
                    adapter.notifyDataSetChanged();
                    Intent intent = new Intent();
                    intent.putExtra("liveId", trailerLive.getId() + "");
                    intent.putExtra("isInvited", false);
                    // Result 25 tells the caller which item changed and that it is no longer
                    // booked.
                    getActivity().setResult(25, intent);
                } else {
                    ToastUtil.show("取消失败，请重试！");
                }

            }
        });
    }

    //预约
    private void inviteLive(final PreviewListItem trailerLive) {
        // Books the item by item id together with the logged-in user's id; success mirrors the
        // cancel path with invited set to 1.
        request(RequestBuilder.post().url("https://api.streaming.example/liveBooking/add ").addParameter("meetingId", trailerLive.getId() + "")
                .addParameter("id", AppUser.getUser().getId() + ""), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable throwable) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    ToastUtil.show("预约成功");
                    trailerLive.setInvited(1);
                    adapter.notifyDataSetChanged();
                    Intent intent = new Intent();
                    intent.putExtra("liveId", trailerLive.getId() + "");
                    intent.putExtra("isInvited", true);
                    getActivity().setResult(25, intent);
                } else {
                    ToastUtil.show("预约失败，请重试！");
                }
            }
        });
    }

    @Override
    public void getNextPage() {
        // Incremented before the request and never rolled back. A failure instead disables
        // load-more, and the next refresh resets the count.
        pageNo++;
        request(RequestBuilder.get().url("https://api.streaming.example/liveBooking/homelivepage")
                .addParameter("pageNo", pageNo + "").addParameter("pageSize", "20"), new RequestListener() {

            @Override
            public void onStart() {
                startLoading();
            }

            @Override
            public void onFail(Throwable throwable) {
                finishLoading();
                recyclerView.setCanLoadMore(false);
            }

            @Override
            public void onSuccess(Response response) {
                finishLoading();
                if (response.isSuccess()) {
                    List<PreviewListItem> data = response.convertDataToObject(PageData.class).convertData(PreviewListItem.class);
                    // A page with fewer than 20 items is treated as the last, e.g. 20 items keep
                    // load-more on, while 7 items turn it off.
                    if (data.size() < 20) {
                        recyclerView.setCanLoadMore(false);
                    }
                    // Items are appended, so pages accumulate until the next refresh.
                    trailerLives.addAll(data);
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.show(response.getMessage());
                    recyclerView.setCanLoadMore(false);
                }
            }
        });
    }

    @Override
    public void startLoading() {
        // The refresh spinner is shown only for the first page, i.e. right after refresh.
        if (pageNo == 1) {
            recyclerView.getSwipeRefreshLayout().setRefreshing(true);
        }
    }

    @Override
    public void finishLoading() {
        // Runs after every response, success or failure, to end whichever loading state the list
        // is in.
        recyclerView.complete();
    }

}
