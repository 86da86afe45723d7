/*
 * Shows the wallet's trade history as a paged list with pull-to-refresh. onCreate wires a
 * RefreshableRecyclerView to an adapter that reads the shared trades list, and onViewCreated
 * starts the first load through refresh. refresh resets the page counter and the list. getNextPage
 * then posts a request for the next 20 rows and appends the parsed Trade items. It turns load-more
 * off when the server reports no further page, returns an error or the request fails. startLoading
 * and finishLoading drive the spinner around each request.
 */
package net.bravivan.yilive.money;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.utils.DateUtils;
import net.bravivan.library.utils.Utils;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.base.PageLoadView;
import net.bravivan.yilive.money.entity.PageData;
import net.bravivan.yilive.money.entity.QDZRequestListener;
import net.bravivan.yilive.money.entity.Response;
import net.bravivan.yilive.money.entity.Trade;
import net.bravivan.yilive.money.entity.WalletUser;
import net.bravivan.yilive.utils.ToastUtil;

import win.smartown.library.easyAdapter.ColorDivider;
import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

public class TradeHistoryFragment extends BaseNotifyFragment implements PageLoadView {

    private RefreshableRecyclerView recyclerView;

    private EasyAdapter adapter;

    /**
     * Backing list for the adapter; refresh clears it and only successful page loads append to it.
     */
    private List<Trade> trades;

    /**
     * Index of the last requested page; 0 means nothing has been requested yet, so the first
     * request sends 1.
     */
    private int pageNo = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run before setAdapter below, since it creates both the adapter and the trades
        // list it reads.
        init();
        setContentView(R.layout.fragment_refreshable_recycler_view);
        setEmptyLayoutId(R.layout.empty_trade_history);
        recyclerView = (RefreshableRecyclerView) findView(R.id.refreshable_recycler_view);
        recyclerView.getRecyclerView().addItemDecoration(new ColorDivider(getResources().getColor(R.color.common_line), 1));
        recyclerView.getRecyclerView().setAdapter(adapter);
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
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loads page 1 once the view exists, which covers the first display.
        refresh();
    }

    private void init() {
        trades = new ArrayList<>();
        adapter = new EasyAdapter(getActivity()) {
            @SuppressLint("SetTextI18n")
            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                Trade trade = trades.get(position);
                // The newline in the pattern puts the date and the time on separate lines.
                holder.getTextView(R.id.trade_time).setText(DateUtils.date2String(trade.getDate(), "yyyy-MM-dd\nHH:mm:ss"));
                holder.getTextView(R.id.trade_type).setText("【" + trade.getTrantype() + "】");
                // Incoming amounts show green with a plus sign and outgoing ones red with a minus
                // sign. For example, an outgoing 12.5 shows as a minus followed by the formatted
                // 12.5.
                if (trade.isAmountFlow()) {
                    holder.getTextView(R.id.trade_amount).setTextColor(Color.parseColor("#009900"));
                    holder.getTextView(R.id.trade_amount).setText("+" + Utils.getRMBMoneyString(trade.getAmount()));
                } else {
                    holder.getTextView(R.id.trade_amount).setTextColor(Color.parseColor("#ff1c1c"));
                    holder.getTextView(R.id.trade_amount).setText("-" + Utils.getRMBMoneyString(trade.getAmount()));
                }
            }

            @Override
            public int getItemCount() {
                return trades.size();
            }

            @Override
            public int getItemLayout(int viewType) {
                return R.layout.item_money_trade_history;
            }
        };
    }

    @Override
    public void refresh() {
        // pageNo is set to 0 so that getNextPage raises it to 1. The list is emptied and the
        // adapter notified before the new request, so old rows disappear at once.
        pageNo = 0;
        trades.clear();
        adapter.notifyDataSetChanged();
        recyclerView.setCanLoadMore(true);
        resetLoading();
        getNextPage();
    }

    @Override
    public void getNextPage() {
        // Incremented before the request, so pages are requested as 1, 2, 3 and so on.
        pageNo += 1;
        RequestBuilder request = RequestBuilder.post()
                .url("https://pay.wallet.example/user/bank/search/subaccountlist")
                .useCookie("https://pay.wallet.example")
                .addParameter("account", WalletUser.getAccount().getPayaccount())
                .addParameter("pageindex", String.valueOf(pageNo))
                .addParameter("pagecount", "20");
        request(request, new QDZRequestListener() {
            @Override
            public void onStart() {
                startLoading();
            }

            @Override
            public void onFail(Throwable error) {
                finishLoading();
                recyclerView.setCanLoadMore(false);
            }

            @Override
            public void onSuccess(Response response) {
                finishLoading();
                if (response.isSuccess()) {
                    PageData pageData = response.convert(PageData.class);
                    trades.addAll(pageData.convertList(Trade.class));
                    adapter.notifyDataSetChanged();
                    // Load-more stays on only while the server reports more pages.
                    if (!pageData.isHasNextPage()) {
                        recyclerView.setCanLoadMore(false);
                    }
                    // A total count of 0 switches to the empty layout set in onCreate.
                    if (pageData.getTotalCount() == 0) {
                        loadingEmpty();
                    }
                } else {
                    ToastUtil.show(response.getMsg());
                    // A non-success reply shows the server message and stops further paging until
                    // the next refresh.
                    recyclerView.setCanLoadMore(false);
                }
            }
        });
    }

    @Override
    public void startLoading() {
        // Only the first page turns on the pull-to-refresh spinner; later pages leave it as it is.
        if (pageNo == 1) {
            recyclerView.getSwipeRefreshLayout().setRefreshing(true);
        }
    }

    @Override
    public void finishLoading() {
        // Called on both success and failure, so every request ends the loading state.
        recyclerView.complete();
    }
}
