/*
 * Pages through the use history of one card, 20 records per request, showing each deduction or
 * refund with its amount, balance and time, plus a running total of records loaded. show() opens
 * it with the card id in arguments. refresh() sets pageNo to 1 and the load-more listener
 * increments it; both then call getUsedRecord(). Its callbacks drop any response whose page no
 * longer matches pageNo, clear the adapter and count on page 1, and choose between the empty
 * layout, a footer and further paging. Tapping a row opens CardUsedDialog for that record.
 */
package net.bravivan.yilive.card;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.DateUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.card.entity.CardUsed;
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.view.FooterAdapter;
import net.bravivan.yilive.view.NoDoubleClickListener;

import win.smartown.library.easyAdapter.EasyViewHolder;

/**
 * 卡券使用明细页面
 *
 */

public class CardUsedFragment extends BaseNotifyFragment {

    private String cardId;

    /**
     * Page currently requested, starting at 1; shared by the listeners and by getUsedRecord()'s
     * callbacks.
     */
    private int pageNo;
    /**
     * Records loaded since the last first page; reset when page 1 succeeds and shown in
     * tvUsedCount.
     */
    private int usedCount;
    private RecyclerView recordRecView;
    private FooterAdapter mAdapter;
    private RefreshableRecyclerView refreshView;
    private TextView tvUsedCount;

    public static void show(Context context, String id) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        JumpUtil.jump(context, CardUsedFragment.class.getName(), "使用明细", bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_card_used);
        setEmptyLayoutId(R.layout.fragment_card_used_empty);

        Bundle bundle = getArguments();

        // Without an id argument cardId stays null.
        if (bundle != null && bundle.containsKey("id")) {
            cardId = bundle.getString("id");
        }
        initViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        refresh();
    }

    @Override
    protected void initViews() {
        refreshView = (RefreshableRecyclerView) findView(R.id.record_refresh_view);
        tvUsedCount = (TextView) findView(R.id.tv_used_count);
        recordRecView = refreshView.getRecyclerView();

        refreshView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        refreshView.setOnLoadMoreListener(new RefreshableRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Incremented before the request, so the callbacks compare against the new page.
                pageNo++;
                getUsedRecord();
            }
        });

        mAdapter = new FooterAdapter(getContext()) {
            @Override
            public int getItemLayout(int position) {
                return R.layout.item_card_used_record;
            }

            @Override
            public void onBindFooterViewHolder(EasyViewHolder holder, int position) {
                final CardUsed usedRecord = (CardUsed) mList.get(position);
                // A signed record is a refund back to the card, shown in green with a plus sign;
                // otherwise it is a deduction in the main color with a minus sign.
                if (usedRecord.isSign()) {
                    holder.getImageView(R.id.img_tag).setImageResource(R.mipmap.icon_kabao_diko_v331);
                    holder.getTextView(R.id.tv_title).setText("抵扣订单退款返还");
                    holder.getTextView(R.id.tv_amount).setTextColor(getResources().getColor(R.color.add_green));
                    String amount = "+" + Utils.getMoneyString(usedRecord.getAmount());
                    holder.getTextView(R.id.tv_amount).setText(amount);
                } else {
                    holder.getImageView(R.id.img_tag).setImageResource(R.mipmap.icon_kabao_dikou_v331);
                    holder.getTextView(R.id.tv_title).setText("抵扣订单金额");
                    holder.getTextView(R.id.tv_amount).setTextColor(getResources().getColor(R.color.common_main_v3));
                    String amount = "-" + Utils.getMoneyString(usedRecord.getAmount());
                    holder.getTextView(R.id.tv_amount).setText(amount);
                }
                String balance = "余额：" + Utils.getMoneyString(usedRecord.getBalance());
                holder.getTextView(R.id.tv_balance).setText(balance);
                holder.getTextView(R.id.tv_time).setText(DateUtils.date2String(usedRecord.getAddTime(), "MM月dd日 HH:mm"));
                // Opens the orders dialog for this record's id; NoDoubleClickListener filters
                // repeat taps.
                holder.itemView.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        CardUsedDialog cardUsedDialog = CardUsedDialog.newInstance(usedRecord.getId(), "抵扣订单");
                        cardUsedDialog.show(getFragmentManager(), null);
                    }
                });
            }
        };
        recordRecView.setAdapter(mAdapter);
    }

    private void refresh() {
        pageNo = 1;
        getUsedRecord();
    }

    private void getUsedRecord() {
        RequestBuilder requestBuilder = RequestBuilder.post()
                .url("https://api.cardshop.example/shopIngCard/getShopIngCardUseRecord")
                .addParameter("id", cardId)
                .addParameter("pageSize", "20")
                .addParameter("pageNo", pageNo + "");
        // Callbacks compare this with pageNo and return early if they differ: after loading page
        // 3, a pull-to-refresh sets pageNo to 1, so a late page 3 response is discarded.
        final int requestPage = pageNo;
        request(requestBuilder, new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFail(Throwable t) {
                if (requestPage != pageNo) {
                    return;
                }
                refreshView.complete();
                // A failure ends paging with the footer shown, and on page 1 the empty layout
                // replaces the list.
                mAdapter.setHaveFooter(true, recordRecView);
                refreshView.setCanLoadMore(false);
                if (pageNo == 1) {
                    loadingEmpty();
                }
            }

            @Override
            public void onSuccess(Response response) {
                if (requestPage != pageNo) {
                    return;
                }
                refreshView.complete();
                if (response.isSuccess()) {
                    List<CardUsed> usedRecords = response.convertDataToList(CardUsed.class);
                    // Page 1 chooses between empty layout and content, then wipes old rows and the
                    // count so a refresh starts over.
                    if (pageNo == 1) {
                        if (usedRecords.size() == 0) {
                            loadingEmpty();
                        } else {
                            resetLoading();
                        }
                        mAdapter.clear();
                        usedCount = 0;
                    }
                    usedCount += usedRecords.size();
                    mAdapter.setData(usedRecords);
                    // The footer is skipped only when the first page is empty, since the empty
                    // layout covers that case; otherwise it shows when the page has fewer than 20
                    // rows.
                    if (pageNo != 1 || usedRecords.size() != 0) {
                        mAdapter.setHaveFooter(usedRecords.size() < 20, recordRecView);
                    }
                    mAdapter.notifyDataSetChanged();
                    // Paging continues only after a full page; exactly 20 rows keeps load-more on,
                    // so the next request may return nothing.
                    refreshView.setCanLoadMore(usedRecords.size() >= 20);

                    // This counts all rows loaded so far. For example, a full first page and a
                    // second page of 5 rows shows 25.
                    String usedInfo = "共计：" + usedCount + "条使用明细";
                    tvUsedCount.setText(usedInfo);
                } else {
                    // An unsuccessful response is handled like a failure, plus a toast with the
                    // server message.
                    if (pageNo == 1) {
                        loadingEmpty();
                    }
                    mAdapter.setHaveFooter(true, recordRecView);
                    refreshView.setCanLoadMore(false);
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }
}
