/*
 * Shows the customers of one meeting as a paged, searchable list with swipe-to-refresh and
 * load-more, and lets a row be removed. onCreate builds the adapter, inflates the layout, wires
 * the views, sets created and then calls refresh. Each refresh clears the shared customers list
 * and asks getNextPage for page 1. Every later load-more appends the next page of 20 until a
 * short, empty or failed reply turns load-more off. The adapter reads customers directly and sends
 * removals to remove(), which posts the deletion and then reloads from page 1 with the current
 * keyword.
 */
package net.bravivan.yilive.meeting.manage;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.base.PageLoadView;
import net.bravivan.yilive.meeting.entity.Customer;
import net.bravivan.yilive.meeting.entity.CustomerData;
import net.bravivan.yilive.utils.ToastUtil;

/**
 * 管理后台-会议所有客户
 */
public class ManageCustomerFragment extends BaseNotifyFragment implements PageLoadView {
    /**
     * Meeting id taken from the arguments, sent as meetingId in both the list request and the
     * removal request.
     */
    private String id;
    private EditText searchEditText;
    private ImageView searchButton;
    private RefreshableRecyclerView recyclerView;
    private CustomerAdapter adapter;
    /**
     * Backing list shared by the adapter and the request callbacks: refresh empties it and each
     * successful page appends to it.
     */
    private List<Customer> customers;
    /**
     * Raised before each request, so after a refresh the first request asks for page 1;
     * startLoading and finishLoading treat 1 as the first page.
     */
    private int pageNo = 0;
    /**
     * Empty means no keyword parameter is sent. Only the search button with non-empty text sets
     * it, so a filter stays for every later refresh and page.
     */
    private String keyword = "";
    /**
     * Lets refresh do nothing until onCreate has found the views and set the adapter.
     */
    private boolean created = false;
    /**
     * Picks which of the two list endpoints getNextPage queries.
     */
    private boolean isOpenLive;

    /**
     * Puts only the id in the bundle, so init reads isOpenLive as the Bundle default false and the
     * second list endpoint is used.
     */
    public static void open(Context context, String id) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        JumpUtil.jump(context, ManageCustomerFragment.class.getName(), "客户管理", bundle);
    }

    public static ManageCustomerFragment newInstance(String id, boolean isOpenLive) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putBoolean("isOpenLive", isOpenLive);
        ManageCustomerFragment fragment = new ManageCustomerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init has to run before findViews, because initViews attaches the adapter that init
        // creates.
        init();
        setContentView(R.layout.fragment_meeting_manage_customer);
        findViews();
        created = true;
        refresh();
    }

    private void init() {
        // Keeps the soft keyboard hidden on entry and stops the window from resizing or panning
        // when the keyboard opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        id = getArguments().getString("id");
        isOpenLive = getArguments().getBoolean("isOpenLive");
        customers = new ArrayList<>();
        // The adapter holds no rows of its own: count and items come from customers, and a remove
        // tap calls this fragment's remove with the customer id.
        adapter = new CustomerAdapter(getActivity()) {
            @Override
            public int getItemCount() {
                return customers.size();
            }

            @Override
            public Customer getCustomer(int position) {
                return customers.get(position);
            }

            @Override
            public void removeCustomer(String id) {
                remove(id);
            }
        };
    }

    @Override
    protected void findViews() {
        searchEditText = (EditText) findView(R.id.manage_customer_search_text);
        searchButton = (ImageView) findView(R.id.manage_customer_search_submit);
        recyclerView = (RefreshableRecyclerView) findView(R.id.manage_customer_recycler_view);
        // Attaches the adapter first, then the refresh, load-more and search listeners.
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        recyclerView.getRecyclerView().setAdapter(adapter);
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
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyword is stored only after the empty check. An empty entry shows a hint
                // and keeps the current rows and their filter.
                String text = searchEditText.getText().toString();
                if (TextUtils.isEmpty(text)) {
                    ToastUtil.show("请输入客户的姓名或手机号");
                } else {
                    keyword = text;
                    Utils.closeInputMethod(getActivity(), searchEditText);
                    refresh();
                }
            }
        });
    }

    @Override
    public void refresh() {
        if (!created)
            return;
        // Set to 0 so the increment in getNextPage requests page 1. Rows are cleared and the
        // adapter is notified before the request, so old rows do not stay on screen while it runs.
        pageNo = 0;
        customers.clear();
        adapter.notifyDataSetChanged();
        // Load-more is turned back on here because failures and short pages turn it off.
        recyclerView.setCanLoadMore(true);
        resetLoading();
        getNextPage();
    }

    @Override
    public void getNextPage() {
        // Example: after refresh the first request sends pageNo 1, and the first load-more sends
        // 2.
        pageNo++;
        RequestBuilder builder = RequestBuilder.get()
                .url(isOpenLive ? "https://api.live-service.example/meeting/costumerList" : "https://api.live-service.example/meeting/userMinList")
                .addParameter("pageNo", "" + pageNo)
                .addParameter("pageSize", "20")
                .addParameter("meetingId", id);
        // Only sent when set, so the unfiltered list is requested until a search has been made.
        if (!TextUtils.isEmpty(keyword)) {
            builder.addParameter("keyword", keyword);
        }
        request(builder, new RequestListener() {
            @Override
            public void onStart() {
                startLoading();
            }

            @Override
            public void onFail(Throwable e) {
                finishLoading();
                // A failed page stops load-more, and only a new refresh turns it back on.
                recyclerView.setCanLoadMore(false);
            }

            @Override
            public void onSuccess(Response response) {
                finishLoading();
                if (response.isSuccess()) {
                    CustomerData customerData = response.convertDataToObject(CustomerData.class);
                    if (customerData != null && customerData.getData() != null) {
                        customers.addAll(customerData.getData());
                        adapter.notifyDataSetChanged();
                        // A page shorter than the pageSize of 20 is taken as the last one: 20 rows
                        // keep load-more on, 7 rows turn it off.
                        if (customerData.getData().size() < 20) {
                            recyclerView.setCanLoadMore(false);
                        }
                    } else {
                        recyclerView.setCanLoadMore(false);
                    }
                    // The empty view is shown only when no rows are loaded at all, which can only
                    // happen after the first page.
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
        // The swipe spinner is shown only for the first page; later pages rely on the load-more
        // indicator.
        if (pageNo == 1)
            recyclerView.getSwipeRefreshLayout().setRefreshing(true);
    }

    @Override
    public void finishLoading() {
        // hideLoading runs only after the first page, while complete() runs after every page.
        if (pageNo == 1)
            hideLoading();
        recyclerView.complete();
    }

    /**
     * Posts the meeting id and the customer id. On success the list reloads from page 1 rather
     * than dropping the row locally, so paging starts over.
     */
    private void remove(String customerId) {
        request(RequestBuilder.post()
                .url("https://api.live-service.example/meeting/removeCostumer")
                .addParameter("meetingId", id)
                .addParameter("costumer", customerId), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    ToastUtil.show("删除成功");
                    refresh();
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }
}
