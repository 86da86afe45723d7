/*
 * Shows the user's paged list of "other" cards (shopping, meal and ticket vouchers) in a
 * pull-to-refresh RecyclerView and opens the detail page when a row is tapped. refresh() resets
 * the page counter and list and then calls getNextPage(). Load-more also calls getNextPage(),
 * which requests 20 items per page and appends each reply to cardOthers, the list the adapter
 * reads. A refreshCount generation number is shared between refresh and the request callbacks so
 * that replies from an earlier refresh are dropped. Card backgrounds are cropped bitmaps cached
 * per resource id.
 */
package net.bravivan.yilive.card;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.largeimage.LargeImageView;
import net.bravivan.library.request.PageData;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.Utils;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.base.PageLoadView;
import net.bravivan.yilive.card.entity.CardOther;
import net.bravivan.yilive.utils.ToastUtil;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

/**
 * 其它卡列表
 */

public class CardOtherListFragment extends BaseNotifyFragment implements View.OnClickListener, PageLoadView {

    /**
     * Wraps the swipe layout and RecyclerView; its load-more flag is switched off once a short,
     * failed or rejected page arrives.
     */
    private RefreshableRecyclerView refreshableRecyclerView;
    /**
     * Last page requested, 1-based once a request starts; 0 only between refresh() and the next
     * getNextPage().
     */
    private int pageNo = 0;
    /**
     * Generation counter bumped by every refresh; each request captures it so stale callbacks can
     * be recognised.
     */
    private int refreshCount;
    private LinearLayout cardOtherLayout;
    /**
     * Backing list for the adapter: position n in the RecyclerView is cardOthers.get(n).
     */
    private List<CardOther> cardOthers;
    private EasyAdapter adapter;
    /**
     * Cropped background bitmaps keyed by drawable resource id, so each of the few card images is
     * cropped once per fragment.
     */
    private SparseArray<Bitmap> imgCache;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init() must run before findViews(), because findViews() attaches the adapter that init()
        // creates.
        init();
        setContentView(R.layout.fragment_card_other_list);
        setEmptyLayoutId(R.layout.empty_card_bag);
        findViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The first page is loaded only after the view exists, since refresh() touches the
        // RecyclerView and the adapter.
        refresh();
    }

    private void init() {
        imgCache = new SparseArray<>();
        cardOthers = new ArrayList<>();
        adapter = new EasyAdapter(getContext()) {

            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                CardOther cardOther = cardOthers.get(position);
                int status = cardOther.getStatus();//3待使用，6完全使用完
                showCardOtherData(cardOther, status, holder);
                LinearLayout ll = holder.getView(R.id.ll_card_other);
                // The fragment is the single click handler for all rows; the position stored as a
                // tag tells onClick which card was tapped.
                ll.setOnClickListener(CardOtherListFragment.this);
                ll.setTag(R.id.card_other_index, position);
            }

            @Override
            public int getItemCount() {
                return cardOthers.size();
            }

            @Override
            public int getItemLayout(int viewType) {
                return R.layout.item_card_other;
            }
        };
    }

    @Override
    protected void findViews() {
        cardOtherLayout = findView(R.id.card_other_layout);
        refreshableRecyclerView = findView(R.id.refreshable_recycler_view);
        refreshableRecyclerView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        refreshableRecyclerView.setOnLoadMoreListener(new RefreshableRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getNextPage();
            }
        });
        RecyclerView recyclerView = refreshableRecyclerView.getRecyclerView();
        if (recyclerView != null) {
            // With the item animator removed, the full notifyDataSetChanged() calls redraw rows
            // without change animations.
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * 显示卡片相关信息
     */
    private void showCardOtherData(CardOther cardOther, int status, EasyViewHolder holder) {
        // Kind 1, 2 and 3 pick a label and background; any other kind keeps whatever label the
        // recycled row had but gets the shopping background.
        int cardType = cardOther.getCardKind();
        String activityName = cardOther.getActivityName();//活动名称
        holder.getTextView(R.id.card_other_name).setText(activityName);
        TextView cardTypeView = holder.getTextView(R.id.card_other_type);
        LargeImageView cardBgView = holder.getView(R.id.card_other_bg);
        // The image view is disabled so it does not react to touches and the row's own click
        // listener receives the tap.
        cardBgView.setEnabled(false);
        //卡片类型（1:购物券，2:餐票券，3:门票券）
        switch (cardType) {
            case 1:
                cardTypeView.setText("购物券");
                cardBgView.setImage(getImg(R.mipmap.card_other_gouwu_v331));
                break;
            case 2:
                cardTypeView.setText("餐票券");
                cardBgView.setImage(getImg(R.mipmap.card_other_canpiao_v331));
                break;
            case 3:
                cardTypeView.setText("门票券");
                cardBgView.setImage(getImg(R.mipmap.card_other_menpiao_v331));
                break;
            default:
                cardBgView.setImage(getImg(R.mipmap.card_other_gouwu_v331));
                break;
        }
        TextView useView = holder.getTextView(R.id.card_other_use);
        switch (status) {
            // Used-up cards are drawn at half opacity. Statuses other than 3 and 6 leave the alpha
            // and text from the row's previous binding.
            case 6://6完全使用完
                cardBgView.setAlpha(0.5f);
                useView.setText("已使用");
                break;
            case 3://3待使用
                cardBgView.setAlpha(1f);
                useView.setText("待使用");
                break;
        }

        // The formatted amount is split at its first dot into the whole part and the fraction,
        // which go into two text views. If it returns "25.00", the start view gets "25" and the
        // end view gets "00". The string must contain a dot for substring to work.
        String money = Utils.getMoneyString(cardOther.getFaceValue());
        String cardNumStart = money.substring(0, money.indexOf("."));
        String cardNumEnd = money.substring(money.indexOf(".") + 1);
        TextView cardNumStartTv = holder.getTextView(R.id.card_other_start);
        TextView cardNumEndTv = holder.getTextView(R.id.card_other_end);
        cardNumStartTv.setText(cardNumStart);
        cardNumEndTv.setText(cardNumEnd);
    }

    /**
     * 跳卡片详情
     */
    private void jumpCardOtherDetail(int position) {
        CardOther cardOther = cardOthers.get(position);
        CardOtherDetailFragment.show(getContext(), cardOther);
    }

    /**
     * Returns the top 72% of the drawable as a new bitmap, cached by id. For an image 400 wide and
     * 500 high, the result is 400 by 360.
     */
    private Bitmap getImg(int id) {
        BitmapDrawable drawable = ((BitmapDrawable) getResources().getDrawable(id));
        Bitmap bitmap;
        // On a cache hit the earlier crop is reused; on a miss the crop is made and stored with
        // append.
        if (imgCache.get(id) != null) {
            bitmap = imgCache.get(id);
        } else {
            Bitmap bm = drawable.getBitmap();
            int width = drawable.getIntrinsicWidth();
            int height = (int) (drawable.getIntrinsicHeight() * 0.72);
            bitmap = Bitmap.createBitmap(bm, 0, 0, width, height);
            imgCache.append(id, bitmap);
        }
        return bitmap;
    }


    @Override
    public void onClick(View v) {
        // The tag holds the adapter position set during binding, so it indexes cardOthers
        // directly.
        int tag = (int) v.getTag(R.id.card_other_index);
        jumpCardOtherDetail(tag);
    }

    @Override
    public void refresh() {
        // pageNo is reset to 0 because getNextPage() increments it before building the request, so
        // the first request asks for page 1.
        pageNo = 0;
        // Increasing the generation makes any request still in flight ignore its reply when it
        // arrives.
        refreshCount++;
        // The list is cleared and the adapter notified before reloading, so no old rows stay
        // visible while page 1 loads.
        cardOthers.clear();
        adapter.notifyDataSetChanged();
        refreshableRecyclerView.setCanLoadMore(true);
        getNextPage();
    }

    @Override
    public void getNextPage() {
        pageNo += 1;
        // Captured per request. If the user refreshes while page 2 is loading, refreshCount goes
        // from 1 to 2 and the late page-2 reply, which carries 1, returns early.
        final int requestRefreshCount = refreshCount;
        RequestBuilder get = RequestBuilder.get()
                .url("https://api.app.example/shopIngCard/listShopIngCardOtherInfo")
                .addParameter("pageNo", pageNo + "")
                .addParameter("pageSize", "20");
        request(get, new RequestListener() {
            @Override
            public void onStart() {
                startLoading();
            }

            @Override
            public void onFail(Throwable e) {
                // A stale failure returns without touching the loading state, which belongs to the
                // newer request.
                if (requestRefreshCount != refreshCount) {
                    return;
                }
                finishLoading();
                // After a failure load-more is switched off until the next refresh turns it back
                // on.
                refreshableRecyclerView.setCanLoadMore(false);
            }

            @Override
            public void onSuccess(Response response) {
                if (requestRefreshCount != refreshCount) {
                    return;
                }
                finishLoading();
                if (response.isSuccess()) {
                    PageData pageData = response.convertDataToObject(PageData.class);
                    List<CardOther> datas = pageData.convertData(CardOther.class);
                    // A page shorter than the requested size of 20 is taken as the last one. A
                    // reply of 13 cards stops further loading, while exactly 20 allows another
                    // page.
                    if (datas.size() < 20) {
                        refreshableRecyclerView.setCanLoadMore(false);
                    }
                    cardOthers.addAll(datas);
                    // Checked after appending, so the empty state appears only when the whole list
                    // is empty, not merely the latest page. The layout background is removed and
                    // the empty layout from setEmptyLayoutId is shown.
                    if (cardOthers.isEmpty()) {
                        cardOtherLayout.setBackground(null);
                        loadingEmpty();
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.show(response.getMessage());
                    refreshableRecyclerView.setCanLoadMore(false);
                }
            }
        });
    }

    @Override
    public void startLoading() {
        // Only the first page shows the pull-to-refresh spinner; later pages rely on the list's
        // own load-more indicator.
        if (pageNo == 1) {
            refreshableRecyclerView.getSwipeRefreshLayout().setRefreshing(true);
        }
    }

    @Override
    public void finishLoading() {
        refreshableRecyclerView.complete();
    }
}
