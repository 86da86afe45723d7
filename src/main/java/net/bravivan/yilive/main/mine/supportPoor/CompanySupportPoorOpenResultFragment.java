/*
 * Shows the result after enterprise support has been opened. A header with a success title and a
 * button sits above a two-column grid of goods that loads page by page. onCreate keeps the
 * context, then findViews calls registerViews, which sets up the grid, spacing, adapter and
 * load-more hook. onViewCreated requests the first page, and each load-more requests the next
 * through pageNo. That counter goes up before a request and back down when the request fails. The
 * header button goes to the main screen's "mine" tab and closes this page.
 */
package net.bravivan.yilive.main.mine.supportPoor;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.goods.GoodsDetailFragment;
import net.bravivan.yilive.main.MainActivity;
import net.bravivan.yilive.main.farm.entity.HotGoods;
import net.bravivan.yilive.utils.Thumbnail;
import net.bravivan.yilive.view.FooterAdapter;
import net.bravivan.yilive.view.HomeMarginDecoration;
import net.bravivan.yilive.view.NoDoubleClickListener;

import win.smartown.library.easyAdapter.EasyViewHolder;

/**
 * 企业帮扶开通结果
 */

public class CompanySupportPoorOpenResultFragment extends BaseNotifyFragment implements View.OnClickListener {
    /**
     * Taken in init before findViews runs. The layout manager, the adapter, image loading and
     * navigation all use it.
     */
    private Context mContext;
    private RecyclerView mRecyclerView;
    private FooterAdapter<HotGoods> mAdapter;
    private RefreshableRecyclerView refreshView;

    public static void open(Context context) {
        JumpUtil.jump(context, CompanySupportPoorOpenResultFragment.class.getName(), "企业帮扶");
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
        // Only the first page is requested here; later pages come through load-more.
        getRecordGoods();
    }

    private void init() {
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
                getRecordGoods();
            }
        });


        // A two-column grid where position 0, the header, spans both columns. When the adapter's
        // ifGridLayoutManager runs, it installs a lookup that also widens the last position,
        // replacing this one.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position == 0 ? gridLayoutManager.getSpanCount() : 1;
            }
        });
        mRecyclerView.setLayoutManager(gridLayoutManager);

        // Spacing comes from the x5 dimension, for 2 columns.
        mRecyclerView.addItemDecoration(new HomeMarginDecoration(getResources().getDimensionPixelSize(R.dimen.x5), 2));
        mAdapter = new FooterAdapter<HotGoods>(mContext) {
            @Override
            public void onBindFooterViewHolder(EasyViewHolder holder, int position) {
                // view types: 3 header, 1 goods item, 2 footer
                switch (getItemViewType(position)) {
                    case 3:
                        // The header's record title image is hidden while there are no goods.
                        holder.getView(R.id.img_record_title).setVisibility(mList.size() <= 0 ? View.GONE : View.VISIBLE);
                        holder.getTextView(R.id.tv_title).setText("开通成功！");
                        holder.getTextView(R.id.go_comment_btn).setText("查看消费帮扶");

                        holder.getView(R.id.go_comment_btn).setOnClickListener(CompanySupportPoorOpenResultFragment.this);
                        break;
                    case 1:
                        // Goods positions are offset by one for the header: position 1 reads mList
                        // index 0.
                        final HotGoods goodsData = mList.get(position - 1);
                        // The cover is the first image URL passed through Thumbnail.get370.
                        ImageLoadUtils.loadImage(mContext, Thumbnail.get370(goodsData.getImageList().get(0)), holder.getImageView(R.id.iv_goods_cover));
                        holder.getTextView(R.id.tv_goods_title).setText(goodsData.getName());
                        holder.getTextView(R.id.tv_goods_min_price).setText(Utils.getRMBMoneyString(goodsData.getMinprice().doubleValue()));
                        holder.itemView.setOnClickListener(new NoDoubleClickListener() {
                            @Override
                            public void onNoDoubleClick(View view) {
                                // Opens goods detail with an empty first argument and the goods
                                // id.
                                GoodsDetailFragment.showGoodsDetail(mContext, "", goodsData.getId());
                            }
                        });
                        break;
                    case 2:
                        break;
                }
            }

            @Override
            public int getItemViewType(int position) {
                // For example, with 3 goods, position 0 gives 3, positions 1 to 3 give 1, and
                // position 4 gives 2.
                if (position == 0) {
                    return 3;
                } else if (position == mList.size() + 1) {
                    return 2;
                } else {
                    return 1;
                }
            }

            @Override
            public int getItemCount() {
                // Adds one slot for the header to the count FooterAdapter reports.
                return super.getItemCount() + 1;
            }

            @Override
            public void ifGridLayoutManager(RecyclerView recyclerView) {
                if (recyclerView == null) {
                    return;
                }
                final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof GridLayoutManager) {
                    ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // With a count of N, positions 0 and N−1 take both spans, and every
                            // other position takes one of the two.
                            return (position == 0 || position == getItemCount() - 1)
                                    ? ((GridLayoutManager) layoutManager).getSpanCount() : 1;
                        }
                    });
                }
            }

            @Override
            public int getItemLayout(int viewType) {
                // Only the header has its own layout; goods rows and the footer both use the goods
                // layout.
                return viewType == 3 ? R.layout.item_delivery_result : R.layout.item_farm_home_hot_goods;
            }
        };
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_comment_btn:
                // Goes to the main activity on its "mine" tab, then closes this page.
                MainActivity.goMain(mContext, "mine");
                finish();
                break;
          
        }
    }

    /**
     * Starts at 0, so the first request asks for page 1.
     */
    private int pageNo;

    //获取爆款商品
    private void getRecordGoods() {
        // Incremented before the request. onFail and a non-success response decrement it, so the
        // next load retries the same page: if page 2 fails, the counter returns to 1 and the next
        // load asks for 2 again.
        pageNo++;
        request(RequestBuilder.post().url("https://api.shop.example/commodity/findCommodityByRandom")
                .addParameter("sort", "-1")
                .addParameter("pageNo", "" + pageNo)
                .addParameter("pageSize", "20"), new RequestListener() {
            @Override
            public void onFail(Throwable t) {
                refreshView.complete();
                refreshView.setEnabled();
                pageNo--;
            }

            @Override
            public void onSuccess(Response response) {
                refreshView.complete();
                refreshView.setEnabled();
                // A non-success response stops the refresh indicator and steps the page back, with
                // no message.
                if (response.isSuccess()) {
                    List<HotGoods> list = response.convertDataToList(HotGoods.class);
                    mAdapter.setData(list);
                    // The footer is set on every load except a first page that came back empty. It
                    // is turned on when fewer than 20 items arrived: 12 items on page 1 turns it
                    // on, and 20 items turns it off.
                    if ((pageNo == 1 && list.size() > 0) || pageNo != 1) {
                        mAdapter.setHaveFooter(list.size() < 20, mRecyclerView);
                    }
                    // Load-more stays available only when a full page of exactly 20 items arrived.
                    refreshView.setCanLoadMore(list.size() == 20);

                    mAdapter.notifyDataSetChanged();
                } else {
                    pageNo--;
                }
            }

            @Override
            public void onStart() {

            }
        });
    }

}
