/*
 * Shows a paged, searchable, filterable list of users, with a call button on each row.
 * Swipe-to-refresh, the keyboard search action and a filter change all go through refresh. refresh
 * empties the list and resets paging, then calls getNextPage. getNextPage sends a GET with the
 * page number, a page size of 20, the filter entries and the search keyword, and appends the rows
 * it gets back. Load-more calls getNextPage directly. A page with fewer than 20 rows turns paging
 * off, and an empty list after a response shows the empty view.
 */
package net.bravivan.yilive.agents;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.DateUtils;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.Utils;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.agents.filter.FilterController;
import net.bravivan.yilive.agents.model.User;
import net.bravivan.yilive.base.PageLoadView;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.utils.ToastUtil;

import win.smartown.library.easyAdapter.ColorDivider;
import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

/**
 * 我的用户
 */
public class MyUserFragment extends BaseNotifyFragment implements PageLoadView, View.OnClickListener, FilterController.Callback {

    /**
     * Number of the last page requested; 0 means none yet, so the first request sends pageNo 1.
     */
    private int page = 0;

    private RefreshableRecyclerView recyclerView;
    private View emptyView;
    private RecyclerView.Adapter adapter;
    private EditText searchEditText;
    /**
     * Shared by the adapter, which reads it when binding rows, and by the request callback, which
     * appends to it; refresh clears it.
     */
    private List<User> userList;
    /**
     * Keyword taken from the box only when the search action fires; null or empty sends no
     * keyword.
     */
    private String searchValue;

    /**
     * Set by the filter callback; each entry is sent as a query parameter of the same name.
     */
    private HashMap<String, String> filterConditions;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // init must run before findViews, because findViews attaches the adapter that init
        // creates; refresh must come last, because it uses recyclerView and emptyView.
        init();
        setContentView(R.layout.fragment_agents_my_user);
        findViews();
        refresh();
    }

    @Override
    protected void findViews() {
        searchEditText = (EditText) findView(R.id.agent_user_search);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handle = false;
                // Only the search action is consumed; any other action returns false so the
                // default handling still applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Utils.closeInputMethod(getActivity(), searchEditText);
                    searchValue = searchEditText.getText().toString();
                    refresh();
                    handle = true;
                }
                return handle;
            }
        });
        // No reference is kept; the controller reports back through this fragment's Callback
        // methods, and onChangeConditions triggers a refresh.
        new FilterController(getFragmentManager(), findView(R.id.agent_content), this);
        emptyView = findView(R.id.agent_content_empty);
        recyclerView = (RefreshableRecyclerView) findView(R.id.refreshable_recycler_view);
        recyclerView.getRecyclerView().setAdapter(adapter);
        recyclerView.getRecyclerView().addItemDecoration(new ColorDivider(Color.parseColor("#f1f1f1"), 1));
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

    private void init() {
        userList = new ArrayList<>();
        // The adapter reads straight from userList, so every change to the list must be followed
        // by notifyDataSetChanged.
        adapter = new EasyAdapter(getActivity()) {

            @Override
            public int getItemLayout(int viewType) {
                return R.layout.item_yys_user;
            }

            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                User user = userList.get(position);
                ImageLoadUtils.loadCircleImage(getContext(), Utils.getSmallImageUrl(user.getHead()), holder.getImageView(R.id.agent_user_head));
                // The agent check comes first: an agent that is also an enterprise gets the agent
                // badge with the company name. A non-agent enterprise gets the company badge, and
                // a personal user gets the personal badge with the real name. Anyone else gets the
                // none badge and the nickname.
                if (user.isAgent()) {
                    holder.getImageView(R.id.agent_user_certification).setImageResource(R.mipmap.yys_verify_agent);
                    if (user.isEnterprise()) {
                        holder.getTextView(R.id.agent_user_name).setText(user.getCompanyName());
                    } else {
                        holder.getTextView(R.id.agent_user_name).setText(user.getRealName());
                    }
                } else if (user.isEnterprise()) {
                    holder.getImageView(R.id.agent_user_certification).setImageResource(R.mipmap.yys_verify_company);
                    holder.getTextView(R.id.agent_user_name).setText(user.getCompanyName());
                } else if (user.isPersonal()) {
                    holder.getImageView(R.id.agent_user_certification).setImageResource(R.mipmap.yys_verify_personal);
                    holder.getTextView(R.id.agent_user_name).setText(user.getRealName());
                } else {
                    holder.getImageView(R.id.agent_user_certification).setImageResource(R.mipmap.yys_verify_none);
                    holder.getTextView(R.id.agent_user_name).setText(user.getNickName());
                }

                holder.getImageView(R.id.agent_user_relation).setImageResource(user.isDirectly() ? R.mipmap.yys_relation_zhijie : R.mipmap.yys_relation_jianjie);
                holder.getTextView(R.id.agent_user_time).setText("入驻时间：" + DateUtils.date2String(user.getRegisterDate(), "yyyy年MM月dd日"));
                // All rows share one click listener, so the phone number rides on the button's tag
                // for onClick to read.
                holder.getView(R.id.agent_user_call).setTag(user.getPhone());
                holder.getView(R.id.agent_user_call).setOnClickListener(MyUserFragment.this);
            }

            @Override
            public int getItemCount() {
                return userList.size();
            }
        };
    }

    @Override
    public void refresh() {
        page = 0;
        userList.clear();
        // Notifying right after clearing removes the old rows from the screen before the new
        // request returns.
        adapter.notifyDataSetChanged();
        resetLoading();
        recyclerView.clear();
        // Re-enables paging in case a short earlier page turned it off; the empty view stays
        // hidden until a response decides it.
        recyclerView.setCanLoadMore(true);
        emptyView.setVisibility(View.GONE);
        getNextPage();
    }

    @Override
    public void getNextPage() {
        // Incremented before the request is sent; a failed request steps it back, so the next
        // load-more asks for the same page again.
        page++;
        RequestBuilder requestBuilder = RequestBuilder.get()
                .url("https://api.livehub.example/agent/users")
                .addParameter("pageNo", "" + page)
                .addParameter("pageSize", "20");
        // Filter entries are added as they are, after the paging parameters.
        if (filterConditions != null && !filterConditions.isEmpty()) {
            for (String key : filterConditions.keySet()) {
                requestBuilder.addParameter(key, filterConditions.get(key));
            }
        }
        if (!TextUtils.isEmpty(searchValue)) {
            requestBuilder.addParameter("keyword", searchValue);
        }
        request(requestBuilder, new RequestListener() {
            @Override
            public void onStart() {
                startLoading();
            }

            @Override
            public void onFail(Throwable e) {
                finishLoading();
                page--;
            }

            @Override
            public void onSuccess(Response result) {
                finishLoading();
                if (result.isSuccess()) {
                    List<User> list = result.convertDataToList(User.class);
                    userList.addAll(list);
                    adapter.notifyDataSetChanged();
                    // Twenty rows mean another page may exist, so paging stays on; 7 rows, or 0
                    // rows on page 3, turn load-more off.
                    if (list.size() < 20) {
                        recyclerView.setCanLoadMore(false);
                    }
                } else {
                    // A response that is not a success leaves the list unchanged and only shows
                    // the server message.
                    ToastUtil.show(result.getMessage());
                }
                // Also runs after a response that is not a success, so a failed first page shows
                // the empty view; onFail never reaches this check.
                if (userList.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void startLoading() {
        // Only the first page turns on the swipe spinner; later pages leave it off.
        if (page == 1) {
            recyclerView.getSwipeRefreshLayout().setRefreshing(true);
        }
    }

    @Override
    public void finishLoading() {
        // Called on both failure and success, so the refresh or load-more indicator always stops.
        recyclerView.complete();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.agent_user_call:
                // The tag was set when the row was bound, so this is the number of the tapped row.
                final String phone = (String) v.getTag();
                TwoButtonDialog dialog = TwoButtonDialog.newInstance(phone, "取消", "呼叫");
                // The call is placed only from the negative-button callback; the positive callback
                // does nothing.
                dialog.setOperator(new TwoButtonDialog.Operator() {
                    @Override
                    public void clickPositiveButton() {
                    }

                    @Override
                    public void clickNegativeButton() {
                        Utils.call(getActivity(), phone);
                    }
                });
                dialog.show(getFragmentManager(), null);
                break;
        }
    }

    @Override
    public void onChangeConditions(HashMap<String, String> params) {
        // Replaces the previous conditions wholesale, then reloads from page 1.
        filterConditions = params;
        refresh();
    }

    @Override
    public void onShowFilter() {

    }
}
