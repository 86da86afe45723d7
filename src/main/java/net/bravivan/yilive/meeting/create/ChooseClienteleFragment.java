/*
 * Lets the user pick shop customers from a server list and returns them to the caller as a JSON
 * array in the activity result. chooseClient opens it with a comma-separated id string, and init
 * turns that string into selectedIds before the views are built. Every onResume reloads the list
 * through refresh and getNextPage. Loaded customers go into three places: clients (the current
 * query's full list), sourceData (what the adapter shows, narrowed by typed text) and
 * loadedClients (every customer loaded so far, keyed by user id). Confirming matches selectedIds
 * against loadedClients, and getResult turns the returned extra back into objects.
 */
package net.bravivan.yilive.meeting.create;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.base.PageLoadView;
import net.bravivan.yilive.clientele.model.ClienteleCustomer;
import net.bravivan.yilive.clientele.sidebar.helper.IIndexBarDataHelper;
import net.bravivan.yilive.clientele.sidebar.helper.IndexBarDataHelperImpl;
import net.bravivan.yilive.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;

import win.smartown.library.easyAdapter.ColorDivider;
import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

/**
 * 选择店铺客户
 *
 */
public class ChooseClienteleFragment extends BaseNotifyFragment implements View.OnClickListener, PageLoadView {

    /**
     * Page size sent with each request; each successful response also turns load-more off, so one
     * page is treated as the whole list.
     */
    public static final int MAX_PAGE_SIZE = 2000000;
    /**
     * Used both as the request code when launching and as the result code when returning, so
     * onActivityResult tests the same value for both.
     */
    public static final int resultCode = 72;

    private ChooseClientAdapter adapter;
    private RefreshableRecyclerView recyclerView;
    private int pageNo;
    private EditText searchBar;

    private List<ClienteleCustomer> clients;
    private final Map<String, ClienteleCustomer> loadedClients = new LinkedHashMap<>();// 加载过的全部客户，搜索后仍可返回
    private List<ClienteleCustomer> sourceData;
    /**
     * User ids of chosen customers, seeded from the clientIds argument; they may include ids whose
     * customers are never loaded.
     */
    private List<String> selectedIds;
    /**
     * Set true whenever an id is added, and false when one is removed or when selectSearch runs.
     */
    private boolean isSelect = false;
    /**
     * Search text sent to the server; it is only updated when the keyboard search action fires,
     * not on every keystroke.
     */
    private String words = "";

    private IIndexBarDataHelper mDataHelper;

    /**
     * 去选择店铺客户
     *
     * @param clientIds 已选择客户
     */
    public static void chooseClient(Fragment fragment, String clientIds) {
        // The ids travel as one string, for example "a,b,c", which init splits on commas.
        Bundle bundle = new Bundle();
        bundle.putString("clientIds", clientIds);
        JumpUtil.jumpForResult(fragment, ChooseClienteleFragment.class.getName(), "选择店铺客户", bundle, resultCode);
    }

    /**
     * 解析选择客户返回信息
     */
    public static List<ClienteleCustomer> getResult(Intent data) {
        // A missing or empty extra gives an empty list; on malformed JSON the error is printed and
        // the customers parsed before it are returned.
        List<ClienteleCustomer> clientele = new ArrayList<>();
        String json = data.getStringExtra("clients");
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    // Each array element's string form is parsed on its own by Gson into a
                    // customer.
                    clientele.add(GsonUtil.newGson().fromJson(array.getString(i), ClienteleCustomer.class));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return clientele;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When a screen opened from here returns resultCode, its data is forwarded up unchanged
        // and this screen closes too.
        if (requestCode == ChooseClienteleFragment.resultCode && resultCode == ChooseClienteleFragment.resultCode) {
            getActivity().setResult(ChooseClienteleFragment.resultCode, data);
            getActivity().finish();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // init must run before findViews, because findViews attaches the adapter that init
        // creates; setContentView sits between them so that findView can locate the views.
        init();
        setContentView(R.layout.fragment_choose_meeting_clients);
        findViews();
    }

    @Override
    protected void findViews() {
        searchBar = (EditText) findView(R.id.client_search_input);
        recyclerView = (RefreshableRecyclerView) findView(R.id.refreshable_recycler_view);
        recyclerView.getRecyclerView().addItemDecoration(new ColorDivider(0xdddddd, 1));
        recyclerView.getRecyclerView().setAdapter(adapter);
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
        searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard search action starts a server query with the trimmed text;
                // returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    words = searchBar.getText().toString().trim();
                    refresh();
                    return true;
                } else {
                    return false;
                }
            }
        });
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit filters the already loaded clients locally, without a request.
                filterData(s.toString());
            }
        });
        // The screen opens with the keyboard closed and the search field unfocused.
        Utils.closeInputMethod(searchBar.getContext(), searchBar);
        searchBar.clearFocus();
    }

    @Override
    public void onResume() {
        super.onResume();
        showConfirmButton();
        // Reloads each time the screen resumes, including after returning from another screen;
        // selectedIds survive the reload.
        refresh();
    }

    /**
     * 根据输入框输入值的改变来过滤搜索
     *
     * @param filterStr 搜索内容
     */
    private void filterData(String filterStr) {
        List<ClienteleCustomer> filterDateList = new ArrayList<>();
        if (TextUtils.isEmpty(filterStr)) {
            // An empty filter shows clients itself, the same list object rather than a copy;
            // refresh later replaces sourceData so the two lists are separate again.
            filterDateList = clients;
        } else {
            filterDateList.clear();
            for (ClienteleCustomer filterBean : clients) {
                // Matching is case-sensitive: the nickname may contain the text anywhere, while
                // the pinyin and phone must start with it. For example, "138" matches phone
                // 13800000000 but not 01380000000.
                if (filterBean.getNickName().indexOf(filterStr.toString()) != -1
                        || filterBean.getBaseIndexPinyin().startsWith(filterStr.toString())
                        || filterBean.getCustomerPhone().startsWith(filterStr.toString())) {
                    filterDateList.add(filterBean);
                }
            }
        }
        this.sourceData = filterDateList;
        // selectSearch runs only when something matched; the adapter is notified either way, so an
        // empty result clears the list.
        if (sourceData.size() > 0) {
            selectSearch();
        }
        adapter.notifyDataSetChanged();
    }

    private void init() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        mDataHelper = new IndexBarDataHelperImpl();
        clients = new ArrayList<>();
        sourceData = new ArrayList<>();
        selectedIds = new ArrayList<>();
        // Ids are split on commas without trimming, so "a, b" yields "a" and " b".
        String clientIds = getArguments().getString("clientIds");
        if (!TextUtils.isEmpty(clientIds)) {
            String[] ids = clientIds.split(",");
            Collections.addAll(selectedIds, ids);
        }
        // The adapter reads sourceData and selectedIds directly, so both must exist before it is
        // attached.
        adapter = new ChooseClientAdapter(getContext());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_clients_select:
                // The tag is the customer's user id, set in onBindViewHolder for each bound row.
                String userId = (String) v.getTag();
                toggleItem(userId);
                break;
        }
    }

    private void toggleItem(String userId) {
        // A tap on a selected id removes it, otherwise it adds it; adding always sets isSelect
        // true and removing sets it false.
        if (selectedIds.contains(userId)) {
            selectedIds.remove(userId);
            if (isSelect) {
                isSelect = false;
            }
        } else {
            selectedIds.add(userId);
            if (selectedIds.size() == clients.size() && clients.size() > 0) {
                isSelect = true;
            } else {
                isSelect = true;
            }
        }
        // The button label and the row check marks are redrawn after each toggle.
        showConfirmButton();
        adapter.notifyDataSetChanged();
    }

    private class ChooseClientAdapter extends EasyAdapter {

        public ChooseClientAdapter(Context context) {
            super(context);
        }

        @Override
        public void onBindViewHolder(EasyViewHolder holder, int position) {
            // Positions index sourceData, the filtered view, not clients.
            ClienteleCustomer client = sourceData.get(position);
            ImageLoadUtils.loadCircleImage(getContext(), client.getHead(), holder.getImageView(R.id.item_iv_user_item_icon));
            holder.getTextView(R.id.item_tv_user_item_name).setText(client.getNickName());
            holder.getTextView(R.id.item_tv_user_item_phone).setText(client.getCustomerPhone());
            String userId = client.getUserId();
            // The checked state comes from selectedIds, so selections stay checked across
            // filtering and reloads.
            holder.getImageView(R.id.item_clients_select).setImageResource(selectedIds.contains(userId) ? R.mipmap.choice_pre : R.mipmap.choice_nor);
            holder.getView(R.id.item_clients_select).setTag(userId);
            holder.getView(R.id.item_clients_select).setOnClickListener(ChooseClienteleFragment.this);
        }

        @Override
        public int getItemCount() {
            return sourceData.size();
        }

        @Override
        public int getItemLayout(int position) {
            return R.layout.item_choose_clients;
        }
    }

    /**
     * Redraws the list, resets isSelect and rebuilds the confirm button after a search or a filter
     * that matched.
     */
    private void selectSearch() {
        adapter.notifyDataSetChanged();
        isSelect = false;
        showConfirmButton();
    }

    private void showConfirmButton() {
        ContainerActivity activity = getContainerActivity();
        if (activity != null) {
            // Existing action buttons are cleared first so each call leaves one confirm button.
            // The count is selectedIds.size(), which can include preselected ids that confirm
            // drops: 3 preselected ids with 2 of them loaded show (3) but return 2 customers.
            activity.clearActionButton();
            int selectSize = selectedIds.size();
            if (selectSize > 0) {
                activity.addTextButton("确定" + "(" + selectSize + ")", getResources().getColor(R.color.common_title_text_btn), onConfirmListener);
            } else {
                activity.addTextButton("确定", getResources().getColor(R.color.common_title_text_btn), onConfirmListener);
            }
        }
    }

    private View.OnClickListener onConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            List<ClienteleCustomer> selected = new ArrayList<>();
            // Builds the result from every customer loaded so far, not sourceData, so selections
            // hidden by the current filter or made before a search are still returned. Preselected
            // ids with no loaded customer are dropped.
            for (ClienteleCustomer c : loadedClients.values()) {
                if (selectedIds.contains(c.getUserId()))
                    selected.add(c);
            }
            Intent data = new Intent();
            // Serialized as a JSON array of customers, the format getResult reads back.
            data.putExtra("clients", GsonUtil.newGson().toJson(selected));
            getActivity().setResult(ChooseClienteleFragment.resultCode, data);
            getActivity().finish();
        }
    };


    @Override
    public void refresh() {
        // clients is cleared in place but loadedClients is kept, so confirm can still return
        // customers loaded by an earlier query.
        clients.clear();
        // 重新加载时显示列表也要清空，并与 clients 分开
        sourceData = new ArrayList<>();
        // pageNo starts at 0 so getNextPage requests page 1, the only page for which startLoading
        // shows the refresh spinner.
        pageNo = 0;
        adapter.notifyDataSetChanged();
        recyclerView.setCanLoadMore(true);
        resetLoading();
        getNextPage();
    }

    @Override
    public void getNextPage() {
        // Incremented before the request, so a failed request still advances the page number.
        pageNo++;
        request(RequestBuilder.post()
                .url("https://api.live.example/miniCustomer/findMiniCustomers")
                .addParameter("isActivate", "true")
                .addParameter("isGrouped", "")
                .addParameter("pageNo", pageNo + "")
                .addParameter("pageSize", MAX_PAGE_SIZE + "")
                .addParameter("search", words), new RequestListener() {
            @Override
            public void onStart() {
                startLoading();
            }

            @Override
            public void onFail(Throwable e) {
                // On failure load-more is turned off and the list keeps what it had.
                finishLoading();
                recyclerView.setCanLoadMore(false);
            }

            @Override
            public void onSuccess(Response response) {
                finishLoading();
                if (response.isSuccess()) {
                    // New customers are appended to all three collections; a later load of the
                    // same user id replaces its entry in loadedClients but keeps its original
                    // place in the order.
                    List<ClienteleCustomer> list = response.convertDataTypeToList("data", ClienteleCustomer.class);
                    clients.addAll(list);
                    for (ClienteleCustomer client : list) {
                        loadedClients.put(client.getUserId(), client);
                    }
                    sourceData.addAll(list);
                    adapter.notifyDataSetChanged();
                    recyclerView.setCanLoadMore(false);
                    if (clients.size() > 0) {
                        // The index-bar helper processes the whole clients list, and only when it
                        // is non-empty.
                        mDataHelper.convert(clients);
                        mDataHelper.fillInexTag(clients);
                    }
                    // After a server search, selectSearch resets isSelect and rebuilds the confirm
                    // button.
                    if (!TextUtils.isEmpty(words)) {
                        selectSearch();
                    }
                    if (clients.isEmpty()) {
                        // Shown only when the response leaves clients with no customers at all.
                        loadingEmpty("您还没有任何微客户", "邀请客户，维护您的经销渠道");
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
        // Only the first page turns on the pull-to-refresh spinner.
        if (pageNo == 1)
            recyclerView.getSwipeRefreshLayout().setRefreshing(true);
    }

    @Override
    public void finishLoading() {
        // Called on both success and failure to end the loading state.
        recyclerView.complete();
    }
}
