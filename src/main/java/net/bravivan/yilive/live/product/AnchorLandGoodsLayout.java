/*
 * Shows a live session's commodities as swipeable pages and, for the anchor, lets each one be
 * recommended or un-recommended. setHolderGetter stores the session, role, request holder and live
 * type, then calls onRefresh, which requests the commodity list and passes it to setDatas to
 * rebuild the pager. After each list load, the first commodity with groom 1 becomes
 * curRecommCommodityId, and getRecommend broadcasts its display data. The recommend switch on each
 * page and recommendNext both post through setRecommend or cancelRecommend, and a successful post
 * calls onRefresh again, so the pages and the current recommendation come only from the server.
 * setHolderGetter must run before onRefresh, recommendNext or any switch tap, because those use
 * live and holderGetter.
 */
package net.bravivan.yilive.live.product;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.LogUtil;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.base.HolderGetter;
import net.bravivan.yilive.goods.GoodsDetailFragment;
import net.bravivan.yilive.live.VideoFragment;
import net.bravivan.yilive.live.entity.Live;
import net.bravivan.yilive.live.entity.LiveRecomCommodity;
import net.bravivan.yilive.utils.ToastUtil;

public class AnchorLandGoodsLayout extends RelativeLayout implements View.OnClickListener {

    private View anchorBack;
    private ViewPager viewPager;
    private List<Live.Commodity> commodities;
    private Live live;
    /**
     * When true, available pages show the recommend switch instead of the buy button.
     */
    private boolean anchor;
    private HolderGetter<VideoFragment> holderGetter;
    /**
     * When set to 3, every page hides both its buy button and its state label, whatever the
     * commodity's state or the role. It stays 0 until setHolderGetter sets it.
     */
    private int liveType = 0;

    public AnchorLandGoodsLayout(Context context) {
        this(context, null);
    }

    public AnchorLandGoodsLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout into this view and wires the close button. initialPager runs before any
     * data arrives, so commodities starts as an empty list rather than null.
     */
    public AnchorLandGoodsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_anchor_goods_layout, this, true);
        anchorBack = findViewById(R.id.anchor_view_back);
        viewPager = (ViewPager) findViewById(R.id.anchor_views);
        findViewById(R.id.anchor_backs).setOnClickListener(this);
        initialPager();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.anchor_backs) {
            // Only hides the panel. The adapter and commodities are kept, so showing it again
            // displays the same pages without a reload.
            setVisibility(GONE);
        }
    }

    private void initialPager() {
        commodities = new ArrayList<>();
        // Adds a 16dp gap between neighbouring pages.
        viewPager.setPageMargin(ScreenUtil.dip2px(getContext(), 16));
        // Forward touches on the background area to the pager so it can be swiped from there
        anchorBack.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The pager's own result is returned, so the background consumes the gesture
                // whenever the pager handles it.
                return viewPager.onTouchEvent(event);
            }
        });
    }

    /**
     * Stores the session context and starts the list request straight away. live and holderGetter
     * are used by onRefresh at once, so both must be non-null. Returns this so calls can be
     * chained.
     */
    public AnchorLandGoodsLayout setHolderGetter(Live live, boolean anchor, HolderGetter<VideoFragment> holderGetter, int liveType) {
        this.live = live;
        this.anchor = anchor;
        this.holderGetter = holderGetter;
        this.liveType = liveType;
        onRefresh();
        return this;
    }

    public HolderGetter<VideoFragment> getHolderGetter() {
        return holderGetter;
    }

    /**
     * Each call swaps the list reference and installs a new adapter instead of notifying the old
     * one. The offscreen limit equals the list size, so every page stays built: for example, 4
     * commodities give a limit of 4.
     */
    public void setDatas(List<Live.Commodity> datas) {
        commodities = datas;
        AnchorAdapter anchorAdapter = new AnchorAdapter();
        viewPager.setAdapter(anchorAdapter);
        viewPager.setOffscreenPageLimit(datas.size());
    }

    private class AnchorAdapter extends PagerAdapter {
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the item view itself, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public int getCount() {
            // A null list is treated as zero pages.
            if (commodities == null)
                return 0;
            return commodities.size();
        }

        @Override
        public Object instantiateItem(final ViewGroup container, int position) {
            // The position indexes straight into the current commodities list, which setDatas
            // replaces together with the adapter.
            final Live.Commodity commodity = commodities.get(position);
            View view = createSinglePrice(position, commodity);

            container.addView(view);
            // Tapping anywhere on a page opens the detail for this session's id and the captured
            // commodity's id.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    GoodsDetailFragment.showGoodsDetail(view.getContext(), live.getId(), commodity.getId());
                }
            });
            return view;
        }

        // Forces all pages to be recreated when the data set changes
        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }

        private View createSinglePrice(int position, Live.Commodity commodity) {
            // The layout is inflated with a null parent, so it is not attached here;
            // instantiateItem adds it to the container.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_pager_goods_anchor_normal_single_price, null);
            initialPublicView(view, commodity, position);
            ((TextView) view.findViewById(R.id.goods_single_price_value)).setText(Utils.getRMBMoneyString(commodity.getMinPrice()));
            return view;
        }

        private void initialPublicView(View view, final Live.Commodity commodity, int position) {
            // Only the commodity's first image is shown, in its middle-size form.
            String url = Utils.getMiddleImageUrl(commodity.getImage(0));
            ImageLoadUtils.loadImage(getContext(), url, (ImageView) view.findViewById(R.id.goods_image));
            ((TextView) view.findViewById(R.id.goods_name)).setText(commodity.getName());
            // The badge shows the one-based position: page index 0 shows "1", index 4 shows "5".
            String seckillNum = (position + 1) + "";
            ((TextView) view.findViewById(R.id.goods_seckill_num)).setText(seckillNum);
            view.findViewById(R.id.goods_state).setVisibility(View.GONE);
            // A commodity counts as unavailable if it is deleted, disabled or off shelf. Its
            // actions are then hidden and the state label is shown instead.
            if (commodity.isDeleted() || !commodity.isEnable() || !commodity.isShelf()) {
                view.findViewById(R.id.goods_actions).setVisibility(View.GONE);
                view.findViewById(R.id.goods_state).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.goods_actions).setVisibility(View.VISIBLE);
                view.findViewById(R.id.goods_state).setVisibility(View.GONE);
                // The anchor gets the recommend switch and viewers get the buy button. The switch
                // is not shown on pages for viewers.
                if (anchor) {
                    view.findViewById(R.id.goods_buy).setVisibility(View.GONE);
                    view.findViewById(R.id.goods_recommend_switch).setVisibility(View.VISIBLE);
                    // Groom 1 marks the commodity that is being recommended now, so its switch
                    // shows the cancel label. Any other value shows the recommend label.
                    if (commodity.getGroom() == 1) {
                        ((TextView) view.findViewById(R.id.goods_recommend_switch)).setText("取消推荐");
                        view.findViewById(R.id.goods_recommend_switch).setBackgroundResource(R.drawable.shape_rec_565656_corner_2dp);
                    } else {
                        ((TextView) view.findViewById(R.id.goods_recommend_switch)).setText("推荐显示");
                        view.findViewById(R.id.goods_recommend_switch).setBackgroundResource(R.drawable.shape_rec_ff7200_corner_2dp);
                    }
                } else {
                    view.findViewById(R.id.goods_buy).setVisibility(View.VISIBLE);
                }
            }

            // The state label's text and enabled flag follow the same availability test as above.
            // They are set separately from its visibility.
            if (!commodity.isDeleted() && commodity.isEnable() && commodity.isShelf()) {
                view.findViewById(R.id.goods_state).setEnabled(true);
                ((TextView) view.findViewById(R.id.goods_state)).setText("立即购买");
            } else {
                view.findViewById(R.id.goods_state).setEnabled(false);
                ((TextView) view.findViewById(R.id.goods_state)).setText("已失效");
            }

            // Runs after the role checks, so it overrides the visibility they chose.
            if (liveType == 3) {
                view.findViewById(R.id.goods_buy).setVisibility(View.GONE);
                view.findViewById(R.id.goods_state).setVisibility(View.GONE);
            }

            // The action is chosen by matching the switch's current text against the two labels
            // set above. The strings here must equal those exactly, and any other text does
            // nothing.
            view.findViewById(R.id.goods_recommend_switch).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    String text = ((TextView) view).getText().toString();
                    switch (text) {
                        case "推荐显示":
                            setRecommend(commodity.getId());
                            break;
                        case "取消推荐":
                            cancelRecommend(commodity.getId());
                            break;
                    }
                }
            });
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }

    /**
     * Loads the session's commodity list. Errors from the request are ignored, and a response that
     * is not successful changes nothing.
     */
    public void onRefresh() {
        holderGetter.getHolder().request(RequestBuilder.get().url("https://api.live-service.example/meeting/commodityList")
                        .addParameter("meetingId", live.getId()),
                new RequestListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(Response response) {
                        if (response.isSuccess()) {
                            RequestResult requestResult = response.convertDataToObject(RequestResult.class);
                            commodities.clear();
                            // The pager is rebuilt from the server's list before the recommended
                            // commodity is searched for, so the loop scans the new data.
                            setDatas(requestResult.getAll());

                            // Only the first commodity with groom 1 counts, because the return
                            // ends the scan. If none has it, the id becomes empty, which
                            // recommendNext treats as no current recommendation.
                            for (Live.Commodity commodity : commodities) {
                                if (commodity.getGroom() == 1) {
                                    curRecommCommodityId = commodity.getId();
                                    getRecommend();
                                    return;
                                }
                            }
                            curRecommCommodityId = "";
                        }
                    }

                    @Override
                    public void onFail(Throwable throwable) {

                    }
                });
    }

    /**
     * Stays null until the first successful list load. TextUtils.isEmpty treats null and "" the
     * same way.
     */
    private String curRecommCommodityId;

    /**
     * Fetches the session's displayed recommendation and broadcasts it as a Gson JSON string
     * through the host fragment's activity. It is called only after a list load finds a commodity
     * with groom 1.
     */
    private void getRecommend() {
        holderGetter.getHolder().request(RequestBuilder.get().url("https://api.live-service.example/commodityseckill/meetingdisplay")
                        .addParameter("meetingId", live.getId()),
                new RequestListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(Response response) {
                        if (response.isSuccess()) {
                            LogUtil.logError("error,commodity", response.toString());
                            LiveRecomCommodity recomCommodity = response.convertDataToObject(LiveRecomCommodity.class);
                            Intent intent = new Intent("win.smartown.mqtt.ACTION_LIVE_RECOMMEND");
                            intent.putExtra("commodity", GsonUtil.newGson().toJson(recomCommodity));
                            holderGetter.getHolder().getActivity().sendBroadcast(intent);
                        }
                    }

                    @Override
                    public void onFail(Throwable throwable) {
                        // Only a failed request shows the error toast. A response that is not
                        // successful is dropped without a message.
                        ToastUtil.show("发生未知错误，请重试！");
                    }
                });
    }

    /**
     * Asks the server to recommend this commodity, showing the holder's loading indicator until
     * the request succeeds or fails. On success it reloads the list, which updates
     * curRecommCommodityId and broadcasts again. On a server-side error it shows the server's
     * message.
     */
    private void setRecommend(String commodityId) {
        holderGetter.getHolder().request(RequestBuilder.post().url("https://api.live-service.example/commodityseckill/recommendedgroom")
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
                    public void onFail(Throwable throwable) {
                        holderGetter.getHolder().hideLoading();
                    }
                });
    }

    /**
     * Mirrors setRecommend with a different endpoint. Its success path also reloads the list, so
     * the pages pick up the cleared groom flag.
     */
    private void cancelRecommend(String commodityId) {
        holderGetter.getHolder().request(RequestBuilder.post().url("https://api.live-service.example/commodityseckill/notdisplaygroom")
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
                    public void onFail(Throwable throwable) {
                        holderGetter.getHolder().hideLoading();
                    }
                });
    }

    /**
     * Moves the recommendation one step forward and wraps around. With the list [A, B, C]: no
     * current id gives A, A gives B, C gives A, and an id not in the list gives A. With fewer than
     * two commodities it does nothing.
     */
    public void recommendNext() {
        if (commodities == null) {
            return;
        }

        if (commodities.size() <= 1) {
            return;
        }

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
        if (index == -1) {
            setRecommend(commodities.get(0).getId());
        } else {
            if (index == commodities.size() - 1) {
                setRecommend(commodities.get(0).getId());
            } else {
                setRecommend(commodities.get(index + 1).getId());
            }
        }
    }

    /**
     * Holds the converted data of the list response. Its list becomes the pager's data through
     * setDatas.
     */
    public static class RequestResult {
        private List<Live.Commodity> all;

        public RequestResult(List<Live.Commodity> all) {
            this.all = all;
        }

        public List<Live.Commodity> getAll() {
            return all;
        }
    }
}
