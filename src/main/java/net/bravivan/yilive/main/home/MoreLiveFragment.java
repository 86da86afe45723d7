/*
 * Lists live sessions in a paged, pull-to-refresh list: all sessions, or only one circle's
 * sessions when a circleId argument is given. onCreate reads that argument, wires the refresh and
 * load-more listeners, creates a GoodsVisibleController and the adapter, and then calls refresh.
 * Each row is bound by a new LiveStateController that gets this fragment, the live, its position
 * and the shared controller. Attached rows whose live has estate 0 and commodities are registered
 * with that controller, and notifyVisibleChanged redraws a single row. loadGeneration makes
 * callbacks from requests sent before the latest refresh be ignored, and pageNo is rolled back
 * when a page fails.
 */
package net.bravivan.yilive.main.home;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.base.HolderGetter;
import net.bravivan.yilive.base.PageLoadView;
import net.bravivan.yilive.circle.CircleInfoFragment;
import net.bravivan.yilive.main.home.entity.Live;
import net.bravivan.yilive.main.home.liveState.GoodsVisibleController;
import net.bravivan.yilive.main.home.liveState.LiveStateController;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

public class MoreLiveFragment extends BaseNotifyFragment implements PageLoadView, HolderGetter<BaseNotifyFragment> {

    private RefreshableRecyclerView recyclerView;
    private List<Live> lives;
    private GoodsVisibleController goodsVisibleController;
    private String circleId;
    /**
     * Holds the last requested page. refresh sets it to 0 and getNextPage increments it first, and
     * a failed page decrements it again.
     */
    private int pageNo = 0;
    /**
     * Each refresh increments this value, and both request callbacks compare it with the value
     * captured when the request was sent.
     */
    private int loadGeneration = 0;

    /**
     * An empty or null circleId here makes getNextPage request the unfiltered list.
     */
    public static void showMoreCircleLive(Context context,String circleId) {
        Bundle bundle = new Bundle();
        bundle.putString("circleId", circleId);
        JumpUtil.jump(context, MoreLiveFragment.class.getName(), "更多直播", bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("circleId")) {
                circleId = bundle.getString("circleId");
            }
        }


        setContentView(R.layout.fragment_refreshable_recycler_view);
        recyclerView = (RefreshableRecyclerView) findView(R.id.refreshable_recycler_view);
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
        goodsVisibleController = new GoodsVisibleController() {
            @Override
            public void notifyVisibleChanged(int holderIndex) {
                // Redraws only the row at that adapter position.
                recyclerView.getRecyclerView().getAdapter().notifyItemChanged(holderIndex);
            }
        };

        lives = new ArrayList<>();
        recyclerView.getRecyclerView().setItemAnimator(null);
        recyclerView.getRecyclerView().setAdapter(new EasyAdapter(getActivity()) {
            @Override
            public int getItemCount() {
                return lives.size();
            }

            @Override
            public void onViewAttachedToWindow(EasyViewHolder holder) {
                super.onViewAttachedToWindow(holder);
                // A row is registered by adapter position only while it is attached and its live
                // has estate 0 with a non-empty commodity list. Detaching removes that position.
                int pos = holder.getAdapterPosition();
                Live live = lives.get(pos);
                if (live.getEstate() == 0 && !live.getCommodities().isEmpty()) {
                    goodsVisibleController.addItem(pos);
                }
            }

            @Override
            public void onViewDetachedFromWindow(EasyViewHolder holder) {
                super.onViewDetachedFromWindow(holder);
                goodsVisibleController.removeItem(holder.getAdapterPosition());
            }

            @Override
            public int getItemLayout(int viewType) {
                return R.layout.item_live;
            }

            @Override
            public void onBindViewHolder(EasyViewHolder viewHolder, int position) {
                final Live live = lives.get(position);

                // Each row is the screen width minus 20dp wide, with a height of 4/7 of that
                // width. For example, 1060 px gives 1060/7*4 = 605.7, truncated to 605.
                float mScreenWidth = ScreenUtil.getScreenWidth(getContext()) - ScreenUtil.dip2px(getContext(), 20);//屏幕宽度

                //加载直播图片的背景，将宽高赋予布局
                int width = (int) (mScreenWidth);
                int height = (int) (mScreenWidth / 7 * 4);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
                viewHolder.getView(R.id.live_content).setLayoutParams(layoutParams);
                ImageLoadUtils.loadBannerImage(getContext(), Utils.getBigImageUrl(live.getBackground()), viewHolder.getImageView(R.id.live_background));
                ImageLoadUtils.loadCircleImage(getContext(), Utils.getSmallImageUrl(live.getHead()), viewHolder.getImageView(R.id.live_holder_head));
                viewHolder.getTextView(R.id.live_name).setText(live.getName());
                viewHolder.getTextView(R.id.live_holder_name).setText(live.getCirclename());
                viewHolder.getTextView(R.id.live_dianzan).setText(live.getThumUp() + "");
                // A fresh controller is made on every bind. It gets the position and the shared
                // controller so it can ask for this row to be redrawn.
                new LiveStateController().bindView(viewHolder.itemView, MoreLiveFragment.this, live,
                        position, goodsVisibleController);

                viewHolder.getView(R.id.live_holder_area).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // The circle home page receives the circle id as a string.
                        bundle.putString("circleId", live.getCircleId() + "");
                        JumpUtil.jump(v.getContext(), CircleInfoFragment.class.getName(), "圈子首页", bundle);

                    }
                });

            }
        });

        refresh();
    }

    @Override
    public void refresh() {
        // Tracked positions are cleared because they stop matching any row once the list is
        // emptied. The generation is bumped before getNextPage captures it.
        goodsVisibleController.clear();
        loadGeneration++;
        pageNo = 0;
        lives.clear();
        recyclerView.getRecyclerView().getAdapter().notifyDataSetChanged();
        recyclerView.clear();
        // Load-more is re-enabled after a short page turned it off.
        recyclerView.setCanLoadMore(true);
        getNextPage();
    }

    @Override
    public void getNextPage() {
        pageNo++;
        final int generation = loadGeneration;
        RequestBuilder request = RequestBuilder.get();
        // An empty circleId requests the general list. Otherwise the circle list is requested with
        // the circle parameter.
        if (TextUtils.isEmpty(circleId)) {
            request.url("https://api.shop.example/meeting/meetingList");
        } else {
            request.url("https://api.shop.example/meeting/meetingcircleList")
                    .addParameter("circle", circleId);
        }
        request.addParameter("pageNo", pageNo + "")
                .addParameter("pageSize", "20");
        request(request, new RequestListener() {
            @Override
            public void onStart() {
                startLoading();
            }

            @Override
            public void onFail(Throwable t) {
                if (generation != loadGeneration) {
                    return;
                }
                finishLoading();
                // Rolling back lets the next load-more retry the same page. For example, if page 3
                // fails, pageNo returns to 2 and the next call asks for 3 again.
                pageNo--;
            }

            @Override
            public void onSuccess(Response response) {
                if (generation != loadGeneration) {
                    return;
                }
                finishLoading();
                if (response.isSuccess()) {
                    List<Live> list = response.convertDataToList(Live.class);
                    // A page shorter than 20 is the last one, so load-more is turned off.
                    if (list.size() < 20) {
                        recyclerView.setCanLoadMore(false);
                    }
                    lives.addAll(list);
                    recyclerView.getRecyclerView().getAdapter().notifyDataSetChanged();
                } else {
                    // An unsuccessful response also rolls back pageNo, so that page is requested
                    // again.
                    pageNo--;
                }
            }
        });
    }

    @Override
    public void startLoading() {
        // The pull-to-refresh spinner is shown only for the first page.
        if (pageNo == 1) {
            recyclerView.getSwipeRefreshLayout().setRefreshing(true);
        }
    }

    @Override
    public void finishLoading() {
        recyclerView.complete();
    }

    @Override
    public BaseNotifyFragment getHolder() {
        return this;
    }
}
