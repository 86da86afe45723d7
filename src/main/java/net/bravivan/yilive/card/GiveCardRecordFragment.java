/*
 * Lists past card gifts in a RecyclerView inside a refresh layout, with a summary row first and
 * fixed texts in the rows below. The adapter's view type is a layout resource id, and
 * showGiveCardRecordData switches on that id to fill either the summary or a record row. Tapping a
 * record row opens SelectPersonFragment with no arguments. The PageLoadView methods share a page
 * counter, and page 1 is the case where the refresh layout's states are reset.
 */
package net.bravivan.yilive.card;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.base.PageLoadView;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

public class GiveCardRecordFragment extends BaseNotifyFragment implements View.OnClickListener, PageLoadView {

    private EasyAdapter adapter;
    private RefreshLayout refreshLayout;
    /**
     * Page counter, 0 before any load; the first getNextPage makes it 1, which startLoading and
     * finishLoading treat as the first page.
     */
    private int pageNo = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        setContentView(R.layout.fragment_smart_refresh_layout);
        findViews();
    }

    private void init() {
        adapter = new EasyAdapter(getContext()) {
            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                int viewType = getItemViewType(position);
                showGiveCardRecordData(holder, viewType, position);
            }

            @Override
            public int getItemCount() {
                // Fixed count: position 0 is the summary row and positions 1 to 5 are record rows.
                return 6;
            }

            @Override
            public int getItemLayout(int position) {
                return position;
            }

            @Override
            public int getItemViewType(int position) {
                // Returning the layout id lets the bind step switch directly on R.layout values.
                int layout = 0;
                if (position == 0) {
                    layout = R.layout.item_card_give_record_total;
                } else {
                    layout = R.layout.item_card_give_record;
                }
                return layout;
            }
        };
    }

    @Override
    protected void findViews() {
        refreshLayout = (RefreshLayout) findView(R.id.refreshLayout);
        // Both gestures start disabled, so the user cannot trigger the refresh and load-more
        // listeners from registerViews while this holds.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void registerViews() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                GiveCardRecordFragment.this.refresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                getNextPage();
            }
        });
    }

    /**
     * viewType is the layout id from getItemViewType; only record rows get the click listener.
     */
    private void showGiveCardRecordData(EasyViewHolder holder, int viewType, int position) {
        switch (viewType) {
            case R.layout.item_card_give_record:
                holder.getTextView(R.id.give_record_time).setText("2018-10-26 00:00");
                holder.getTextView(R.id.give_record_face).setText("赠送100张500.00面值");
                holder.itemView.setTag(position);
                holder.itemView.setOnClickListener(this);
                break;
            case R.layout.item_card_give_record_total:
                holder.getTextView(R.id.give_card_total).setText("共计：10笔赠送记录");
                break;
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        // No bundle is passed, so the picker gets no card balance, keeps it at 0, and shows its
        // list without check boxes or a confirm button.
        JumpUtil.jump(getContext(), SelectPersonFragment.class.getName(), "赠送对象");
    }

    @Override
    public void refresh() {
        getNextPage();
    }

    @Override
    public void getNextPage() {
        // Only advances the counter; refresh calls this too, so it also advances the counter
        // instead of resetting it.
        pageNo++;
    }

    @Override
    public void startLoading() {
        // On the first page the no-more-data flag is cleared, so loading can run again after an
        // earlier run reached the end.
        if (1 == pageNo) {
            refreshLayout.setNoMoreData(false);
        }
    }

    @Override
    public void finishLoading() {
        // The refresh indicator is closed only for page 1, while the load-more indicator is always
        // closed; both close after a 100 ms delay.
        if (1 == pageNo) {
            refreshLayout.finishRefresh(100);
        }
        refreshLayout.finishLoadMore(100);
        hideLoading();
    }
}
