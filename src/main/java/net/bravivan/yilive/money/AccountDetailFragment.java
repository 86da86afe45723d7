/*
 * Shows a paged transaction list for one account type, appending each page as the user scrolls.
 * newInstance stores the account type and agent flag as arguments; onCreate reads them in init,
 * builds the adapter over the shared trades list, then findViews wires pull-to-refresh to refresh
 * and scroll-to-end to getNextPage. Each request posts the wallet account, account name and page
 * index, and onSuccess appends rows and stops load-more when no page follows. pageNo is shared
 * state: getNextPage raises it before sending, and startLoading and finishLoading check it to show
 * the full-screen loader only for page 1.
 */
package net.bravivan.yilive.money;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;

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

public class AccountDetailFragment extends BaseNotifyFragment implements PageLoadView {
    private String accountType;
    /**
     * Stays false when no argument supplies it.
     */
    private boolean isAgent = false;

    private RefreshableRecyclerView recyclerView;
    private EasyAdapter adapter;

    private List<Trade> trades;
    /**
     * Zero means nothing requested yet; since getNextPage increments first, the first request asks
     * for page 1.
     */
    private int pageNo = 0;

    public static AccountDetailFragment newInstance(String accountType, boolean isAgent) {
        Bundle bundle = new Bundle();
        bundle.putString("accountType", accountType);
        bundle.putBoolean("isAgent", isAgent);
        AccountDetailFragment fragment = new AccountDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must come before findViews, which attaches the adapter that init creates; in the
        // other order setAdapter would get null.
        init();
        setContentView(R.layout.fragment_refreshable_recycler_view);
        // Shown by loadingEmpty when the server reports a total count of zero.
        setEmptyLayoutId(R.layout.empty_account_trade_history);
        findViews();
    }

    private void init() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            accountType = arguments.getString("accountType");
            if (arguments.containsKey("isAgent")) {
                isAgent = arguments.getBoolean("isAgent");
            }
        }
        trades = new ArrayList<>();
        adapter = new EasyAdapter(getActivity()) {
            @Override
            public int getItemLayout(int viewType) {
                return R.layout.item_money_trade_history;
            }

            @Override
            public int getItemCount() {
                // The count is read live from trades, so notifyDataSetChanged after any change to
                // the list is enough to redraw.
                return trades.size();
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onBindViewHolder(EasyViewHolder viewHolder, int position) {
                Trade trade = trades.get(position);
                // Puts the date and the time on separate lines of the cell.
                viewHolder.getTextView(R.id.trade_time).setText(DateUtils.date2String(trade.getDate(), "yyyy-MM-dd\nHH:mm:ss"));
                viewHolder.getTextView(R.id.trade_type).setText("【" + trade.getTrantype() + "】");
                // The sign and colour come from isAmountFlow alone: true gives green with "+",
                // false gives red with "-", in front of the formatted amount.
                if (trade.isAmountFlow()) {
                    viewHolder.getTextView(R.id.trade_amount).setTextColor(Color.parseColor("#009900"));
                    viewHolder.getTextView(R.id.trade_amount).setText("+" + Utils.getRMBMoneyString(trade.getAmount()));
                } else {
                    viewHolder.getTextView(R.id.trade_amount).setTextColor(Color.parseColor("#ff1c1c"));
                    viewHolder.getTextView(R.id.trade_amount).setText("-" + Utils.getRMBMoneyString(trade.getAmount()));
                }
            }
        };
    }

    @Override
    protected void findViews() {
        recyclerView = (RefreshableRecyclerView) findView(R.id.refreshable_recycler_view);
        recyclerView.getRecyclerView().addItemDecoration(new ColorDivider(getResources().getColor(R.color.divider), 1));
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
        recyclerView.getRecyclerView().setAdapter(adapter);
    }

    @Override
    public void refresh() {
        // Clearing and notifying at once removes old rows before the new page arrives; load-more
        // is turned back on because a failure or the last page may have turned it off.
        pageNo = 0;
        trades.clear();
        adapter.notifyDataSetChanged();
        recyclerView.setCanLoadMore(true);
        resetLoading();
        getNextPage();
    }

    @Override
    public void getNextPage() {
        // The counter is not rolled back on failure; onFail turns off load-more instead, so paging
        // resumes only after a refresh.
        pageNo++;
        RequestBuilder requestBuilder = RequestBuilder.post()
                .url("https://pay.example/user/bank/search/subaccountlist")
                .useCookie("https://pay.example")
                .addParameter("account", WalletUser.getAccount().getPayaccount())
                .addParameter("accountName", accountType)
                .addParameter("pageindex", String.valueOf(pageNo))
                .addParameter("pagecount", "20");
        if (isAgent) {
            // Only agent views send paytype; for others the parameter is left out entirely.
            requestBuilder.addParameter("paytype", "0");
        }
        request(requestBuilder, new QDZRequestListener() {

            @Override
            public void onStart() {
                AccountDetailFragment.this.startLoading();
            }

            @Override
            public void onFail(Throwable e) {
                AccountDetailFragment.this.finishLoading();
                recyclerView.setCanLoadMore(false);
            }

            @Override
            public void onSuccess(Response response) {
                AccountDetailFragment.this.finishLoading();
                if (response.isSuccess()) {
                    PageData data = response.convert(PageData.class);
                    trades.addAll(data.convertList(Trade.class));
                    adapter.notifyDataSetChanged();
                    // Stops scroll loading after the last page, so no request asks past the end.
                    if (!data.isHasNextPage()) {
                        recyclerView.setCanLoadMore(false);
                    }
                    // Checked on every page, but the total is zero only when the account has no
                    // records at all, leaving the empty layout in place.
                    if (data.getTotalCount() == 0) {
                        loadingEmpty();
                    }
                } else {
                    // A server-side error shows its message and stops paging until the next
                    // refresh.
                    ToastUtil.show(response.getMsg());
                    recyclerView.setCanLoadMore(false);
                }
            }

        });
    }

    @Override
    public void startLoading() {
        // Later pages show no full-screen loader, keeping the list visible while it grows.
        if (pageNo == 1) {
            showLoading();
        }
    }

    @Override
    public void finishLoading() {
        if (pageNo == 1) {
            hideLoading();
        }
        // Runs for every page, unlike hideLoading, so the view's refresh or load-more state always
        // ends whether the request failed or succeeded.
        recyclerView.complete();
    }
}
