/*
 * Lists a meeting's customers page by page, shows the sign-in ratio and viewing password, and
 * supports keyword search and removing a customer. open passes the meeting id. onCreate runs init
 * (keyboard mode, id, empty list, adapter), inflates the layout, then findViews, which also runs
 * initViews and registerViews, then marks the fragment created and calls refresh. refresh clears
 * the list and fetches page 1. Each page of up to 20 is appended, and a short page turns off
 * load-more. Removing a customer sends a kick request and, on success, refreshes from page 1.
 */
package net.bravivan.yilive.meeting.manage;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
import net.bravivan.yilive.meeting.entity.ClientData;
import net.bravivan.yilive.meeting.entity.Customer;
import net.bravivan.yilive.utils.ToastUtil;

public class ManageClientFragment extends BaseNotifyFragment implements PageLoadView {

    private String id; //活动的id
    private int pageNo = 0; //页数
    private String keyword = "";
    private List<Customer> customers; //客户集合
    private LiveClientAdapter adapter;
    private TextView meetSign;
    private TextView meetPass;
    private EditText searchEditText;
    private ImageView searchButton;
    private RefreshableRecyclerView recyclerView;
    /**
     * refresh touches the list view and adapter, so it does nothing until onCreate has set this
     * flag.
     */
    private boolean created = false;

    public static void open(Context context, String id) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        JumpUtil.jump(context, ManageClientFragment.class.getName(), "客户管理", bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        setContentView(R.layout.fragment_meeting_manage_client);
        findViews();
        created = true;
        // The flag is set just before this call, otherwise refresh would return early.
        refresh();
    }

    private void init() {
        // The keyboard starts hidden, and the window is not resized when it opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams
                .SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Requires arguments with "id". open always supplies them.
        this.id = getArguments().getString("id");
        customers = new ArrayList<>();
        // The adapter reads customers directly, so every change to that list must be followed by
        // notifyDataSetChanged.
        adapter = new LiveClientAdapter(getActivity()) {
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
                // Forwards the id from the row's delete tag to the kick request.
                remove(id);
            }
        };
    }

    @Override
    protected void findViews() {
        meetSign = findView(R.id.meet_sign);
        meetPass = findView(R.id.meet_pass);
        searchEditText = findView(R.id.manage_customer_search_text);
        searchButton = findView(R.id.manage_customer_search_submit);
        recyclerView = findView(R.id.manage_customer_recycler_view);
        // View setup and listeners are wired here, right after the views are found, so they never
        // see null views.
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        recyclerView.getRecyclerView().setAdapter(adapter);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled. The text is trimmed, and an empty
                // keyword is accepted, which reloads with no filter.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    keyword = searchEditText.getText().toString().trim();
                    refresh();
                    return true;
                }
                return false;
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
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = searchEditText.getText().toString();
                // Empty input only shows a toast and keeps the previous keyword. Unlike the
                // keyboard action, this path does not trim the text.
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
        if (!created) return;
        // pageNo is set to 0 because getNextPage increments before requesting, so the first
        // request asks for page 1.
        pageNo = 0;
        customers.clear();
        // Clearing and notifying first removes the old rows before the new request returns.
        adapter.notifyDataSetChanged();
        recyclerView.setCanLoadMore(true);
        resetLoading();
        getNextPage();
    }

    @Override
    public void getNextPage() {
        // Incremented before the request, so calls ask for pages 1, 2, 3 in turn. startLoading and
        // finishLoading test the new value.
        pageNo++;
        RequestBuilder request = RequestBuilder.get().url("https://api.streamhub.example/meeting/findbyroomusers").addParameter("pageNo", "" +
                pageNo).addParameter("pageSize", "20").addParameter("meetingId", id);
        // The keyword parameter is sent only when non-empty, so a blank search lists every
        // customer.
        if (!TextUtils.isEmpty(keyword)) {
            request.addParameter("keyword", keyword);
        }
        request(request, new RequestListener() {
            @Override
            public void onStart() {
                startLoading();
            }

            @Override
            public void onSuccess(Response response) {
                finishLoading();
                if (response.isSuccess()) {
                    ClientData customerData = response.convertDataToObject(ClientData.class);
                    if (customerData != null) {
                        // The counts are rewritten from every page, for example "客户签到:3/10" with
                        // the 3 in orange.
                        meetSign.setText(Html.fromHtml(String.format("客户签到:<font color=\"#ff7200\">%s</font>/%s",
                                customerData.getUserMined(), customerData.getUserMins())));
                        meetPass.setText("观看密码:" + customerData.getRoompwd());
                    }
                    if (customerData != null && customerData.getUserMin() != null) {
                        customers.addAll(customerData.getUserMin());
                        adapter.notifyDataSetChanged();
                        // A page shorter than the page size of 20 ends paging. For example, 35
                        // customers give pages of 20 and 15, and the second stops load-more.
                        if (customerData.getUserMin().size() < 20) {
                            recyclerView.setCanLoadMore(false);
                        }
                    } else {
                        recyclerView.setCanLoadMore(false);
                    }
                    // An empty list after the response switches to the empty state.
                    if (customers.isEmpty()) {
                        loadingEmpty();
                    }
                } else {
                    ToastUtil.show(response.getMessage());
                    recyclerView.setCanLoadMore(false);
                }
            }

            @Override
            public void onFail(Throwable e) {
                // A network failure also stops paging. A pull-to-refresh or search starts again
                // from page 1.
                finishLoading();
                recyclerView.setCanLoadMore(false);
            }
        });
    }

    @Override
    public void startLoading() {
        // The pull-to-refresh spinner shows only for the first page. Later pages rely on the
        // list's load-more state.
        if (pageNo == 1) {
            recyclerView.getSwipeRefreshLayout().setRefreshing(true);
        }
    }

    @Override
    public void finishLoading() {
        // hideLoading runs only for the first page, while complete always ends the list's current
        // refresh or load-more state.
        if (pageNo == 1) {
            hideLoading();
        }
        recyclerView.complete();
    }

    //删除客户
    private void remove(String userId) {
        // Posts the customer and meeting ids. On success it reloads from page 1, so the list and
        // the sign-in counts both update. A failure is silent.
        request(RequestBuilder.post().url("https://api.streamhub.example/meeting/meetingkickuser").addParameter("userId", userId)
                .addParameter("meetingId", id), new RequestListener() {
            @Override
            public void onStart() {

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

            @Override
            public void onFail(Throwable e) {

            }
        });
    }
}
