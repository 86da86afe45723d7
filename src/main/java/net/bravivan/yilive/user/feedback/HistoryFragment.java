/*
 * Shows the user's past feedback list from the server. It reloads on every resume and on
 * pull-to-refresh, and load-more is disabled. The adapter is created in onCreate before findViews
 * attaches it. Each load first clears the adapter, then fills it with Feedback items parsed from a
 * successful response.
 */
package net.bravivan.yilive.user.feedback;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.user.feedback.adapter.AskAdapter;

public class HistoryFragment extends BaseNotifyFragment {

    private AskAdapter adapter;
    private RefreshableRecyclerView recyclerView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new AskAdapter(getContext());
        setContentView(R.layout.fragment_refreshable_recycler_view);
        findViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here means coming back from another screen, such as the feedback form,
        // refreshes the list.
        getData();
    }

    @Override
    protected void findViews() {
        recyclerView = (RefreshableRecyclerView) findView(R.id.refreshable_recycler_view);
        recyclerView.getRecyclerView().setAdapter(adapter);
        recyclerView.setCanLoadMore(false);
        recyclerView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
    }

    private void getData() {
        // Cleared before the request, so a failed or unsuccessful response leaves the list empty
        // instead of stale.
        adapter.clear();
        request(RequestBuilder.post()
                .url("https://api.app.example/feedback/findfeedbackdialogue"), new RequestListener() {
            @Override
            public void onStart() {
                recyclerView.getSwipeRefreshLayout().setRefreshing(true);
            }

            @Override
            public void onFail(Throwable error) {
                recyclerView.complete();
            }

            @Override
            public void onSuccess(Response response) {
                // Called on both success and failure to end the refresh indicator started in
                // onStart.
                recyclerView.complete();
                if (response.isSuccess()) {
                    adapter.setFeedbackData(response.convertDataToList(Feedback.class));
                }
            }
        });
    }
}
