/*
 * Shows customers matching a search text as a paged, pull-to-refresh list, filtered by the
 * isActive and isGrouped arguments. onCreate reads the arguments, builds an adapter over the
 * customers list, wires the views, then calls refresh, which resets pageNo to 0 and requests page
 * 1. Each getNextPage increments pageNo and posts the current search text; successful pages are
 * appended to customers, and a page shorter than 20 stops further loading. The search box callback
 * stores the trimmed text and restarts from page 1, and the per-row dialog deletes a customer both
 * on the server and in the local list.
 */
package net.bravivan.yilive.clientele;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.base.OnKeyDownListener;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.base.PageLoadView;
import net.bravivan.yilive.clientele.adapter.ClienteleCustomerAdapter;
import net.bravivan.yilive.clientele.adapter.DividerItem;
import net.bravivan.yilive.clientele.model.ClienteleCustomer;
import net.bravivan.yilive.dialog.ClientelePhoneDialog;
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.view.SearchEditView;

public class SearchFragment extends BaseNotifyFragment implements PageLoadView,SearchEditView.Callback {

    private RefreshableRecyclerView recyclerView;
    private ClienteleCustomerAdapter adapter;
    private List<ClienteleCustomer> customers;
    /**
     * Number of the last requested page; it is 0 only between refresh and its getNextPage call, so
     * 1 marks the first page for the loading indicators.
     */
    private int pageNo = 0;
    /**
     * Read once from the arguments; it selects both the server filter and the share type of the
     * row dialog.
     */
    private boolean isActive = false;// 是否激活
    private SearchEditView clientsearch;//搜索框
    /**
     * Search text sent with every page request; it starts empty and is replaced only in
     * handleMoreChanged.
     */
    public String search = "";
    /**
     * Sent as the isGrouped parameter; it stays "" unless arguments exist, and then it takes that
     * argument's value.
     */
    public String isGrouped = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run before findViews, because initViews attaches the adapter that init
        // creates; refresh comes last since it needs both the recycler view and the adapter.
        init();
        setContentView(R.layout.fragment_search);
        findViews();
        refresh();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ContainerActivity containerActivity = getContainerActivity();
        containerActivity.hideNavigationBar();
        // The back key closes the hosting activity with no transition animation; returning true
        // consumes the key.
        containerActivity.setOnKeyDownListener(new OnKeyDownListener() {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                containerActivity.finish();
                containerActivity.overridePendingTransition(0, 0);
                return true;
            }
        });
    }

    private void init() {
        Bundle args = getArguments();
        if (args != null) {//获取包含激活／未激活,划分／未划分 标识 ，默认为未激活
            isActive = args.getBoolean("isActive");
            isGrouped = args.getString("isGrouped");
        }

        customers = new ArrayList<>();
        // The adapter keeps no data of its own and reads items and count from customers, so that
        // list must be changed before each notifyDataSetChanged.
        adapter = new ClienteleCustomerAdapter(getActivity(), isActive) {
            @Override
            public ClienteleCustomer getCustomer(int position) {
                return customers.get(position);
            }

            @Override
            public void clickMore(final int pos) {//点击更多
                // Passes SHARE_TYPE_ACTIVE for activated lists and SHARE_TYPE_UNACTIVE otherwise,
                // with the clicked customer and its position.
                ClientelePhoneDialog dialog = ClientelePhoneDialog.newInstance(SearchFragment.this.isActive ? ClientelePhoneDialog.SHARE_TYPE_ACTIVE : ClientelePhoneDialog.SHARE_TYPE_UNACTIVE, customers.get(pos), pos);
                dialog.setOperator(new ClientelePhoneDialog.Operator() {
                    @Override
                    public void onRemove(int pos) {
                        // The id is read before the local remove, because afterwards pos no longer
                        // points at this customer. The row disappears without waiting for the
                        // server, so a failed delete only shows a toast until the next refresh.
                        removeClient(customers.get(pos).getId());
                        customers.remove(pos);
                        notifyDataSetChanged();
                    }

                });
                dialog.show(getFragmentManager(), null);
            }

            @Override
            public int getItemCount() {
                return customers.size();
            }

            // Row taps are ignored on this screen.
            @Override
            public void onItemClick(int position) {
            }
        };
    }

    /**
     *删除客户
     * @param id 客户id
     */
    private void removeClient(String id) {
        // Delete reuses startLoading and finishLoading, which check pageNo, so the swipe spinner
        // shows during a delete only while page 1 is the current page.
        request(RequestBuilder.post().url("https://api.app.example/miniCustomer/deleteUserMiniCustomerInfoById").addParameter("id", id), new RequestListener() {
            @Override
            public void onStart() {
                startLoading();
            }

            @Override
            public void onFail(Throwable e) {
                finishLoading();
                ToastUtil.show("删除失败");
            }

            @Override
            public void onSuccess(Response response) {
                finishLoading();
                // Only failures are reported; on success the row was already removed, so nothing
                // else changes.
                if (!response.isSuccess()) {
                    ToastUtil.show(response.getMessage());
                }
            }
        });

    }

    @Override
    protected void findViews() {
        super.findViews();
        recyclerView = (RefreshableRecyclerView) findView(R.id.manage_contacts_recycler_view);
        recyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity()));
        // Vertical divider with a 12dp inset.
        recyclerView.getRecyclerView().addItemDecoration(new DividerItem(getActivity(),
                LinearLayoutManager.VERTICAL, R.drawable.divider_shape, ScreenUtil.dip2px(getActivity(), 12), true));
        // The search box and cancel view must be found before registerViews attaches listeners to
        // them.
        clientsearch=(SearchEditView)findView(R.id.clientele_search);
        initViews();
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
        clientsearch.setCallback(this);
        findView(R.id.tv_search_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the activity without a transition, matching the back key handler.
                getActivity().finish();
                getActivity().overridePendingTransition(0,0);
            }
        });
    }

    @Override
    protected void initViews() {
        recyclerView.getRecyclerView().setAdapter(adapter);
    }

    @Override
    public void refresh() {
        // Resetting to 0 lets getNextPage increment it to 1 for the first request.
        pageNo = 0;
        customers.clear();
        adapter.notifyDataSetChanged();
        // Re-enables load-more, which an earlier short or failed page may have turned off.
        recyclerView.setCanLoadMore(true);
        resetLoading();
        getNextPage();
    }

    @Override
    public void getNextPage() {
        // The increment happens before the request, so pageNo holds the page being fetched and the
        // loading hooks see 1 for the first page.
        pageNo++;
        getData(search);
    }

    private void getData(String text) {
        // isActive is sent as "true" or "false"; the page size of 20 matches the short-page check
        // in onSuccess.
        request(RequestBuilder.post().url("https://api.app.example/miniCustomer/findMiniCustomers")
                .addParameter("isActivate", String.valueOf(isActive))
                .addParameter("isGrouped", isGrouped)
                .addParameter("pageNo", pageNo + "")
                .addParameter("pageSize", "20")
                .addParameter("search", text), new RequestListener() {
            @Override
            public void onStart() {
                startLoading();
            }

            @Override
            public void onFail(Throwable e) {
                finishLoading();
                // A failed page stops load-more until the next refresh.
                recyclerView.setCanLoadMore(false);
            }

            @Override
            public void onSuccess(Response response) {
                finishLoading();
                if (response.isSuccess()) {
                    List<ClienteleCustomer> dataList = response.convertDataTypeToList("data", ClienteleCustomer.class);
                    customers.addAll(dataList);
                    adapter.notifyDataSetChanged();
                    // A page with fewer than 20 items is taken as the last page: 45 customers load
                    // as 20, 20, then 5, and the 5 turns load-more off.
                    if (20 > dataList.size()) {
                        recyclerView.setCanLoadMore(false);
                    }
                    // The empty state depends on the whole list, not the latest page, so an empty
                    // later page after earlier results shows no empty view.
                    if (customers.isEmpty()) {
                        loadingEmpty();
                    }

                } else {
                    ToastUtil.show(response.getMessage());
                    recyclerView.setCanLoadMore(false);
                }
            }
        });
    }

    @Override
    public void startLoading() {
        // Only the first page shows the swipe spinner; later pages do not set it.
        if (pageNo == 1) {
            recyclerView.getSwipeRefreshLayout().setRefreshing(true);
        }
    }

    @Override
    public void finishLoading() {
        if (pageNo == 1) {
            hideLoading();
        }
        // complete runs after every page, whatever its number.
        recyclerView.complete();
    }


    @Override
    public void handleMoreChanged(){
        // Trimming keeps surrounding spaces out of the query; refresh then drops the old results
        // and fetches page 1 with the new text.
        search = clientsearch.getText().toString().trim();
        refresh();
    }

}
