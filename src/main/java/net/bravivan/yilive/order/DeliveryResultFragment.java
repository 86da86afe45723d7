/*
 * Shows the screen after an order's receipt is confirmed: a header with a button to comment on the
 * order, followed by a paged two-column grid of recommended goods. On view creation it starts the
 * first page request and broadcasts an order-received intent. Load-more raises pageNo and requests
 * again, and every success hands the page to the adapter and sets the footer and load-more state
 * from the page size. The adapter puts the header at position 0, goods after it, and a footer
 * after the last good.
 */
package net.bravivan.yilive.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.goods.GoodsDetailFragment;
import net.bravivan.yilive.main.farm.entity.HotGoods;
import net.bravivan.yilive.user.comment.CommitCommentFragment;
import net.bravivan.yilive.utils.Thumbnail;
import net.bravivan.yilive.view.FooterAdapter;
import net.bravivan.yilive.view.HomeMarginDecoration;
import net.bravivan.yilive.view.NoDoubleClickListener;

import win.smartown.library.easyAdapter.EasyViewHolder;

public class DeliveryResultFragment extends BaseNotifyFragment implements View.OnClickListener {

    private String orderId;
    private Context mContext;
    private RefreshableRecyclerView refreshView;
    private RecyclerView mRecyclerView;
    /**
     * 1-based page for findCommodityByRandom. Load-more increments it, and any unsuccessful
     * response or failure decrements it.
     */
    private int pageNo = 1;
    private FooterAdapter<HotGoods> mAdapter;

    public static void show(Context context, String orderId) {
        Bundle bundle = new Bundle();
        bundle.putString("orderId", orderId);
        JumpUtil.jump(context, DeliveryResultFragment.class.getName(), "收货成功", bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_refreshable_recycler_view);
        init();
        findViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        getRecordGoods();
        // Sent once when the view is created, independent of whether the goods request succeeds.
        mContext.sendBroadcast(new Intent("net.bravivan.yilive.action_order_received"));
    }

    private void init() {
        Bundle bundle = getArguments();
        orderId = bundle.getString("orderId");
        mContext = getContext();
    }

    @Override
    protected void findViews() {
        refreshView = (RefreshableRecyclerView) findView(R.id.refreshable_recycler_view);
        mRecyclerView = refreshView.getRecyclerView();
        registerViews();
    }

    @Override
    protected void registerViews() {
        refreshView.setEnabled();
        refreshView.setOnLoadMoreListener(new RefreshableRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Advances to the next page before requesting. The page number is changed back if
                // the request fails.
                pageNo++;
                getRecordGoods();
            }
        });
        // Position 0, the header, spans both columns and every other cell takes one. The adapter's
        // ifGridLayoutManager can install its own lookup over this one.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position == 0 ? gridLayoutManager.getSpanCount() : 1;
            }
        });
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.addItemDecoration(new HomeMarginDecoration(getResources().getDimensionPixelSize(R.dimen.x5), 2));
        // 视图类型: 3 头部, 1 商品, 2 底部
        mAdapter = new FooterAdapter<HotGoods>(mContext) {

            @Override
            public int getItemLayout(int viewType) {
                // View type 3 is the header layout; both goods and the footer get the goods layout
                // here.
                return viewType == 3 ? R.layout.item_delivery_result : R.layout.item_farm_home_hot_goods;
            }

            @Override
            public void onBindFooterViewHolder(EasyViewHolder holder, int position) {
                switch (getItemViewType(position)) {
                    case 3:
                        holder.getView(R.id.img_record_title).setVisibility(mList.size() > 0 ? View.VISIBLE : View.GONE);
                        holder.getView(R.id.go_comment_btn).setOnClickListener(DeliveryResultFragment.this);
                        break;
                    case 1:
                        // Goods start at position 1, so the list index is position - 1. Each cell
                        // shows the first image's 370 thumbnail, the name and the minimum price,
                        // and opens the goods detail on tap.
                        final HotGoods goodsData = mList.get(position - 1);
                        ImageLoadUtils.loadImage(mContext, Thumbnail.get370(goodsData.getImageList().get(0)), holder.getImageView(R.id.iv_goods_cover));
                        holder.getTextView(R.id.tv_goods_title).setText(goodsData.getName());
                        holder.getTextView(R.id.tv_goods_min_price).setText(Utils.getRMBMoneyString(goodsData.getMinprice().doubleValue()));
                        holder.itemView.setOnClickListener(new NoDoubleClickListener() {
                            @Override
                            public void onNoDoubleClick(View v) {
                                GoodsDetailFragment.showGoodsDetail(mContext, "", goodsData.getId());
                            }
                        });
                        break;
                }
            }

            @Override
            public int getItemCount() {
                // Adds one for the header row on top of what FooterAdapter counts.
                return super.getItemCount() + 1;
            }

            @Override
            public int getItemViewType(int position) {
                // With 3 goods, position 0 is the header, positions 1 to 3 are goods, and position
                // 4 (mList.size() + 1) is the footer.
                if (position == 0) {
                    return 3;
                } else if (position == mList.size() + 1) {
                    return 2;
                } else {
                    return 1;
                }
            }

            @Override
            public void ifGridLayoutManager(RecyclerView recyclerView) {

                if (recyclerView == null)
                    return;
                final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

                if (layoutManager instanceof GridLayoutManager) {
                    ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            return (position == 0 || position == getItemCount() - 1) ? ((GridLayoutManager) layoutManager).getSpanCount() : 1;
                        }
                    });
                }
            }


        };
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_comment_btn:
                // Opens the comment page for this order, then closes the hosting container so
                // going back skips this screen.
                CommitCommentFragment.Companion.comment(mContext, orderId);
                ContainerActivity activity = getContainerActivity();
                if (activity != null) {
                    activity.finish();
                }
                break;
        }
    }

    private void getRecordGoods() {
        request(
                RequestBuilder.post().url("https://api.shop.example/commodity/findCommodityByRandom")
                        .addParameter("sort", "-1")
                        .addParameter("pageNo", pageNo + "")
                        .addParameter("pageSize", "20"),
                new RequestListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(Response response) {
                        refreshView.complete();
                        refreshView.setEnabled();

                        if (response.isSuccess()) {
                            List<HotGoods> list = response.convertDataToList(HotGoods.class);
                            mAdapter.setData(list);
                            // An empty first page leaves the footer setting untouched. Otherwise a
                            // page shorter than 20 turns the footer on; for example, 12 items
                            // turns it on, while 20 turns it off.
                            if (pageNo != 1 || list.size() > 0)
                                mAdapter.setHaveFooter(list.size() < 20, mRecyclerView);
                            // Only a full page of 20 allows another load-more, since a shorter
                            // page means no more results.
                            refreshView.setCanLoadMore(list.size() == 20);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            pageNo--;
                        }
                    }

                    @Override
                    public void onFail(Throwable error) {
                        // A failure ends the refresh state and steps the page number back. The list
                        // is left as it is.
                        refreshView.complete();
                        refreshView.setEnabled();
                        pageNo--;
                    }
                });
    }
}
