/*
 * Shows the withdrawal history list with pull-to-refresh, load-more and a filter panel. onCreate
 * builds the adapter before inflating the layout, so findViews can attach it right away. A "筛选"
 * title button shows or hides the account panel, and tapping the panel or one of its option ids
 * hides it again. Paging state is only the pageNo counter, which refresh resets and load-more
 * advances. startLoading reads that counter to decide on the refresh spinner.
 */
package net.bravivan.yilive.shouqianbao;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.base.PageLoadView;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

public class TakeOutHistoryFragment extends BaseNotifyFragment implements View.OnClickListener, PageLoadView {

    private RefreshableRecyclerView recyclerView;
    private View accountView;

    private int pageNo;
    /**
     * The adapter inflates item_take_out_history for a fixed count of two rows, and binding leaves
     * each row as inflated.
     */
    private RecyclerView.Adapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before findViews, which sets this adapter on the recycler view.
        init();
        setContentView(R.layout.fragment_take_out_history);
        findViews();
    }

    private void init() {
        adapter = new EasyAdapter(getActivity()) {

            @Override
            public int getItemLayout(int viewType) {
                return R.layout.item_take_out_history;
            }

            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {

            }

            @Override
            public int getItemCount() {
                return 2;
            }
        };
    }

    @Override
    protected void findViews() {
        recyclerView = (RefreshableRecyclerView) findView(R.id.refreshable_recycler_view);
        accountView = findView(R.id.take_out_history_account);

        recyclerView.getRecyclerView().setAdapter(adapter);

        // Called from findViews, so listeners are attached only after the views are looked up.
        registerViews();
    }

    @Override
    protected void registerViews() {
        accountView.setOnClickListener(this);

        findView(R.id.take_out_history_account_all);
        findView(R.id.take_out_history_account_cash);
        findView(R.id.take_out_history_account_shoukuanma);

        // A pull gesture calls refresh, and reaching the end calls getNextPage. Both only change
        // pageNo.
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
        // The filter button exists only when the host is a ContainerActivity.
        final ContainerActivity activity = getContainerActivity();
        if (activity != null) {
            activity.addTextButton("筛选", getResources().getColor(R.color.common_title_text_btn), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchAccountView();
                }
            });
        }
    }

    private void switchAccountView() {
        if (accountView.getVisibility() == View.VISIBLE) {
            accountView.setVisibility(View.GONE);
        } else {
            accountView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every listed id hides the panel in the same way. The panel's own id is the only one
     * registered with this listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.take_out_history_account:
                accountView.setVisibility(View.GONE);
                break;
            case R.id.take_out_history_account_all:
                accountView.setVisibility(View.GONE);
                break;
            case R.id.take_out_history_account_cash:
                accountView.setVisibility(View.GONE);
                break;
            case R.id.take_out_history_account_shoukuanma:
                accountView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Sets pageNo to 0. After that, one getNextPage call brings it to 1, the value startLoading
     * checks.
     */
    @Override
    public void refresh() {
        pageNo = 0;
    }

    @Override
    public void getNextPage() {
        pageNo += 1;
    }

    @Override
    public void startLoading() {
        // The swipe spinner is shown only for the first page, so later pages rely on the
        // recycler's own load-more state until complete is called.
        if (pageNo == 1) {
            recyclerView.getSwipeRefreshLayout().setRefreshing(true);
        }
    }

    @Override
    public void finishLoading() {
        recyclerView.complete();
    }
}
