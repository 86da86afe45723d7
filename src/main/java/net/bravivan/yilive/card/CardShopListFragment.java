/*
 * Shows a pull-to-refresh, paged list of purchased cards, 20 per request, each drawn over a
 * background chosen from its status and face value, and opens the card's detail screen on tap.
 * refresh() clears the list and calls getNextPage(), which bumps pageNo and requests the next
 * page; the swipe and load-more listeners set up in findViews() feed the same two methods. The
 * RequestListener appends results to cardShops and notifies the shared adapter. A refresh counter
 * lets it drop responses that belong to an earlier refresh.
 */
package net.bravivan.yilive.card;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import net.bravivan.yilive.card.entity.CardShop;
import net.bravivan.yilive.utils.ToastUtil;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

public class CardShopListFragment extends BaseNotifyFragment implements View.OnClickListener, PageLoadView {

    /**
     * Zero means nothing has been requested yet; getNextPage() increments before sending, so the
     * first request after refresh() asks for page 1, and startLoading() keys the spinner on that
     * value.
     */
    private int pageNo = 0;//当前查询的页数
    /**
     * Generation number bumped by each refresh(); every request captures it and its callbacks
     * return early if it has changed, so a slow page from before a pull-to-refresh is never
     * appended to the new list.
     */
    private int refreshCount;

    private RefreshableRecyclerView refreshableRecyclerView;
    private LinearLayout cardShopLayout;

    /**
     * Rows in display order; the adapter reads size and items straight from this list, and click
     * tags hold indexes into it.
     */
    private List<CardShop> cardShops;

    private EasyAdapter adapter;

    /**
     * Cropped background bitmaps keyed by drawable resource id, filled by getImg() so each
     * background is cut only once.
     */
    private SparseArray<Bitmap> imgCache;

    /**
     * The balance text color taken from the first bound row before any style override; every bind
     * restores it, so a recycled row that was set to white for a high-value card returns to the
     * default.
     */
    private ColorStateList balanceDefaultColor;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init() must run before findViews(), which attaches the adapter created there to the
        // RecyclerView.
        init();
        setContentView(R.layout.fragment_card_shop_list);
        setEmptyLayoutId(R.layout.empty_card_bag);
        findViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Starts the first load once the views exist.
        refresh();
    }

    private void init() {

        imgCache = new SparseArray<>();

        cardShops = new ArrayList<>();

        adapter = new EasyAdapter(getContext()) {
            @Override
            public int getItemCount() {
                return cardShops.size();
            }

            @Override
            public int getItemLayout(int position) {
                return R.layout.item_card_shop;
            }

            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {

                CardShop cardShopItem = cardShops.get(position);
                int status = cardShopItem.getStatus();

                //数据、样式
                showCardShopData(cardShopItem, status, holder);

                LinearLayout cardShopView = (LinearLayout) holder.getView(R.id.ll_card_shop);
                //点击事件
                cardShopView.setOnClickListener(CardShopListFragment.this);
                // The position at bind time is stored on the row so onClick() can find the item in
                // cardShops.
                cardShopView.setTag(R.id.card_shop_index, position);
            }

        };


    }

    @Override
    protected void findViews() {
        cardShopLayout = (LinearLayout) findView(R.id.card_shop_layout);
        refreshableRecyclerView = (RefreshableRecyclerView) findView(R.id.refreshable_recycler_view);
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
            // With no item animator, notifyDataSetChanged() after each page redraws rows without
            // change animations.
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(adapter);
        }

    }

    /**
     * 设置卡券详情
     *
     * @param cardShopItem
     * @param status
     * @param holder
     */
    private void showCardShopData(CardShop cardShopItem, int status, EasyViewHolder holder) {

        double faceValue = cardShopItem.getFaceValue();

        //卡券背景
        LargeImageView imgCardShopBg = (LargeImageView) holder.getView(R.id.card_shop_bg);
        imgCardShopBg.setEnabled(false);

        //金额
        LinearLayout ivCardShopFaceValue = (LinearLayout) holder.getView(R.id.card_shop_faceValue);
        //余额
        TextView tvCardShopBalance = holder.getTextView(R.id.card_shop_balance);
        if (balanceDefaultColor == null) {
            balanceDefaultColor = tvCardShopBalance.getTextColors();
        }
        tvCardShopBalance.setTextColor(balanceDefaultColor);

        // Only statuses 3 and 6 set the background and alpha; any other status changes neither.
        switch (status) {
            case 3://使用中
                //余额样式
                ivCardShopFaceValue.setAlpha(1.0f);
                tvCardShopBalance.setAlpha(1.0f);

                // Tiers are upper-inclusive: a face value of 200 uses the first background, 750
                // falls in the over-500-to-1000 tier, and anything above 10000 takes the last;
                // only the over-5000-to-10000 tier switches the balance text to white.
                if (faceValue <= 200) {
                    imgCardShopBg.setImage(getImg(R.mipmap.card_liangbai_bg_v3));//200以下
                } else {
                    if (faceValue > 200 && faceValue <= 500) {
                        imgCardShopBg.setImage(getImg(R.mipmap.card_wubai_bg_v3));//五百
                    } else {
                        if (faceValue > 500 && faceValue <= 1000) {
                            imgCardShopBg.setImage(getImg(R.mipmap.card_yiqian_bg_v3));//一千
                        } else {
                            if (faceValue > 1000 && faceValue <= 2000) {
                                imgCardShopBg.setImage(getImg(R.mipmap.card_liangqian_bg_v3));//两千
                            } else {
                                if (faceValue > 2000 && faceValue <= 5000) {
                                    imgCardShopBg.setImage(getImg(R.mipmap.card_wuqian_bg_v3));//五千
                                } else {
                                    if (faceValue > 5000 && faceValue <= 10000) {//一万
                                        imgCardShopBg.setImage(getImg(R.mipmap.card_yiwan_bg_v3));
                                        tvCardShopBalance.setTextColor(Color.WHITE);
                                    } else {
                                        imgCardShopBg.setImage(getImg(R.mipmap.card_wuwan_bg_v3));//超一万
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            // Used-up cards get one shared background and half-transparent amount views.
            case 6://已用完
                imgCardShopBg.setImage(getImg(R.mipmap.card_none_bg_v3));
                //余额样式
                ivCardShopFaceValue.setAlpha(0.5f);
                tvCardShopBalance.setAlpha(0.5f);
                break;
            default:
                break;
        }

        // The formatted balance is split at its first dot into integer and fraction views; for a
        // string like "123.45" the start view shows "123" and the end view "45".
        String balance = Utils.getMoneyString(cardShopItem.getBalance());
        String startBalance = balance.substring(0, balance.indexOf("."));
        String endBalance = balance.substring(balance.indexOf(".") + 1);
        TextView startTextView = holder.getTextView(R.id.card_shop_start);
        TextView endTextView = holder.getTextView(R.id.card_shop_end);
        startTextView.setText(startBalance);
        endTextView.setText(endBalance);

        TextView tvAppointType = holder.getTextView(R.id.tv_use_area);
        // Appoint type 0 shows the all-platform label; every other value shows the limited-scope
        // label.
        if (cardShopItem.getAppointType() == 0) {//全平台通用
            tvAppointType.setText("全平台通用");
        } else {//限制范围使用
            tvAppointType.setText("限制范围使用");
        }
    }

    //到卡券详情页面
    private void jumpCardShopDetail(int index) {
        CardShop cardShopItem = cardShops.get(index);
        //跳转到卡券详情页面
        CardShopDetailFragment.show(getContext(), cardShopItem);
    }

    private Bitmap getImg(int res) {
        BitmapDrawable image = (BitmapDrawable) getResources().getDrawable(res);
        Bitmap temp;
        // On a cache hit the stored crop is returned; otherwise the top 72% of the drawable is
        // cut, so an intrinsic height of 500 gives a bitmap 360 pixels high, and it is stored
        // under the resource id.
        if (imgCache.get(res) != null) {
            temp = imgCache.get(res);
        } else {
            Bitmap bitmap = image.getBitmap();
            int width = image.getIntrinsicWidth();
            int height = image.getIntrinsicHeight();
            temp = Bitmap.createBitmap(bitmap, 0, 0, width, (int) (height * 0.72));
            imgCache.append(res, temp);
        }
        return temp;
    }

    //每个item的点击事件
    @Override
    public void onClick(View v) {
        // The tag was written in onBindViewHolder, so this cast relies on the clicked view being a
        // bound row.
        int index = (int) v.getTag(R.id.card_shop_index);
        jumpCardShopDetail(index);
    }

    @Override
    public void refresh() {
        pageNo = 0;
        refreshCount++;
        // Clearing and notifying before the request empties the list at once; setCanLoadMore(true)
        // re-enables paging that an earlier short or failed page turned off.
        cardShops.clear();
        adapter.notifyDataSetChanged();
        refreshableRecyclerView.setCanLoadMore(true);
        getNextPage();
    }

    @Override
    public void getNextPage() {
        pageNo++;
        // Captured so the callbacks below can tell whether a refresh() happened while this request
        // was in flight.
        final int requestRefreshCount = refreshCount;

        request(RequestBuilder.get().url("https://api.cardshop.example/shopIngCard/listShopIngCardInfo")
                        .addParameter("pageNo", pageNo + "")
                        .addParameter("pageSize", "20")
                , new RequestListener() {
                    @Override
                    public void onStart() {
                        startLoading();
                    }

                    @Override
                    public void onFail(Throwable e) {
                        // A stale failure is ignored; a current one stops further load-more
                        // attempts until the next refresh.
                        if (requestRefreshCount != refreshCount) {
                            return;
                        }
                        finishLoading();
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
                            List<CardShop> list = pageData.convertData(CardShop.class);

                            // A page shorter than the 20 requested is taken as the last one.
                            if (list.size() < 20) {
                                refreshableRecyclerView.setCanLoadMore(false);
                            }

                            cardShops.addAll(list);

                            // An empty list after appending means the first page returned nothing,
                            // so the layout background is removed and the empty layout is shown.
                            if (cardShops.isEmpty()) {
                                cardShopLayout.setBackground(null);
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
        // The swipe spinner is turned on only for the first page; later pages don't turn it on.
        if (pageNo == 1) {
            refreshableRecyclerView.getSwipeRefreshLayout().setRefreshing(true);
        }
    }

    @Override
    public void finishLoading() {
        // Called for success and failure alike, but only for the current refresh generation.
        refreshableRecyclerView.complete();
    }


}
