/*
 * Shows an anchor's goods for one live session in a pull-to-refresh list and lets the anchor start
 * or end a flash sale, toggle which item is recommended, or open an item's detail page. Every
 * refresh stops all running countdowns, fetches the commodity list for the session, swaps it into
 * the shared list and rebinds rows; when an item is marked recommended it is broadcast as JSON and
 * its id is kept as the current recommendation. Each action request, on success, triggers the same
 * refresh, so the list always reflects the server's answer. Flash-sale rows that have not yet
 * started run a per-row TimerController keyed by adapter position, and these are stopped on pause,
 * on refresh and whenever their row is rebound.
 */
package net.bravivan.yilive.live.product.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.Utils;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.dialog.OneButtonDialog;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.goods.GoodsDetailFragment;
import net.bravivan.yilive.goods.adapter.StepPriceAdapter;
import net.bravivan.yilive.goods.entity.Price;
import net.bravivan.yilive.live.entity.Live;
import net.bravivan.yilive.utils.ToastUtil;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

public class AnchorGoodsListFragment extends BaseNotifyFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Session id from the fragment arguments; sent as meetingId with every request.
     */
    private String liveId;
    /**
     * Synchronized because it is filled from request callbacks and read by the adapter and by the
     * timer callbacks.
     */
    private List<Live.Commodity> commodities;
    private RecyclerView.Adapter adapter;
    private RefreshableRecyclerView recyclerView;
    /**
     * Live countdowns keyed by the adapter position they were started for; entries are removed by
     * stopTimers or cleared by stopAllTimer.
     */
    private HashMap<Integer, TimerController> timerControllerMap;
    /**
     * Id of the item whose groom flag was 1 in the last loaded list, or empty when none was;
     * recommendNext steps on from it.
     */
    private String curRecommCommodityId;

    /**
     * The session id travels in the arguments bundle, so init can read it from getArguments when
     * the fragment is created.
     */
    public static AnchorGoodsListFragment newInstance(String liveId) {
        Bundle bundle = new Bundle();
        bundle.putString("liveId", liveId);
        AnchorGoodsListFragment fragment = new AnchorGoodsListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs first because findViews attaches the adapter that init builds.
        init();
        setContentView(R.layout.fragment_refreshable_recycler_view);
        findViews();
    }

    private void init() {
        liveId = getArguments().getString("liveId");
        commodities = Collections.synchronizedList(new ArrayList<Live.Commodity>());
        timerControllerMap = new HashMap<>();
        // The view type of each row is the layout resource id itself, so getItemLayout can return
        // it unchanged.
        adapter = new EasyAdapter(getActivity()) {

            @Override
            public int getItemLayout(int viewType) {
                return viewType;
            }

            @Override
            public int getItemViewType(int position) {
                Live.Commodity commodity = commodities.get(position);
                // Only an undeleted, enabled, shelved item whose sale flag is set and whose
                // seckill value is 1 gets a flash-sale layout: a countdown while seckillminute is
                // above zero, otherwise the running-sale layout.
                if (!commodity.isDeleted()
                        && commodity.isEnable()
                        && commodity.isShelf()) {
                    if (commodity.isIsseckill() && commodity.getSeckill() == 1) {
                        if (commodity.getSeckillminute() > 0) {
                            return R.layout.item_goods_anchor_seckill_timer;
                        } else {
                            return R.layout.item_goods_anchor_seckill_ing;
                        }
                    }
                }
                // Other items choose by price count: exactly one price gives the single-price
                // layout; a null list or any other count gives the stepped-price list layout.
                List<Price> prices = commodity.getPrices();
                if (prices != null) {
                    if (prices.size() == 1) {
                        return R.layout.item_goods_anchor_normal_single_price;
                    }
                }
                return R.layout.item_goods_anchor_normal_list_price;
            }

            @Override
            public void onBindViewHolder(EasyViewHolder holder, final int position) {
                final Live.Commodity commodity = commodities.get(position);
                // 图片
                ImageLoadUtils.loadImage(getContext(), Utils.getMiddleImageUrl(commodity.getImage(0)), holder.getImageView(R.id.goods_image));
                // 名称
                holder.getTextView(R.id.goods_name).setText(commodity.getName());
                // 市场价
                holder.getTextView(R.id.goods_market_price).setText(Utils.getRMBMoneyString(commodity.getMarketPrice()));

                // Deleted, disabled or unshelved items hide the action buttons and show the
                // disabled marker instead.
                if (commodity.isDeleted()
                        || !commodity.isEnable()
                        || !commodity.isShelf()) {
                    holder.getView(R.id.goods_actions).setVisibility(View.GONE);
                    holder.getView(R.id.goods_disabled).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.goods_actions).setVisibility(View.VISIBLE);
                    holder.getView(R.id.goods_disabled).setVisibility(View.GONE);
                    holder.getTextView(R.id.goods_seckill_switch).setVisibility(View.VISIBLE);

                    // The sale button's label doubles as state: the click handler below reads it
                    // back to choose the action. With the sale flag set but seckill not 1, the
                    // button is hidden.
                    if (commodity.isIsseckill()) {
                        if (commodity.getSeckill() == 1) {
                            holder.getTextView(R.id.goods_seckill_switch).setText("结束秒杀");
                            holder.getTextView(R.id.goods_seckill_switch).setBackgroundResource(R.drawable.shape_rec_ff0f0c_corner_2dp);
                        } else {
                            holder.getTextView(R.id.goods_seckill_switch).setVisibility(View.GONE);
                        }
                    } else {
                        holder.getTextView(R.id.goods_seckill_switch).setText("开启秒杀");
                        holder.getTextView(R.id.goods_seckill_switch).setBackgroundResource(R.drawable.shape_rec_ff7200_corner_2dp);
                    }

                    // The recommend button's label likewise records whether the item is currently
                    // recommended (groom 1).
                    if (commodity.getGroom() == 1) {
                        holder.getTextView(R.id.goods_recommend_switch).setText("取消推荐");
                    } else {
                        holder.getTextView(R.id.goods_recommend_switch).setText("推荐显示");
                    }
                }

                // Recomputes the row's layout, so each case only touches views that exist in that
                // layout.
                switch (getItemViewType(position)) {
                    case R.layout.item_goods_anchor_normal_list_price:
                        // Guards against a null or empty price list, which also lands in this
                        // layout.
                        if (commodity.getPrices() != null && !commodity.getPrices().isEmpty()) {
                            RecyclerView priceRecyclerView = (RecyclerView) holder.getView(R.id.goods_step_price);
                            priceRecyclerView.setAdapter(new StepPriceAdapter(
                                    getContext(), commodity.getPrices()));
                        }
                        break;
                    case R.layout.item_goods_anchor_normal_single_price:
                        // Reached only when the list holds exactly one price, so index 0 is
                        // present.
                        Price price = commodity.getPrices().get(0);
                        holder.getTextView(R.id.goods_single_price_value).setText(Utils.getRMBMoneyString(price.getPrice().doubleValue()));
                        break;
                    case R.layout.item_goods_anchor_seckill_timer:
                        // A recycled row may still be driven by a countdown from another position;
                        // stopTimers halts it, and any timer for this position, before a new one
                        // starts.
                        stopTimers(position, holder.getView(R.id.timer));
                        // seckillminute is divided by 1000 to give seconds; for example 90000
                        // gives a countdown starting at 90 seconds, shown as one minute and 30
                        // seconds.
                        timerControllerMap.put(position, TimerController.startTimer(holder.getView(R.id.timer), commodity.getSeckillminute() / 1000, new OnTimerEndListener() {
                            @Override
                            public void onTimerEnd() {
                                // Zeroing the remaining time makes getItemViewType return the
                                // running-sale layout, so the rebind swaps this row out of its
                                // countdown form.
                                commodities.get(position).setSeckillminute(0);
                                notifyDataSetChanged();
                            }
                        }));
                    // The countdown case has no break and falls through here, so countdown rows
                    // also show the sale price, stock and the per-person limit of 1.
                    case R.layout.item_goods_anchor_seckill_ing:
                        holder.getTextView(R.id.goods_seckill_price).setText(Utils.getRMBMoneyString(commodity.getSeckillmoney()));
                        holder.getTextView(R.id.goods_seckill_count).setText("剩余：" + commodity.getSeckillcount());
                        holder.getTextView(R.id.goods_seckill_personal_count).setText("单人购买：1");
                        break;
                }

                holder.getView(R.id.goods_seckill_switch).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dispatches on the label set during binding rather than on the item's
                        // flags.
                        switch (((TextView) v).getText().toString()) {
                            case "开启秒杀":
                                SetSeckillDialog.show(getFragmentManager(), liveId, commodity, new SetSeckillDialog.OnSetSuccessListener() {
                                    @Override
                                    public void onSetSuccess(int minute) {
                                        // Reloads first so the row switches to its new sale state,
                                        // then tells the anchor how many minutes until the sale
                                        // opens.
                                        onRefresh();
                                        OneButtonDialog.newInstance("秒杀活动将在"
                                                + minute + "分钟倒计时后正式开启。不要忘记推荐抢购哦~", "知道了")
                                                .show(getFragmentManager(), null);
                                    }
                                });
                                break;
                            case "结束秒杀":
                                TwoButtonDialog twoButtonDialog = TwoButtonDialog.newInstance("结束秒杀后，本场直播此商品将不能再发起秒杀活动。", "取消", "确认结束");
                                twoButtonDialog.setOperator(new TwoButtonDialog.Operator() {
                                    @Override
                                    public void clickPositiveButton() {

                                    }

                                    @Override
                                    public void clickNegativeButton() {
                                        // The end-sale request is issued from clickNegativeButton;
                                        // clickPositiveButton does nothing.
                                        cancelSeckill(commodity.getId());
                                    }
                                });
                                twoButtonDialog.show(getFragmentManager(), null);
                                break;
                        }
                    }
                });

                holder.getView(R.id.goods_recommend_switch).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same label-driven dispatch as the sale button: "推荐显示" recommends the
                        // item, "取消推荐" withdraws it.
                        switch (((TextView) v).getText().toString()) {
                            case "推荐显示":
                                setRecommend(commodity.getId());
                                break;
                            case "取消推荐":
                                cancelRecommend(commodity.getId());
                                break;
                        }
                    }
                });

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The whole row opens the detail view for this session and item.
                        GoodsDetailFragment.showGoodsDetail(v.getContext(), liveId, commodity.getId());
                    }
                });
            }

            @Override
            public int getItemCount() {
                return commodities.size();
            }
        };
    }

    @Override
    protected void findViews() {
        recyclerView = (RefreshableRecyclerView) findView(R.id.refreshable_recycler_view);
        recyclerView.setCanLoadMore(false);
        // With item animations removed, the frequent full rebinds from timer ends and refreshes
        // redraw rows in place.
        recyclerView.getRecyclerView().setItemAnimator(null);
        recyclerView.getSwipeRefreshLayout().setOnRefreshListener(this);
        recyclerView.getRecyclerView().setAdapter(adapter);
    }

    /**
     * Each controller is stopped inside its own try so one failure does not leave later timers
     * running, then the map is emptied.
     */
    private void stopAllTimer() {
        for (TimerController controller : timerControllerMap.values()) {
            try {
                controller.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        timerControllerMap.clear();
    }

    /**
     * Matches either the position being rebound or a controller that writes into this row's minute
     * view, since views are reused across positions.
     */
    private void stopTimers(int position, View timerView) {
        View minuteView = timerView.findViewById(R.id.timer_minute);
        Iterator<Map.Entry<Integer, TimerController>> iterator = timerControllerMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, TimerController> entry = iterator.next();
            TimerController controller = entry.getValue();
            if (entry.getKey() == position || controller.minuteTextView == minuteView) {
                controller.stop();
                // Writes the remaining time back in milliseconds so a rebind resumes from it; the
                // bounds check skips positions beyond the list size.
                if (entry.getKey() < commodities.size()) {
                    commodities.get(entry.getKey()).setSeckillminute(controller.seconds * 1000);
                }
                // Removal goes through the iterator so the map can shrink while being walked.
                iterator.remove();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume also restarts the countdowns that onPause stopped.
        onRefresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes pending tick messages so countdowns stop updating views while the fragment is
        // paused.
        stopAllTimer();
    }

    @Override
    public void onRefresh() {
        // Timers are keyed by position, so they are stopped before a reload that may reorder or
        // replace the rows.
        stopAllTimer();
        RequestBuilder requestBuilder = RequestBuilder.get()
                .url("https://api.app-backend.example/meeting/commodityList")
                .addParameter("meetingId", liveId);
        request(requestBuilder, new RequestListener() {
            @Override
            public void onStart() {
                recyclerView.getSwipeRefreshLayout().setRefreshing(true);
            }

            @Override
            public void onFail(Throwable e) {
                recyclerView.complete();
            }

            @Override
            public void onSuccess(Response serverResponse) {
                recyclerView.complete();
                // On a failed response the list and recommendation are left as they were; only the
                // spinner is cleared.
                if (serverResponse.isSuccess()) {
                    RequestResult result = serverResponse.convertDataToObject(RequestResult.class);
                    commodities.clear();
                    commodities.addAll(result.getAll());
                    notifyDataSetChanged();

                    // Only the first item with groom 1 is broadcast and stored; the early return
                    // also skips resetting the id below.
                    for (Live.Commodity commodity : commodities) {
                        if (commodity.getGroom() == 1) {
                            curRecommCommodityId = commodity.getId();
                            Intent intent = new Intent("win.smartown.mqtt.ACTION_LIVE_RECOMMEND");
                            intent.putExtra("commodity", GsonUtil.newGson().toJson(commodity));
                            getActivity().sendBroadcast(intent);
                            return;
                        }
                    }
                    // No recommended item in the list, so recommendNext will start again from the
                    // first item.
                    curRecommCommodityId = "";
                }
            }
        });
    }

    /**
     * Posting to the recycler view runs the adapter notification on the UI thread, whichever
     * thread requested it.
     */
    private synchronized void notifyDataSetChanged() {
        recyclerView.getRecyclerView().post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Ends the flash sale for one item; success reloads the list, a rejected response shows the
     * server's message, and a network failure only hides the loading indicator.
     */
    private void cancelSeckill(String commodityId) {
        request(RequestBuilder.post()
                .url("https://api.app-backend.example/commodityseckill/cancelseckill")
                .addParameter("meetingId", liveId)
                .addParameter("commodityId", commodityId), new RequestListener() {

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response serverResponse) {
                hideLoading();
                if (serverResponse.isSuccess()) {
                    onRefresh();
                } else {
                    ToastUtil.show(serverResponse.getMessage());
                }
            }
        });
    }

    /**
     * Marks an item as the recommended one; reports its result in the same way as cancelSeckill.
     */
    private void setRecommend(String commodityId) {
        request(RequestBuilder.post()
                .url("https://api.app-backend.example/commodityseckill/recommendedgroom")
                .addParameter("meetingId", liveId)
                .addParameter("commodityId", commodityId), new RequestListener() {

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response serverResponse) {
                hideLoading();
                if (serverResponse.isSuccess()) {
                    onRefresh();
                } else {
                    ToastUtil.show(serverResponse.getMessage());
                }
            }
        });
    }

    /**
     * Withdraws an item's recommendation; reports its result in the same way as cancelSeckill.
     */
    private void cancelRecommend(String commodityId) {
        request(RequestBuilder.post()
                .url("https://api.app-backend.example/commodityseckill/notdisplaygroom")
                .addParameter("meetingId", liveId)
                .addParameter("commodityId", commodityId), new RequestListener() {

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response serverResponse) {
                hideLoading();
                if (serverResponse.isSuccess()) {
                    onRefresh();
                } else {
                    ToastUtil.show(serverResponse.getMessage());
                }
            }
        });
    }

    /**
     * 推荐下一个商品
     */
    public void recommendNext() {
        if (commodities == null) {
            return;
        }
        // With one item or none there is no other item to move to.
        if (commodities.size() <= 1) {
            return;
        }
        if (TextUtils.isEmpty(curRecommCommodityId)) {
            setRecommend(commodities.get(0).getId());
            return;
        }
        // Finds where the current recommendation sits in the loaded list; -1 means it is no longer
        // present.
        int index = -1;
        for (int i = 0; i < commodities.size(); i++) {
            if (curRecommCommodityId.equals(commodities.get(i).getId())) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            setRecommend(commodities.get(0).getId());
        } else {
            // Wraps around: with three items and the third recommended, index 2 is last, so the
            // first item is recommended next.
            if (index == commodities.size() - 1) {
                setRecommend(commodities.get(0).getId());
            } else {
                setRecommend(commodities.get(index + 1).getId());
            }
        }
    }

    /**
     * Counts down whole seconds on a row's minute and second text views, ticking through a Handler
     * bound to the thread that creates it, and calls the listener once it reaches zero.
     */
    public static class TimerController {

        private TextView minuteTextView;
        private TextView secondTextView;

        /**
         * Seconds still to show; it drops by one after each tick is displayed and is read by
         * stopTimers to save progress.
         */
        private int seconds;

        private OnTimerEndListener onTimerEndListener;

        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Each delayed message with code 11 runs one tick, and each tick schedules the
                // next.
                if (msg.what == 11) {
                    setTimer();
                }
            }
        };

        public static TimerController startTimer(View rootView, int seconds, OnTimerEndListener onTimerEndListener) {
            return new TimerController(rootView, seconds, onTimerEndListener);
        }

        private TimerController(View rootView, int seconds, OnTimerEndListener onTimerEndListener) {
            this.seconds = seconds;
            this.onTimerEndListener = onTimerEndListener;
            minuteTextView = (TextView) rootView.findViewById(R.id.timer_minute);
            secondTextView = (TextView) rootView.findViewById(R.id.timer_second);
            // The first tick runs at once, so the starting value shows without waiting a second.
            setTimer();
        }

        private void setTimer() {
            if (seconds > 0) {
                // The next tick is scheduled before the display is updated; at zero no further
                // message is sent, ending the loop.
                handler.sendEmptyMessageDelayed(11, 1000);
                int hour = seconds / 3600;
                // Minutes and seconds are taken within the hour: 3725 seconds shows 2 minutes and
                // 5 seconds, and the whole hour is not shown.
                int minute = (seconds % 3600) / 60;
                int second = (seconds % 3600) % 60;
                minuteTextView.setText(Utils.getTime(minute));
                secondTextView.setText(Utils.getTime(second));
                seconds--;
            } else {
                // Clears any pending tick before notifying, so the listener runs once per
                // countdown.
                stop();
                onTimerEndListener.onTimerEnd();
            }
        }

        public void stop() {
            // A null token removes every pending callback and message on this handler.
            handler.removeCallbacksAndMessages(null);
        }

    }

    public interface OnTimerEndListener {
        void onTimerEnd();
    }

    /**
     * Target type for converting the list response data; its all field holds the session's
     * commodities.
     */
    public static class RequestResult {
        private List<Live.Commodity> all;

        public List<Live.Commodity> getAll() {
            return all;
        }
    }

}
