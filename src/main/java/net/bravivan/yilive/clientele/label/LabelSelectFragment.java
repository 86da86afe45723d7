/*
 * Shows the user's customer labels as a checklist and returns the checked ones to the calling
 * activity. Labels chosen earlier arrive as JSON under "labels" in the arguments and are kept in
 * receiveData; each fetch from the server ticks every label whose name matches one of them. Taps
 * toggle a label's checked flag in the shared labels list. The title-bar button collects the
 * checked labels and finishes with result code 256, with their JSON under "labels". As in the
 * plain label list, every path to getData reloads the whole list and load-more stays off.
 */
package net.bravivan.yilive.clientele.label;

import android.content.Intent;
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
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.base.PageLoadView;
import net.bravivan.yilive.clientele.adapter.DividerItem;
import net.bravivan.yilive.clientele.adapter.LabelSelectAdapter;
import net.bravivan.yilive.clientele.model.ClienteleLabel;
import net.bravivan.yilive.utils.ParcelableData;
import net.bravivan.yilive.utils.ToastUtil;

/**
 * 客户标签列表
 */

public class LabelSelectFragment extends BaseNotifyFragment implements PageLoadView {

    private RefreshableRecyclerView recyclerView;
    private LabelSelectAdapter adapter;
    private List<ClienteleLabel> labels;
    /**
     * Labels selected before this screen opened. It starts empty, so the matching loop in getData
     * runs over nothing when no arguments were passed.
     */
    private List<ClienteleLabel> receiveData = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        setContentView(R.layout.fragment_client_label);
        findViews();
        // findViews has already started a fetch, so creation sends two requests; the later answer
        // replaces the earlier list.
        refresh();
    }

    private void init() {
        Bundle bundle = getArguments();
        if (bundle != null){
            String data = bundle.getString("labels");
            // Replaces the empty default with the labels parsed from the "labels" argument.
            receiveData = ParcelableData.convertList(data,ClienteleLabel.class);
        }
        labels = new ArrayList<>();
        adapter = new LabelSelectAdapter(getActivity()) {
            @Override
            public ClienteleLabel geClienteleLabel(int pos) {
                return labels.get(pos);
            }

            @Override
            public int getItemCount() {
                return labels.size();
            }

            @Override
            public void setSelect(int pos) {
                // Flips the tapped label's flag in place; ticks live only in labels and are lost
                // when it is reloaded.
                labels.get(pos).setChecked(!labels.get(pos).isChecked());
                this.notifyDataSetChanged();
            }
        };
    }

    @Override
    protected void findViews() {
        super.findViews();
        recyclerView = (RefreshableRecyclerView) findView(R.id.manage_label_recycler_view);
        recyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.getRecyclerView().addItemDecoration(new DividerItem(getActivity(), LinearLayoutManager.VERTICAL, R.drawable.divider_shape, ScreenUtil.dip2px(getActivity(), 12f), true));
        initViews();
        registerViews();
        getData();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getContainerActivity().addTextButton("确定", getResources().getColor(R.color.common_title_text_btn), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the checked labels in list order and drops the unchecked ones.
                List<ClienteleLabel> selectedLabels = new ArrayList<>();
                for (int i = 0; i < labels.size(); i++) {
                    if (labels.get(i).isChecked()) {
                        selectedLabels.add(labels.get(i));
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("labels", GsonUtil.newGson().toJson(selectedLabels));
                // Finishes with result code 256, not RESULT_OK, and puts the selection as JSON
                // under the same "labels" key used for input.
                getActivity().setResult(256, intent);
                getActivity().finish();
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
        // Load-more is switched off here and after each response, since every fetch reloads all
        // labels.
        recyclerView.setCanLoadMore(false);
        resetLoading();
        getNextPage();
    }

    @Override
    public void getNextPage() {
        // No paging: the next page is the whole list fetched again.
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
                        // The spinner stops on failure as well, and the list keeps its current
                        // content.
                        finishLoading();
                        recyclerView.setCanLoadMore(false);
                    }

                    @Override
                    public void onSuccess(Response response) {
                        finishLoading();
                        if (response.isSuccess()) {
                            List<ClienteleLabel> list = response.convertDataToList(ClienteleLabel.class);
                            // Ticks are matched by label name, not id: with earlier picks [VIP]
                            // and a server list [VIP, New], only VIP comes back checked. A name
                            // that matches several earlier picks is simply set checked again.
                            if (list.size() > 0 ){
                                for (int i = 0; i < list.size(); i++) {
                                    ClienteleLabel clienteleLabel = list.get(i);
                                    for (int j = 0; j < receiveData.size(); j++) {
                                        if (clienteleLabel.getLabelName().equals(receiveData.get(j).getLabelName())){
                                            clienteleLabel.setChecked(true);
                                        }
                                    }
                                }
                            }
                            // Replacing the list drops ticks made since the last fetch; only
                            // matches with receiveData survive a reload.
                            labels.clear();
                            labels.addAll(list);
                            adapter.notifyDataSetChanged();
                            recyclerView.setCanLoadMore(false);
                            if (labels.isEmpty()) {
                                // An empty result shows the empty-state view with its default
                                // text.
                                loadingEmpty();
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
        // Refreshes on resume only while no labels are shown, so ticks made by the user are kept.
        if (labels.isEmpty()) {
            refresh();
        }
    }
}
