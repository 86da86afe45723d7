/*
 * Lists the user's customer labels in a pull-to-refresh list. A tapped label opens the edit
 * screen, and a title-bar button opens the create screen. labels is shared with the anonymous
 * LabelAdapter, and getData replaces its whole content from a single unpaged request. onCreate,
 * findViews, refresh, getNextPage and onResume all end up in getData, and every response turns
 * load-more off, so the list is never fetched in pages.
 */
package net.bravivan.yilive.clientele.label;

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
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.base.PageLoadView;
import net.bravivan.yilive.clientele.adapter.DividerItem;
import net.bravivan.yilive.clientele.adapter.LabelAdapter;
import net.bravivan.yilive.clientele.model.ClienteleLabel;
import net.bravivan.yilive.utils.ToastUtil;

/**
 * 客户标签列表
 */

public class LabelListFragment extends BaseNotifyFragment implements PageLoadView {

    private RefreshableRecyclerView recyclerView;
    private LabelAdapter adapter;
    /**
     * Backing list read by the adapter; only getData fills it and only refresh clears it.
     */
    private List<ClienteleLabel> labels;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        setContentView(R.layout.fragment_client_label);
        findViews();
        // findViews has already started one fetch, so creation sends two requests; getData clears
        // labels before adding, so the later answer replaces the earlier one.
        refresh();
    }

    private void init() {
        labels = new ArrayList<>();
        adapter = new LabelAdapter(getActivity()) {
            @Override
            public ClienteleLabel geClienteleLabel(int pos) {
                return labels.get(pos);
            }

            @Override
            public int getItemCount() {
                return labels.size();
            }

            @Override
            public void onItemClick(int pos) {
                Bundle bundle = new Bundle();
                // The edit screen gets the label's id and name as plain strings.
                bundle.putString("id", geClienteleLabel(pos).getLabelId());
                bundle.putString("name", geClienteleLabel(pos).getLabelName());
                JumpUtil.jump(getContext(), LabelUpdateFragment.class.getName(), "编辑标签", bundle);
            }
        };
    }

    @Override
    protected void findViews() {
        super.findViews();
        recyclerView = (RefreshableRecyclerView) findView(R.id.manage_label_recycler_view);
        recyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity()));
        // 12 dp, converted to pixels for this screen, is passed to DividerItem along with the
        // divider drawable.
        recyclerView.getRecyclerView().addItemDecoration(new DividerItem(getActivity(), LinearLayoutManager.VERTICAL, R.drawable.divider_shape, ScreenUtil.dip2px(getActivity(), 12f), true));
        initViews();
        registerViews();
        getData();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getContainerActivity().addTextButton("新建", getResources().getColor(R.color.common_title_text_btn), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The create screen is opened without arguments.
                JumpUtil.jump(getContext(), LabelCreateFragment.class.getName(), "新建标签");
            }
        });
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
    }


    @Override
    protected void initViews() {
        recyclerView.getRecyclerView().setAdapter(adapter);
    }

    @Override
    public void refresh() {
        labels.clear();
        adapter.notifyDataSetChanged();
        // Load-more stays off here and after every response, since each fetch reloads the whole
        // list.
        recyclerView.setCanLoadMore(false);
        resetLoading();
        getNextPage();
    }

    @Override
    public void getNextPage() {
        // No paging: the next page is simply the full list fetched again.
        getData();
    }


    private void getData() {
        request(RequestBuilder.get()
                        .url("https://api.shop.example/miniCustomer/findCountByCaseLabel"),
                new RequestListener() {
                    @Override
                    public void onStart() {
                        startLoading();
                    }

                    @Override
                    public void onFail(Throwable e) {
                        // The spinner is stopped on failure as well as on success.
                        finishLoading();
                        recyclerView.setCanLoadMore(false);
                    }

                    @Override
                    public void onSuccess(Response response) {
                        finishLoading();
                        if (response.isSuccess()) {
                            List<ClienteleLabel> list = response.convertDataToList(ClienteleLabel.class);
                            // Clearing first means repeated or overlapping fetches replace the
                            // list instead of duplicating labels.
                            labels.clear();
                            labels.addAll(list);
                            adapter.notifyDataSetChanged();
                            recyclerView.setCanLoadMore(false);
                            if (labels.isEmpty()) {
                                // An empty result shows the empty-state view with a message and a
                                // hint.
                                loadingEmpty("您还没有任何客户标签", "添加客户标签，方便管理");
                            }
                        } else {
                            ToastUtil.show(response.getMessage());
                            recyclerView.setCanLoadMore(false);
                        }

                    }
                }
        );
    }

    @Override
    public void startLoading() {
        // Shows the swipe spinner; finishLoading() ends it.
        recyclerView.getSwipeRefreshLayout().setRefreshing(true);
    }

    @Override
    public void finishLoading() {
        // Hides the fragment's loading view and calls complete on the list, pairing with
        // startLoading.
        hideLoading();
        recyclerView.complete();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every return to the screen, so labels created or edited elsewhere appear.
        refresh();
    }
}
