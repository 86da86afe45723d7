/*
 * Loads the message categories from API.live.message_type into the types list. They are shown
 * through an anonymous MessageTypeAdapter that reads that list and the allRead flag directly.
 * refresh runs on every onResume and on pull-to-refresh; it replaces the list and clears allRead.
 * readAll calls the mark-all endpoint and, on success, only sets allRead so the adapter redraws
 * without a reload. Views are found in onCreate, so recyclerView and adapter exist before
 * onViewCreated and onResume use them.
 */
package net.bravivan.yilive.message;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.API;
import net.bravivan.yilive.R;
import net.bravivan.yilive.message.adapter.MessageTypeAdapter;
import net.bravivan.yilive.message.model.MessageType;
import net.bravivan.yilive.utils.ToastUtil;

/**
 * The message centre: one row per message category with its latest message and an unread dot.
 * A row opens that category's messages; "全部已读" marks every message read.
 */
public class MessageTypeListFragment extends BaseNotifyFragment {

    private RefreshableRecyclerView recyclerView;
    private MessageTypeAdapter adapter;
    /**
     * Shared with the adapter, which reads rows straight from it. It is cleared and refilled only
     * on a successful refresh.
     */
    private final List<MessageType> types = new ArrayList<>();
    /**
     * Set after a successful readAll and reset by the next successful refresh, so server read
     * state takes over again once the list is reloaded.
     */
    private boolean allRead = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_message_list);
        // Runs right after setContentView so it can look up views in that layout.
        findViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the stand-alone page uses the title bar; as a tab of MessageFragment the bar is
        // hidden.
        if (getParentFragment() == null && getContainerActivity() != null) {
            // Callers open the page without a title.
            if (getContainerActivity().getTitleText().isEmpty()) {
                getContainerActivity().setTitle("消息中心");
            }
            getContainerActivity().addTextButton("全部已读", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    readAll();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back from a category list shows its messages as read.
        refresh();
    }

    @Override
    protected void findViews() {
        recyclerView = (RefreshableRecyclerView) findView(R.id.refreshable_recycler_view);
        recyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(getContext()));
        // All categories come in one response, so paging is off.
        recyclerView.setCanLoadMore(false);
        // The adapter holds no data of its own: each override reads the fragment's fields at call
        // time, so changing types or allRead and then notifying is enough to redraw.
        adapter = new MessageTypeAdapter(getContext()) {
            @Override
            public MessageType getMessage(int position) {
                return types.get(position);
            }

            @Override
            public boolean isDoOneKeyAllRead() {
                return allRead;
            }

            @Override
            public int getItemCount() {
                return types.size();
            }
        };
        recyclerView.getRecyclerView().setAdapter(adapter);
        recyclerView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }

    private void refresh() {
        request(RequestBuilder.get().url(API.live.message_type), new RequestListener() {
            @Override
            public void onStart() {
                // Shows the spinner for loads from onResume too, not just for pulls.
                recyclerView.getSwipeRefreshLayout().setRefreshing(true);
            }

            @Override
            public void onFail(Throwable error) {
                // On failure the earlier rows and allRead stay untouched.
                recyclerView.complete();
            }

            @Override
            public void onSuccess(Response response) {
                recyclerView.complete();
                if (response.isSuccess()) {
                    // Clearing and then adding keeps the same list object the adapter reads.
                    types.clear();
                    types.addAll(response.convertDataToList(MessageType.class));
                    // Fresh server data replaces the local all-read flag.
                    allRead = false;
                    adapter.notifyDataSetChanged();
                    // With no categories the page shows the empty state rather than a blank list.
                    if (types.isEmpty()) {
                        loadingEmpty("暂无消息");
                    } else {
                        resetLoading();
                    }
                } else {
                    // A server-side error keeps the old rows and shows the server's message.
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    private void readAll() {
        request(RequestBuilder.get().url(API.live.message_normal_read), new RequestListener() {
            @Override
            public void onStart() {
                // Unlike refresh, this uses the fragment's loading indicator, not the swipe
                // spinner.
                showLoading();
            }

            @Override
            public void onFail(Throwable error) {
                hideLoading();
                ToastUtil.show("标记已读失败！");
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    // Only the local flag changes and types is not reloaded, so the rows are
                    // redrawn with the flag set until the next refresh replaces the data.
                    allRead = true;
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }
}
