/*
 * Shows the user's withdrawal history as a paged list that can be filtered by account type.
 * refresh resets the page counter, clears the list and bumps a generation counter, then loads page
 * one, and getNextPage requests twenty records at a time and appends them. Each request captures
 * the generation it started under, and its callbacks do nothing once a later refresh has bumped
 * the counter, so a slow old page cannot land in a new list. A filter panel toggled from the title
 * bar sets accountType and refreshes.
 */
package net.bravivan.yilive.money;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.base.PageLoadView;
import net.bravivan.yilive.money.entity.PageData;
import net.bravivan.yilive.money.entity.QDZRequestListener;
import net.bravivan.yilive.money.entity.Response;
import net.bravivan.yilive.money.entity.TakeoutHistory;
import net.bravivan.yilive.utils.ToastUtil;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

public class TakeOutHistoryFragment extends BaseNotifyFragment implements PageLoadView, View.OnClickListener {

    private RefreshableRecyclerView recyclerView;
    /**
     * Rows shown by the adapter. refresh clears them and each successful page appends to them.
     */
    private List<TakeoutHistory> histories;
    private EasyAdapter adapter;
    /**
     * Last page requested. refresh sets it to 0, so the first request asks for page 1.
     */
    private int pageNo = 0;
    /**
     * Bumped by each refresh. Callbacks that captured an older value ignore their response.
     */
    private int loadGeneration = 0;
    /**
     * Filter sent with every page request. It is set from the arguments when present, and the
     * filter choices in onClick change it.
     */
    private String accountType;
    /**
     * Filter panel. The title button toggles it, and any choice in it hides it.
     */
    private View accountView;

    /**
     * Opens this screen with the given filter preselected. TakeOutFragment passes 直播提现.
     */
    public static void jump(Context context, String accountType) {
        Bundle bundle = new Bundle();
        bundle.putString("accountType", accountType);
        JumpUtil.jump(context, TakeOutHistoryFragment.class.getName(), "提现记录", bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs first so the adapter exists before findViews attaches it to the list.
        init();
        setContentView(R.layout.fragment_take_out_history);
        setEmptyLayoutId(R.layout.empty_take_out_history);
        findViews();
    }

    @Override
    protected void findViews() {
        recyclerView = (RefreshableRecyclerView) findView(R.id.refreshable_recycler_view);
        accountView = findView(R.id.take_out_history_account);
        recyclerView.getRecyclerView().setAdapter(adapter);
        // Listeners are registered only after the views above are found, because registerViews
        // uses recyclerView and accountView.
        registerViews();
    }

    @Override
    protected void registerViews() {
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
        accountView.setOnClickListener(this);
        findView(R.id.take_out_history_account_all).setOnClickListener(this);
        findView(R.id.take_out_history_account_cash).setOnClickListener(this);
        findView(R.id.take_out_history_account_shoukuanma).setOnClickListener(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ContainerActivity containerActivity = getContainerActivity();
        if (containerActivity != null) {
            containerActivity.addTextButton("筛选", getResources().getColor(R.color.common_title_text_btn), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switchAccountView();
                }
            });
        }
        // The first load starts once the view exists and the title button has been added.
        refresh();
    }

    private void switchAccountView() {
        if (accountView.getVisibility() == View.VISIBLE) {
            accountView.setVisibility(View.GONE);
        } else {
            accountView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.take_out_history_account_all:
                accountView.setVisibility(View.GONE);
                // An empty type is sent for the "all" choice.
                accountType = "";
                refresh();
                break;
            case R.id.take_out_history_account_cash:
                accountView.setVisibility(View.GONE);
                accountType = "直播提现";
                refresh();
                break;
            case R.id.take_out_history_account_shoukuanma:
                accountView.setVisibility(View.GONE);
                accountType = "收款码提现";
                refresh();
                break;
            // Tapping the panel itself only hides it and keeps the current filter.
            case R.id.take_out_history_account:
                accountView.setVisibility(View.GONE);
                break;
        }
    }

    private void init() {
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("accountType")) {
            accountType = bundle.getString("accountType");
        }
        histories = new ArrayList<>();
        adapter = new EasyAdapter(getActivity()) {
            @Override
            public int getItemLayout(int viewType) {
                return R.layout.item_take_out_history;
            }

            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                TakeoutHistory history = histories.get(position);
                holder.getTextView(R.id.take_out_bank).setText(history.getUserbank());
                // For example, withdrawType X with numOfDays 2 shows as "X(T+2)".
                String takeOutAccount = history.getWithdrawType() + "(T+" + history.getNumOfDays() + ")";
                holder.getTextView(R.id.take_out_account).setText(takeOutAccount);
                holder.getTextView(R.id.take_out_date).setText(history.getDatatime());
                holder.getTextView(R.id.take_out_amount).setText(Utils.getRMBMoneyString(history.getAmount()));
                String state = history.getState();
                holder.getTextView(R.id.take_out_state).setText(state);
                // Failed rows turn red and show the failure reason. Other rows turn green and hide
                // the reason box, which must be reset each time because a recycled row may have
                // shown it before.
                if ("处理失败".equals(state)) {
                    holder.getTextView(R.id.take_out_state).setTextColor(Color.parseColor("#ff3f3f"));
                    holder.getView(R.id.take_out_failed).setVisibility(View.VISIBLE);
                    holder.getTextView(R.id.take_out_failed_reason).setText(history.getDescription());
                } else {
                    holder.getTextView(R.id.take_out_state).setTextColor(Color.parseColor("#43c959"));
                    holder.getView(R.id.take_out_failed).setVisibility(View.GONE);
                }
            }

            @Override
            public int getItemCount() {
                return histories.size();
            }

        };
    }

    @Override
    public void refresh() {
        // The generation is bumped before the new request so that callbacks of any page still
        // loading are ignored. The list is cleared and redrawn before paging restarts.
        pageNo = 0;
        loadGeneration++;
        histories.clear();
        adapter.notifyDataSetChanged();
        // Turn load-more back on, since an earlier last page or failure may have switched it off.
        recyclerView.setCanLoadMore(true);
        resetLoading();
        getNextPage();
    }

    @Override
    public void getNextPage() {
        // Increment before sending: after refresh the first call asks for page 1, and each
        // load-more asks for 2, 3 and so on.
        pageNo++;
        // Captured so the callbacks can tell whether a refresh happened while the request was
        // running.
        final int generation = loadGeneration;
        request(RequestBuilder.post()
                .url("https://pay.wallet.example/user/account/depositlist")
                .useCookie("https://pay.wallet.example")
                .addParameter("pageindex", String.valueOf(pageNo))
                .addParameter("pagecount", "20")
                .addParameter("accountType", accountType), new QDZRequestListener() {
            @Override
            public void onStart() {
                startLoading();
            }

            @Override
            public void onFail(Throwable throwable) {
                // A stale response from before the latest refresh must not end the newer load or
                // change paging.
                if (generation != loadGeneration) {
                    return;
                }
                finishLoading();
                // Paging stops after a failure until a refresh turns it back on.
                recyclerView.setCanLoadMore(false);
            }

            @Override
            public void onSuccess(Response data) {
                if (generation != loadGeneration) {
                    return;
                }
                finishLoading();
                if (data.isSuccess()) {
                    // Append the page, and stop paging when the server reports no next page. A
                    // total count of zero shows the empty layout.
                    PageData pageData = data.convert(PageData.class);
                    histories.addAll(pageData.convertList(TakeoutHistory.class));
                    adapter.notifyDataSetChanged();
                    if (!pageData.isHasNextPage()) {
                        recyclerView.setCanLoadMore(false);
                    }
                    if (pageData.getTotalCount() == 0) {
                        loadingEmpty();
                    }
                } else {
                    ToastUtil.show(data.getMsg());
                    recyclerView.setCanLoadMore(false);
                }
            }
        });
    }

    @Override
    public void startLoading() {
        // Only the first page turns on the pull-to-refresh spinner, and later pages do not.
        if (pageNo == 1) {
            recyclerView.getSwipeRefreshLayout().setRefreshing(true);
        }
    }

    @Override
    public void finishLoading() {
        // Both callbacks call this only for the current generation, so a stale response cannot end
        // the indicator of a newer load.
        recyclerView.complete();
    }

}
