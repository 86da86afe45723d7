/*
 * Shows the paged evaluations of one commodity, which is passed in as JSON. openView serializes
 * the commodity into the arguments; onCreate parses it and builds the list and its adapter;
 * onViewCreated reports a count event and loads the first page. pageNo is shared state:
 * pull-to-refresh resets it to 1, load-more increments it before the request, and a failure steps
 * it back. Pages hold 20 entries, and a shorter page marks the end.
 */
package net.bravivan.yilive.goods;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.example.xlhratingbar_lib.XLHRatingBar;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.base.BaseActivity;
import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.PageData;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.goods.adapter.CommentAdapter;
import net.bravivan.yilive.goods.adapter.CommentImageAdapter;
import net.bravivan.yilive.goods.entity.Comment;
import net.bravivan.yilive.goods.entity.Commodity;
import net.bravivan.yilive.goods.entity.ImageArrayList;
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.view.FixedGridRecyclerView;
import net.bravivan.yilive.view.FooterAdapter;

import win.smartown.library.easyAdapter.EasyViewHolder;

/**
 * 商品评价
 */

public class GoodsCommentFragment extends BaseNotifyFragment {

    private Commodity commodity;

    private Context mContext;

    private RefreshableRecyclerView refreshableRecyclerView;
    private RecyclerView recyclerView;

    private int pageNo = 1;

    /**
     * The commodity travels as JSON under "objData", which onCreate reads back, so this fragment
     * expects to be opened through this method.
     */
    public static void openView(Context context, Commodity commodity) {
        Bundle bundle = new Bundle();
        bundle.putString("objData", GsonUtil.newGson().toJson(commodity));
        JumpUtil.jump(context, GoodsCommentFragment.class.getName(), "商品评价", bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_refreshable_recycler_view);
        commodity = GsonUtil.newGson().fromJson(getArguments().getString("objData"), Commodity.class);
        mContext = getContext();
        findViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        BaseActivity activity = getBaseActivity();
        if (activity != null) {
            // A count event is recorded for this commodity through the activity before the first
            // page is requested.
            activity.saveDataCount("107","",commodity.getId());
        }
        getCommentListData();
    }

    @Override
    protected void findViews() {
        refreshableRecyclerView = findView(R.id.refreshable_recycler_view);
        recyclerView = refreshableRecyclerView.getRecyclerView();
        registerViews();
    }


    @Override
    protected void registerViews() {
        // Each grid cell is a third of the screen width less 44dp; for example, on a 1080px screen
        // where 44dp is 132px, (1080 - 132) / 3 = 316px. The value is used as the cell height and
        // passed to the image adapter.
        imageSize = (int) ((ScreenUtil.getScreenWidth(mContext) - ScreenUtil.dip2pxbyFloat(mContext, 44)) / 3);
        refreshableRecyclerView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        refreshableRecyclerView.setOnLoadMoreListener(new RefreshableRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is advanced before the request, and onFail steps it back if the request
                // fails.
                pageNo++;
                getCommentListData();
            }
        });
        mAdapter = new FooterAdapter<Comment>(mContext) {
            @Override
            public int getItemLayout(int viewType) {
                return R.layout.item_goods_comment;
            }

            @Override
            public void onBindFooterViewHolder(EasyViewHolder viewHolder, int position) {
                Comment comment = mList.get(position);
                ImageLoadUtils.loadCircleImage(mContext, Utils.getSmallImageUrl(comment.getHead()), viewHolder.getImageView(R.id.comment_head));
                viewHolder.getTextView(R.id.comment_name).setText(comment.getEvaluationPerson());
                viewHolder.getTextView(R.id.comment_time).setText(CommentAdapter.getCommentTime(comment.getAddTime()));
                XLHRatingBar ratingBar = viewHolder.getView(R.id.comment_score);
                ratingBar.setCountSelected(comment.getEvaluationOfStar());
                viewHolder.getTextView(R.id.comment_content).setText(comment.getEvaluationContent());
                FixedGridRecyclerView imagesView = (FixedGridRecyclerView) viewHolder.getView(R.id.comment_images);
                imagesView.setItemHeight(imageSize);
                final ImageArrayList imageArrayList = comment.getImageArrayList();
                // A comment with no ImageArrayList hides the image grid and stops binding here.
                if(imageArrayList==null){
                    imagesView.setVisibility(View.GONE);
                    return;
                }
                final ArrayList<String> imageList = imageArrayList.getImageList();
                if (imageList.isEmpty()) {
                    imagesView.setVisibility(View.GONE);
                } else {
                    imagesView.setVisibility(View.VISIBLE);
                    imagesView.setAdapter(new CommentImageAdapter(mContext, imageSize, imageList));
                }
            }
        };
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Load-more is re-enabled because a short last page may have turned it off.
     */
    void refresh() {
        pageNo = 1;
        refreshableRecyclerView.setCanLoadMore(true);
        getCommentListData();
    }

    void getCommentListData() {
        // Without a commodity, nothing is requested.
        if (commodity == null) {
            return;
        }
        RequestBuilder requestBuilder = RequestBuilder.get()
                .url("https://api.shop.example/evaluation/findByCommodityIdAsAll")
                .addParameter("commodityId", commodity.getId())
                .addParameter("circleId", commodity.getCircleId())
                .addParameter("pageNo", "" + pageNo)
                .addParameter("pageSize", "20");
        request(requestBuilder, new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Response response) {
                refreshableRecyclerView.complete();
                if (response.isSuccess()) {
                    PageData pageData = response.convertDataToObject(PageData.class);
                    List<Comment> commentList = pageData.convertData(Comment.class);
                    // The first page clears the existing entries, so a refresh replaces the list
                    // instead of extending it.
                    if (pageNo == 1) {
                        mAdapter.clear();
                    }
                    mAdapter.setData(commentList);
                    mAdapter.notifyDataSetChanged();
                    // A page with fewer than 20 entries is the last one: the footer is shown and
                    // load-more stops. For example, 13 entries end paging, while exactly 20 allow
                    // one more request, which may come back empty.
                    mAdapter.setHaveFooter(commentList.size() < 20, recyclerView);
                    if (commentList.size() < 20) {
                        refreshableRecyclerView.setCanLoadMore(false);
                    }
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }

            @Override
            public void onFail(Throwable e) {
                refreshableRecyclerView.complete();
                // Rolling back makes the next load-more retry the same page; page 1 is never
                // decremented.
                if (pageNo > 1) {
                    pageNo--;
                }
                ToastUtil.show(e.getMessage());
            }
        });
    }

    private int imageSize;

    private FooterAdapter mAdapter;
}
