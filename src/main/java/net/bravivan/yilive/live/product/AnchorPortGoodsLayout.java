/*
 * Shows a live stream's product list in a scrolling panel and lets the host manage it while the
 * stream runs. Once setHolderGetter has stored the stream, the role flag and the live type, it
 * builds the row adapter and calls onRefresh. onRefresh fetches the list, fills the shared
 * commodities list and, when a recommended product exists, broadcasts its display data. The
 * seckill and recommendation buttons post a change to the server and then call onRefresh again to
 * redraw every row. Countdown rows get a TimerController each, and these are stopped on every
 * refresh and when the view leaves the window.
 */
package net.bravivan.yilive.live.product;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.base.HolderGetter;
import net.bravivan.yilive.dialog.OneButtonDialog;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.goods.GoodsDetailFragment;
import net.bravivan.yilive.goods.adapter.StepPriceAdapter;
import net.bravivan.yilive.live.VideoFragment;
import net.bravivan.yilive.live.entity.Live;
import net.bravivan.yilive.live.entity.LiveRecomCommodity;
import net.bravivan.yilive.live.product.fragments.SetSeckillDialog;
import net.bravivan.yilive.utils.CenterAlignImageSpan;
import net.bravivan.yilive.utils.ToastUtil;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

/**
 * The back button hides the whole panel. Each network call goes through the fragment supplied by
 * the HolderGetter, so setHolderGetter must run before any refresh, recommend or seckill call.
 */
public class AnchorPortGoodsLayout extends RelativeLayout implements View.OnClickListener {

    /**
     * Running countdowns keyed by adapter position; stopAllTimer stops and empties it before each
     * reload.
     */
    private HashMap<Integer, TimerController> timerControllerMap;
    private Live live;
    private HolderGetter<VideoFragment> holderGetter;
    private RefreshableRecyclerView recyclerView;
    private List<Live.Commodity> commodities;
    private RecyclerView.Adapter adapter;
    /**
     * True when the viewer manages the products: rows show the action buttons instead of the buy
     * button.
     */
    private boolean anchors;
    /**
     * Id of the product the server marks as recommended (groom == 1), or the empty string when
     * none is; recommendNext steps forward from it.
     */
    private String curRecommCommodityId;
    /**
     * When this is 3, rows hide both the buy button and the status label.
     */
    private int liveType = 0;

    public AnchorPortGoodsLayout(Context context) {
        this(context, null);
    }

    public AnchorPortGoodsLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnchorPortGoodsLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.view_anchor_protrit_goods_layout, this, true);
        recyclerView = (RefreshableRecyclerView) findViewById(R.id.refreshable_recycler_view);
        // The cast needs the list's parent in the inflated layout to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        // Width is the shorter screen side, so on a 1080x1920 screen it is 1080 in either
        // orientation.
        if (ScreenUtil.getScreenHeight(getContext()) > ScreenUtil.getScreenWidth(getContext())) {
            layoutParams.width = ScreenUtil.getScreenWidth(getContext());
        } else {
            layoutParams.width = ScreenUtil.getScreenHeight(getContext());
        }
        layoutParams.height = LayoutParams.MATCH_PARENT;
        recyclerView.setLayoutParams(layoutParams);
        // Loading more is off because onRefresh always fetches the full list. A null item animator
        // makes data-set changes redraw without change animations.
        recyclerView.setCanLoadMore(false);
        recyclerView.getRecyclerView().setItemAnimator(null);
        recyclerView.setEnabled();
        backView = (ImageView) findViewById(R.id.anchor_backs);
        backView.setOnClickListener(this);
        initialPager();
    }

    /**
     * Back arrow inside the panel; a click hides the layout rather than removing it.
     */
    private ImageView backView;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.anchor_backs:
                setVisibility(GONE);
                break;
        }
    }

    /**
     * Both collections exist from construction, so getItemCount and stopAllTimer work before any
     * data arrives.
     */
    private void initialPager() {
        commodities = new ArrayList<>();
        timerControllerMap = new HashMap<>();
    }

    /**
     * Stores the stream, role flag, holder and live type that the adapter and requests read later.
     * It then attaches a new adapter and starts the first fetch. It returns this, so calls can be
     * chained.
     */
    public AnchorPortGoodsLayout setHolderGetter(final Live live, boolean anchors, final HolderGetter<VideoFragment> holderGetter, final int liveType) {
        this.live = live;
        this.holderGetter = holderGetter;
        this.anchors = anchors;
        this.liveType = liveType;
        adapter = new EasyAdapter(holderGetter.getHolder().getActivity()) {

            @Override
            public int getItemLayout(int viewType) {
                // The view type is itself a layout resource id, so EasyAdapter inflates whatever
                // getItemViewType returns.
                return viewType;
            }

            @Override
            public int getItemViewType(int position) {
                // Returns the single-price layout id, which is the value the switch in
                // onBindViewHolder branches on.
                return R.layout.item_goods_anchor_normal_single_price;
            }

            @Override
            public void onBindViewHolder(EasyViewHolder holder, final int position) {
                // Rows read the live commodities field, so a replaced list is picked up on the
                // next bind.
                final Live.Commodity commodity = commodities.get(position);
                ImageLoadUtils.loadImage(getContext(), Utils.getMiddleImageUrl(commodity.getImage(0)), holder.getImageView(R.id.goods_image));
                // The plain name is set on every bind. Because of that, a recycled row keeps no
                // seckill icon from an earlier item unless this item earns one below.
                holder.getTextView(R.id.goods_name).setText(commodity.getName());
                holder.getTextView(R.id.goods_market_price).setText(Utils.getRMBMoneyString(commodity.getMarketPrice()));
                // The anchor flag first picks between the action buttons and the buy button. The
                // availability check below then settles the final state.
                if (anchors) {
                    holder.getView(R.id.goods_buy).setVisibility(View.GONE);
                    holder.getView(R.id.goods_actions).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.goods_buy).setVisibility(View.VISIBLE);
                    holder.getView(R.id.goods_actions).setVisibility(View.GONE);
                }
                // A product is usable only when it is not deleted, is enabled and is on the shelf.
                // Otherwise both button groups are hidden and the status label is shown.
                if (!commodity.isDeleted() && commodity.isEnable() && commodity.isShelf()) {
                    if (anchors) {
                        holder.getView(R.id.goods_buy).setVisibility(View.GONE);
                        holder.getView(R.id.goods_actions).setVisibility(View.VISIBLE);
                    } else {
                        holder.getView(R.id.goods_actions).setVisibility(View.GONE);
                        holder.getView(R.id.goods_buy).setVisibility(View.VISIBLE);
                    }
                    holder.getView(R.id.goods_disabled).setVisibility(View.GONE);
                    if (anchors) {
                        holder.getTextView(R.id.goods_seckill_switch).setVisibility(View.VISIBLE);
                        // The seckill switch label follows the seckill state. With a seckill
                        // running (getSeckill() == 1) it offers to end it. With a seckill flagged
                        // but in another state it is hidden, and with no seckill it offers to
                        // start one.
                        if (commodity.isIsseckill()) {
                            if (commodity.getSeckill() == 1) {
                                // A leading asterisk acts as a placeholder that the image span
                                // covers, so the seckill icon appears just before the name.
                                SpannableString spannableString = new SpannableString("*" + commodity.getName());
                                Drawable drawable = ContextCompat.getDrawable(holderGetter.getHolder().getContext(), R.mipmap.goods_name_seckill);
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                CenterAlignImageSpan imageSpan = new CenterAlignImageSpan(drawable);
                                spannableString.setSpan(imageSpan, 0, 1, 1);
                                holder.getTextView(R.id.goods_name).setText(spannableString);
                                holder.getTextView(R.id.goods_seckill_switch).setText("结束秒杀");
                                holder.getTextView(R.id.goods_seckill_switch).setBackgroundResource(R.drawable.shape_rec_ff0f0c_corner_2dp);
                            } else {
                                holder.getTextView(R.id.goods_seckill_switch).setVisibility(View.GONE);
                            }
                        } else {
                            holder.getTextView(R.id.goods_seckill_switch).setText("开启秒杀");
                            holder.getTextView(R.id.goods_seckill_switch).setBackgroundResource(R.drawable.shape_rec_ff7200_corner_2dp);
                        }
                        // A groom value of 1 marks the recommended product, so the button offers
                        // to cancel; any other value offers to recommend.
                        if (commodity.getGroom() == 1) {
                            holder.getTextView(R.id.goods_recommend_switch).setText("取消推荐");
                        } else {
                            holder.getTextView(R.id.goods_recommend_switch).setText("推荐显示");
                        }
                    } else {
                        // Viewers never see the seckill switch, but a running seckill still puts
                        // the icon before the name.
                        holder.getTextView(R.id.goods_seckill_switch).setVisibility(View.GONE);
                        if (commodity.isIsseckill() && commodity.getSeckill() == 1){
                            SpannableString spannableString = new SpannableString("*" + commodity.getName());
                            Drawable drawable = ContextCompat.getDrawable(holderGetter.getHolder().getContext(), R.mipmap.goods_name_seckill);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            CenterAlignImageSpan imageSpan = new CenterAlignImageSpan(drawable);
                            spannableString.setSpan(imageSpan, 0, 1, 1);
                            holder.getTextView(R.id.goods_name).setText(spannableString);
                        }
                    }
                } else {
                    holder.getView(R.id.goods_actions).setVisibility(View.GONE);
                    holder.getView(R.id.goods_buy).setVisibility(View.GONE);
                    holder.getView(R.id.goods_disabled).setVisibility(View.VISIBLE);
                }
                // The status label repeats the availability test to choose between an enabled
                // buy-now label and a disabled invalid label.
                if (!commodity.isDeleted() && commodity.isEnable() && commodity.isShelf()) {
                    holder.getTextView(R.id.goods_disabled).setEnabled(true);
                    holder.getTextView(R.id.goods_disabled).setText("立即购买");
                } else {
                    holder.getTextView(R.id.goods_disabled).setEnabled(false);
                    holder.getTextView(R.id.goods_disabled).setText("已失效");
                }
                // Live type 3 overrides the choices above and hides the buy button and status
                // label even for usable products.
                if(liveType == 3){
                    holder.getView(R.id.goods_buy).setVisibility(View.GONE);
                    holder.getTextView(R.id.goods_disabled).setVisibility(View.GONE);
                }

                // Each layout id fills its own price views. The step-price case fills its list
                // only when the product has price steps.
                switch (getItemViewType(position)) {
                    case R.layout.item_goods_anchor_normal_single_price:
                        holder.getTextView(R.id.goods_single_price_value).setText(Utils.getRMBMoneyString(commodity.getMinPrice()));
                        break;
                    case R.layout.item_goods_anchor_normal_list_price:
                        if (commodity.getPrices() != null && !commodity.getPrices().isEmpty()) {
                            ((RecyclerView) holder.getView(R.id.goods_step_price)).setAdapter(new StepPriceAdapter(getContext(), commodity.getPrices()));
                            holder.getView(R.id.goods_step_price).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(getContext(), 56)));
                        }
                        break;
                    // The countdown gets the seckillminute value divided by 1000 as seconds, so
                    // 90000 starts the timer at 90. When the timer ends, the value is set to 0 and
                    // every row is redrawn.
                    case R.layout.item_goods_anchor_seckill_timer:
                        holder.getTextView(R.id.goods_buy).setEnabled(false);
                        timerControllerMap.put(position, TimerController.startTimer(holder.getView(R.id.timer), commodity.getSeckillminute() / 1000, new OnTimerEndListener() {
                            @Override
                            public void onTimerEnd() {
                                commodities.get(position).setSeckillminute(0);
                                notifyDataSetChanged();
                            }
                        }));
                    // The timer case has no break, so timer rows also get the seckill price,
                    // remaining stock and a per-person limit of 1.
                    case R.layout.item_goods_anchor_seckill_ing:
                        holder.getTextView(R.id.goods_seckill_price).setText(Utils.getRMBMoneyString(commodity.getSeckillmoney()));
                        holder.getTextView(R.id.goods_seckill_count).setText("剩余：" + commodity.getSeckillcount());
                        holder.getTextView(R.id.goods_seckill_personal_count).setText("单人购买：1");
                        // A buy button that is still enabled becomes disabled and shows a sold-out
                        // label once stock reaches 0 or less.
                        if (holder.getTextView(R.id.goods_buy).isEnabled() && commodity.getSeckillcount() <= 0) {
                            holder.getTextView(R.id.goods_buy).setEnabled(false);
                            holder.getTextView(R.id.goods_buy).setText("已抢完");
                        }
                        break;
                }

                holder.getView(R.id.goods_seckill_switch).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The action comes from the button's current text, so these case strings
                        // must match the labels set during binding exactly.
                        switch (((TextView) v).getText().toString()) {
                            case "开启秒杀":
                                SetSeckillDialog.show(holderGetter.getHolder().getFragmentManager(), live.getId(), commodity, new SetSeckillDialog.OnSetSuccessListener() {
                                    @Override
                                    public void onSetSuccess(int time) {
                                        // The list is reloaded so the row shows its new seckill
                                        // state. The dialog then reports the countdown in minutes
                                        // that the setup dialog returned.
                                        onRefresh();
                                        OneButtonDialog.newInstance("秒杀活动将在" + time + "分钟倒计时后正式开启。不要忘记推荐抢购哦~", "知道了").show(holderGetter.getHolder().getFragmentManager(), null);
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
                                        // Only the negative-button callback sends the cancel
                                        // request; the positive callback does nothing.
                                        cancelSeckill(commodity.getId());
                                    }
                                });
                                twoButtonDialog.show(holderGetter.getHolder().getFragmentManager(), null);
                                break;
                        }
                    }
                });

                holder.getView(R.id.goods_recommend_switch).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // As with the seckill switch, the displayed label decides whether a
                        // recommend or a cancel request is sent.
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

                // Tapping anywhere else on the row opens the product detail for this stream and
                // product.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GoodsDetailFragment.showGoodsDetail(view.getContext(), live.getId(), commodity.getId());
                    }
                });
            }

            @Override
            public int getItemCount() {
                return commodities.size();
            }
        };
        recyclerView.getRecyclerView().setAdapter(adapter);
        // The first load starts as soon as the adapter is attached.
        onRefresh();
        return this;
    }

    public HolderGetter<VideoFragment> getHolderGetter() {
        return holderGetter;
    }

    /**
     * Replaces the list reference instead of copying it, then queues a redraw.
     */
    public void setDatas(List<Live.Commodity> commodities) {
        this.commodities = commodities;
        notifyDataSetChanged();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stopping the timers removes their pending handler messages, so no countdown keeps
        // ticking after the view is gone.
        stopAllTimer();
    }

    /**
     * A failing stop is logged and skipped so the rest still stop. The map is emptied afterwards
     * either way.
     */
    private void stopAllTimer() {
        for (TimerController timerController : timerControllerMap.values()) {
            try {
                timerController.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        timerControllerMap.clear();
    }


    /**
     * Running countdowns are stopped first because the reload rebinds every row. The stream id is
     * sent as meetingId.
     */
    public void onRefresh() {
        stopAllTimer();
        holderGetter.getHolder().request(
                RequestBuilder.get()
                        .url("https://api.streamshop.example/meeting/commodityList")
                        .addParameter("meetingId", live.getId()),
                new RequestListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(Response response) {
                        if (response.isSuccess()) {
                            RequestResult result = response.convertDataToObject(RequestResult.class);
                            // The old list is emptied before setDatas swaps in the new list from
                            // the response.
                            commodities.clear();
                            setDatas(result.getAll());
                            // The first product with groom == 1 becomes the current recommendation
                            // and triggers getRecommend. The loop returns there, so later matches
                            // are ignored.
                            for (Live.Commodity commodity : commodities) {
                                if (commodity.getGroom() == 1) {
                                    curRecommCommodityId = commodity.getId();
                                    getRecommend();
                                    return;
                                }
                            }
                            // No product is recommended, so recommendNext will start from the
                            // first item.
                            curRecommCommodityId = "";
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {

                    }
                }
        );
    }

    /**
     * Fetches the recommended product's display data for this stream; a failure shows a generic
     * error toast.
     */
    private void getRecommend() {
        holderGetter.getHolder().request(
                RequestBuilder.get()
                        .url("https://api.streamshop.example/commodityseckill/meetingdisplay")
                        .addParameter("meetingId", live.getId()),
                new RequestListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(Response response) {
                        if (response.isSuccess()) {
                            LiveRecomCommodity commodity = response.convertDataToObject(LiveRecomCommodity.class);
                            // The result goes out as a broadcast with the product serialised to
                            // JSON under the commodity extra, so receivers elsewhere in the app
                            // can show it.
                            Intent intent = new Intent("win.smartown.mqtt.ACTION_LIVE_RECOMMEND");
                            intent.putExtra("commodity", GsonUtil.newGson().toJson(commodity));
                            holderGetter.getHolder().getActivity().sendBroadcast(intent);
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        ToastUtil.show("发生未知错误，请重试！");
                    }
                }
        );
    }

    /**
     * Marks one product as recommended. A loading indicator shows until the reply arrives; success
     * reloads the list, and a rejection toasts the server message.
     */
    private void setRecommend(String commodityId) {
        holderGetter.getHolder().request(
                RequestBuilder.post()
                        .url("https://api.streamshop.example/commodityseckill/recommendedgroom")
                        .addParameter("meetingId", live.getId())
                        .addParameter("commodityId", commodityId),
                new RequestListener() {
                    @Override
                    public void onStart() {
                        holderGetter.getHolder().showLoading();
                    }

                    @Override
                    public void onSuccess(Response response) {
                        holderGetter.getHolder().hideLoading();
                        if (response.isSuccess()) {
                            onRefresh();
                        } else {
                            ToastUtil.show(response.getMessage());
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        holderGetter.getHolder().hideLoading();
                    }
                }
        );
    }

    /**
     * Same request flow as setRecommend, but it withdraws the recommendation from the given
     * product.
     */
    private void cancelRecommend(String commodityId) {
        holderGetter.getHolder().request(
                RequestBuilder.post()
                        .url("https://api.streamshop.example/commodityseckill/notdisplaygroom")
                        .addParameter("meetingId", live.getId())
                        .addParameter("commodityId", commodityId),
                new RequestListener() {
                    @Override
                    public void onStart() {
                        holderGetter.getHolder().showLoading();
                    }

                    @Override
                    public void onSuccess(Response response) {
                        holderGetter.getHolder().hideLoading();
                        if (response.isSuccess()) {
                            onRefresh();
                        } else {
                            ToastUtil.show(response.getMessage());
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        holderGetter.getHolder().hideLoading();
                    }
                }
        );
    }

    /**
     * Same request flow again, ending the product's seckill for this stream; success reloads the
     * list so its switch label updates.
     */
    private void cancelSeckill(String commodityId) {
        holderGetter.getHolder().request(
                RequestBuilder.post()
                        .url("https://api.streamshop.example/commodityseckill/cancelseckill")
                        .addParameter("meetingId", live.getId())
                        .addParameter("commodityId", commodityId),
                new RequestListener() {
                    @Override
                    public void onStart() {
                        holderGetter.getHolder().showLoading();
                    }

                    @Override
                    public void onSuccess(Response response) {
                        holderGetter.getHolder().hideLoading();
                        if (response.isSuccess()) {
                            onRefresh();
                        } else {
                            ToastUtil.show(response.getMessage());
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        holderGetter.getHolder().hideLoading();
                    }
                }
        );
    }

    /**
     * Moves the recommendation to the next product in list order, wrapping at the end. With three
     * items and the current one at index 2, it recommends index 0.
     */
    public void recommendNext() {
        if (commodities == null) {
            return;
        }
        // With one product or none there is nothing to rotate to.
        if (commodities.size() <= 1) {
            return;
        }
        // With no current recommendation, the first product is chosen.
        if (TextUtils.isEmpty(curRecommCommodityId)) {
            setRecommend(commodities.get(0).getId());
            return;
        }

        int index = -1;
        for (int i = 0; i < commodities.size(); i++) {
            if (curRecommCommodityId.equals(commodities.get(i).getId())) {
                index = i;
                break;
            }
        }
        // When the current id is no longer in the list, or it is the last entry, the
        // recommendation restarts at index 0.
        if (index == -1) {
            setRecommend(commodities.get(0).getId());
        } else if (index == commodities.size() - 1) {
            setRecommend(commodities.get(0).getId());
        } else {
            setRecommend(commodities.get(index + 1).getId());
        }
    }

    /**
     * A per-second countdown that writes minutes and seconds into two text views inside the given
     * view and calls its listener once it reaches zero.
     */
    public static class TimerController {

        private int second;
        private OnTimerEndListener onTimerEndListener;
        private TextView minuteTextView;
        private TextView secondTextView;
        /**
         * A Handler made without a Looper uses the creating thread's looper, so the countdown
         * ticks run on that thread.
         */
        private Handler handler = new Handler() {

            @Override
            public void handleMessage(Message message) {
                // Message 11 is the tick this class schedules for itself; each one runs setTimer
                // again.
                if (message.what == 11) {
                    setTimer();
                }
            }
        };

        /**
         * 启动倒计时
         *
         * @param view      控件
         * @param time      时间 秒
         * @param timerListener 倒计时结束回调
         */
        public static TimerController startTimer(View view, int time, OnTimerEndListener timerListener) {
            return new TimerController(view, time, timerListener);
        }

        private TimerController(View view, int time, OnTimerEndListener timerListener) {
            second = time;
            onTimerEndListener = timerListener;
            minuteTextView = (TextView) view.findViewById(R.id.timer_minute);
            secondTextView = (TextView) view.findViewById(R.id.timer_second);
            // The first tick runs at once, so the starting value is shown without a one-second
            // wait.
            setTimer();
        }

        /**
         * Each tick shows the current value, schedules the next tick one second later and counts
         * down by one. At zero or below it stops and calls the listener instead.
         */
        private void setTimer() {
            if (second > 0) {
                handler.sendEmptyMessageDelayed(11, 1000);
                // Only minutes and seconds are shown: 3725 gives h 1, m 2 and s 5, and the display
                // reads minute 2, second 5.
                int h = second / 3600;
                int m = second % 3600 / 60;
                int s = second % 3600 % 60;
                minuteTextView.setText(Utils.getTime(m));
                secondTextView.setText(Utils.getTime(s));
                second--;
            } else {
                stop();
                onTimerEndListener.onTimerEnd();
            }
        }

        /**
         * Removes every pending message on this handler, so no further tick fires.
         */
        public void stop() {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Holds the commodity list read from the list response data.
     */
    public static class RequestResult {

        private List<Live.Commodity> all;

        public List<Live.Commodity> getAll() {
            return all;
        }
    }

    /**
     * Called once when a TimerController reaches zero.
     */
    public interface OnTimerEndListener {
        void onTimerEnd();
    }

    /**
     * The adapter update is posted to this view's message queue, so callers on any thread reach
     * the adapter on the UI thread.
     */
    private synchronized void notifyDataSetChanged() {
        post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }
}
