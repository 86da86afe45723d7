/*
 * Shows the commodities of one live session to viewers in a pull-to-refresh list, reloading them
 * from the server on every resume and every pull. The adapter picks each row's layout from the
 * commodity's state (flash sale counting down, flash sale running, single price, price list) and
 * binds it. Countdown rows start timers kept in timerControllerMap by position; these are stopped
 * before each reload and on pause. A successful load replaces the list, notifies the adapter on
 * the UI thread and broadcasts the first commodity whose groom flag is 1.
 */
package net.bravivan.yilive.live.product.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.Utils;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.goods.GoodsDetailFragment;
import net.bravivan.yilive.goods.adapter.StepPriceAdapter;
import net.bravivan.yilive.goods.entity.Price;
import net.bravivan.yilive.live.entity.Live;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

/**
 * 观众商品列表
 */
public class AudienceGoodsListFragment extends BaseNotifyFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Deserialized from the arguments in init; its id is sent as meetingId and passed to the goods
     * detail screen.
     */
    private Live live;

    /**
     * Cleared and refilled by the load callback and read by the adapter; the synchronized wrapper
     * guards single calls, not the clear-then-addAll sequence.
     */
    private List<Live.Commodity> commodities;
    /**
     * Countdown controllers keyed by adapter position; rebinding a position stops and replaces its
     * old controller, so there is at most one per position.
     */
    private HashMap<Integer, AnchorGoodsListFragment.TimerController> timerControllerMap;

    private RefreshableRecyclerView recyclerView;
    private RecyclerView.Adapter adapter;

    /**
     * The Live is passed as a JSON string under "live", which init parses back.
     */
    public static AudienceGoodsListFragment newInstance(Live live) {
        Bundle bundle = new Bundle();
        bundle.putString("live", GsonUtil.newGson().toJson(live));
        AudienceGoodsListFragment fragment = new AudienceGoodsListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run before findViews, because findViews attaches the adapter that init
        // creates.
        init();
        setContentView(R.layout.fragment_refreshable_recycler_view);
        findViews();
    }

    private void init() {
        live = GsonUtil.newGson().fromJson(getArguments().getString("live"), Live.class);
        commodities = Collections.synchronizedList(new ArrayList<Live.Commodity>());
        timerControllerMap = new HashMap<>();
        adapter = new EasyAdapter(getActivity()) {

            @Override
            public int getItemLayout(int viewType) {
                // The view type is the layout resource id itself, so it is returned unchanged.
                return viewType;
            }

            @Override
            public int getItemViewType(int position) {
                Live.Commodity commodity = commodities.get(position);
                // Flash-sale layouts need a sellable commodity (not deleted, enabled, on shelf)
                // with isIsseckill and seckill == 1; for example seckillminute 30000 gives the
                // timer layout and 0 gives the running layout. Anything else falls through to the
                // price-based layouts.
                if (!commodity.isDeleted() && commodity.isEnable() && commodity.isShelf() && commodity.isIsseckill()) {
                    if (commodity.getSeckill() == 1) {
                        if (commodity.getSeckillminute() > 0) {
                            return R.layout.item_goods_audience_seckill_timer;
                        } else {
                            return R.layout.item_goods_audience_seckill_ing;
                        }
                    }
                }
                // Null prices or any count other than one give the list layout; exactly one price
                // gives the single-price layout.
                List<Price> prices = commodity.getPrices();
                if (prices != null) {
                    if (prices.size() == 1) {
                        return R.layout.item_goods_audience_normal_single_price;
                    } else {
                        return R.layout.item_goods_audience_normal_list_price;
                    }
                }
                return R.layout.item_goods_audience_normal_list_price;
            }

            @Override
            public void onBindViewHolder(EasyViewHolder holder, final int position) {
                final Live.Commodity commodity = commodities.get(position);
                ImageLoadUtils.loadImage(getContext(), Utils.getMiddleImageUrl(commodity.getImage(0)), holder.getImageView(R.id.goods_image));
                holder.getTextView(R.id.goods_name).setText(commodity.getName());
                holder.getTextView(R.id.goods_market_price).setText(Utils.getRMBMoneyString(commodity.getMarketPrice()));
                // The buy button is set for every row before the switch; the flash-sale cases
                // below may disable it again.
                if (!commodity.isDeleted() && commodity.isEnable() && commodity.isShelf()) {
                    holder.getTextView(R.id.goods_buy).setEnabled(true);
                    holder.getTextView(R.id.goods_buy).setText("立即购买");
                } else {
                    holder.getTextView(R.id.goods_buy).setEnabled(false);
                    holder.getTextView(R.id.goods_buy).setText("已失效");
                }
                switch (getItemViewType(position)) {
                    case R.layout.item_goods_audience_normal_list_price:
                        // The list layout is also chosen for null or empty prices, so the
                        // step-price list is only filled when prices exist.
                        if (commodity.getPrices() != null && !commodity.getPrices().isEmpty()) {
                            RecyclerView stepPrice = (RecyclerView) holder.getView(R.id.goods_step_price);
                            stepPrice.setAdapter(new StepPriceAdapter(getContext(), commodity.getPrices()));
                        }
                        break;
                    case R.layout.item_goods_audience_normal_single_price:
                        // This layout is only chosen when prices has exactly one entry, so get(0)
                        // is present.
                        Price price = commodity.getPrices().get(0);
                        TextView goods_single_price_value = holder.getTextView(R.id.goods_single_price_value);
                        goods_single_price_value.setText(Utils.getRMBMoneyString(price.getPrice().doubleValue()));
                        break;
                    case R.layout.item_goods_audience_seckill_timer:
                        holder.getTextView(R.id.goods_seckill_price).setText(Utils.getRMBMoneyString(commodity.getSeckillmoney()));
                        holder.getTextView(R.id.goods_seckill_count).setText("剩余：" + commodity.getSeckillcount());
                        holder.getTextView(R.id.goods_seckill_personal_count).setText("单人购买：1");
                        // Buying stays disabled while the countdown runs, whatever the state set
                        // above.
                        holder.getTextView(R.id.goods_buy).setEnabled(false);
                        // A rebind of the same position, such as after notifyDataSetChanged, would
                        // otherwise leave an older timer still driving this row's timer view.
                        AnchorGoodsListFragment.TimerController oldController = timerControllerMap.remove(position);
                        if (oldController != null) {
                            try {
                                oldController.stop();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // seckillminute is divided by 1000 before being passed, e.g. 90000 becomes
                        // 90. When the timer ends the value is set to 0, so the rebind picks the
                        // running flash-sale layout.
                        timerControllerMap.put(position, AnchorGoodsListFragment.TimerController.startTimer(holder.getView(R.id.timer), commodity.getSeckillminute() / 1000, new AnchorGoodsListFragment.OnTimerEndListener() {
                            @Override
                            public void onTimerEnd() {
                                commodities.get(position).setSeckillminute(0);
                                notifyDataSetChanged();
                            }
                        }));
                        break;
                    case R.layout.item_goods_audience_seckill_ing:
                        holder.getTextView(R.id.goods_seckill_price).setText(Utils.getRMBMoneyString(commodity.getSeckillmoney()));
                        holder.getTextView(R.id.goods_seckill_count).setText("剩余：" + commodity.getSeckillcount());
                        holder.getTextView(R.id.goods_seckill_personal_count).setText("单人购买：1");
                        // Only an enabled button is changed, so a row already marked invalid keeps
                        // that text; a count of 0 or less marks it sold out.
                        if (holder.getTextView(R.id.goods_buy).isEnabled() && commodity.getSeckillcount() <= 0) {
                            holder.getTextView(R.id.goods_buy).setEnabled(false);
                            holder.getTextView(R.id.goods_buy).setText("已抢完");
                        }
                        break;
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GoodsDetailFragment.showGoodsDetail(v.getContext(), live.getId(), commodity.getId());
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
        // With no item animator, the full-list notifications redraw rows without change
        // animations.
        recyclerView.getRecyclerView().setItemAnimator(null);
        recyclerView.getSwipeRefreshLayout().setOnRefreshListener(this);
        recyclerView.getRecyclerView().setAdapter(adapter);
    }

    /**
     * Each stop is wrapped on its own so one failing controller does not keep the rest running;
     * the map is emptied afterwards.
     */
    private void stopAllTimer() {
        for (AnchorGoodsListFragment.TimerController timerController : timerControllerMap.values()) {
            try {
                timerController.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        timerControllerMap.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on each resume; the timers stopped in onPause are recreated when the reloaded
        // rows are bound.
        onRefresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopAllTimer();
    }

    @Override
    public void onRefresh() {
        // Timers are stopped first because the list is about to be replaced and their positions
        // may then hold other commodities.
        stopAllTimer();
        request(RequestBuilder.get().url("https://api.live-shop.example/meeting/commodityList").addParameter("meetingId", live.getId()), new RequestListener() {
            @Override
            public void onStart() {
                recyclerView.getSwipeRefreshLayout().setRefreshing(true);
            }

            @Override
            public void onFail(Throwable e) {
                recyclerView.complete();
            }

            @Override
            public void onSuccess(Response response) {
                // Ends the refresh indicator in both outcomes; on a failed response the current
                // list is left as it is.
                recyclerView.complete();
                if (response.isSuccess()) {
                    AnchorGoodsListFragment.RequestResult result = response.convertDataToObject(AnchorGoodsListFragment.RequestResult.class);
                    commodities.clear();
                    commodities.addAll(result.getAll());
                    notifyDataSetChanged();
                    // broadcast the first recommended commodity
                    for (Live.Commodity commodity : commodities) {
                        if (commodity.getGroom() == 1) {
                            Intent intent = new Intent("win.smartown.mqtt.ACTION_LIVE_RECOMMEND");
                            intent.putExtra("commodity", GsonUtil.newGson().toJson(commodity));
                            getActivity().sendBroadcast(intent);
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Posting to the RecyclerView makes the adapter update run on the view's UI thread, whichever
     * thread calls this, such as a timer-end callback.
     */
    private synchronized void notifyDataSetChanged() {
        recyclerView.getRecyclerView().post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }
}
