/*
 * Shows a paged list of customers from the server, 20 per request, that can be searched and
 * filtered, and links each row to detail, sharing and removal screens. refresh() starts every new
 * query: it resets page and the list, then calls getNextPage(). getNextPage() builds the request
 * from page, filterConditions and searchValue and appends the results to userList, which the
 * adapter reads. The search box, pull-to-refresh, the filter callback and a successful removal all
 * go through refresh(), while scrolling to the end calls getNextPage() directly. phones mirrors
 * the loaded customers' numbers and is handed to the contact picker.
 */
package net.bravivan.yilive.clientele;

import android.Manifest;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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
import net.bravivan.yilive.clientele.dialog.ClientSelectDialog;
import net.bravivan.yilive.clientele.dialog.ClienteleDelDialog;
import net.bravivan.yilive.clientele.filter.FilterController;
import net.bravivan.yilive.clientele.label.LabelListFragment;
import net.bravivan.yilive.clientele.model.ClienteleCustomer;
import net.bravivan.yilive.dialog.ClientelePhoneDialog;
import net.bravivan.yilive.utils.ToastUtil;

import rx.functions.Action1;

import win.smartown.library.easyAdapter.ColorDivider;
import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

/**
 * Serves as the click listener for the label entry and the row menu icons, as the paging view, as
 * the filter callback and as the callback of the add-customer dialog.
 */
public class ClientMainFragment extends BaseNotifyFragment implements View.OnClickListener, PageLoadView,
        FilterController.Callback, ClientSelectDialog.CallBack {

    /**
     * Server filter parameters reported by FilterController; each entry becomes one request
     * parameter, and null or empty means no filter.
     */
    private HashMap<String, String> filterConditions;
    private List<ClienteleCustomer> userList;
    private RecyclerView.Adapter adapter;
    /**
     * Number of the last page requested; 0 means none yet, so the next getNextPage() asks for page
     * 1.
     */
    private int page = 0;
    private RefreshableRecyclerView recyclerView;
    private AppBarLayout appBar;
    /**
     * Text of the last submitted search; it is only sent when non-empty, so submitting an empty
     * box drops the search.
     */
    private String searchValue;
    private EditText searchEditText;
    private TextView userCountTextView;
    private View emptyView;
    /**
     * Add-customer dialog, built once in findViews() and reused for each tap on the bar button.
     */
    private ClientSelectDialog dialog;

    /**
     * Phone numbers of the customers loaded so far, rebuilt by refreshPhones() after each
     * successful page; it covers loaded pages only, not the whole server list.
     */
    private ArrayList<String> phones = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        init();
        setContentView(R.layout.fragment_clients_main);
        findViews();
        refresh();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ContainerActivity containerActivity = getContainerActivity();
        // Without a container activity no bar button is added, so the dialog can't be opened.
        if (containerActivity != null) {
            final LinearLayout barLayout = containerActivity.getActionLayout();
            // The dialog is anchored to the whole action layout, not to the tapped button.
            containerActivity.addImageButton(R.mipmap.clientele_add, "\u5f39\u51fa\u6846", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(barLayout);
                }
            });
        }
    }

    private void initialDialog() {
        dialog = new ClientSelectDialog(getActivity(), this);
    }

    private void showDialog(View view) {
        dialog.showDialog(view, -100, 0);
    }

    private void init() {
        userList = new ArrayList<>();
        // The adapter reads userList directly, so every change to the list must be followed by
        // notifyDataSetChanged().
        adapter = new EasyAdapter(getActivity()) {
            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                final ClienteleCustomer customer = userList.get(position);
                holder.getTextView(R.id.tv_user_item_name).setText(customer.getNickName());
                holder.getTextView(R.id.tv_user_item_phone).setText(customer.getCustomerPhone());
                if (customer.isActivate())
                    holder.getImageView(R.id.iv_client_label).setImageResource(R.mipmap.icon_register);
                else
                    holder.getImageView(R.id.iv_client_label).setImageResource(R.mipmap.icon_unregister);
                ImageLoadUtils.loadImage(getContext(), customer.getHead(), holder.getImageView(R.id.iv_user_item_icon));
                // The row position is stored as the icon's tag and read back in onClick to find
                // the customer; the tag is set again on each bind, so recycled rows point at their
                // current customer.
                holder.getImageView(R.id.iv_client_more).setTag(position);
                holder.getImageView(R.id.iv_client_more).setOnClickListener(ClientMainFragment.this);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // The detail screen gets the customer as JSON plus its activation flag.
                        // With CREATE_TYPE the first lookup uses getId().
                        bundle.putString("Customer", GsonUtil.newGson().toJson(customer));
                        bundle.putBoolean("isActive", customer.isActivate());
                        bundle.putInt("Type", ClienteleDetailFragment.CREATE_TYPE);
                        JumpUtil.jump(getActivity(), ClienteleDetailFragment.class.getName(), "\u5ba2\u6237\u8d44\u6599", bundle);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return userList.size();
            }

            @Override
            public int getItemLayout(int position) {
                // Every row uses the same layout; activation only changes the label icon.
                return R.layout.item_contacts_unactive;
            }
        };

    }

    @Override
    protected void findViews() {
        appBar = findView(R.id.app_bar);
        userCountTextView = findView(R.id.clients_total_num);
        searchEditText = findView(R.id.client_user_search);
        // The controller is not kept in a field; it reports back through onChangeConditions and
        // onShowFilter.
        new FilterController(getFragmentManager(), findView(R.id.clients_container_view), this);
        emptyView = findView(R.id.client_content_empty);
        recyclerView = findView(R.id.refreshable_recycler_view);
        recyclerView.getRecyclerView().setAdapter(adapter);
        recyclerView.getRecyclerView().addItemDecoration(new ColorDivider(Color.parseColor("#f1f1f1"), 1));
        registerViews();
        // The dialog is built here, during onCreate, so it exists before onViewCreated wires the
        // bar button to it.
        initialDialog();
    }

    @Override
    protected void registerViews() {
        findView(R.id.client_label).setOnClickListener(this);
        findView(R.id.client_main_header).setOnClickListener(this);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action runs a query; other actions return false so their default
                // handling goes on.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Utils.closeInputMethod(getActivity(), searchEditText);
                    // The text is stored as typed, and the list reloads from page 1 with it.
                    searchValue = searchEditText.getText().toString();
                    refresh();
                    return true;
                }
                return false;
            }
        });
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
    public void getNextPage() {
        // The page number advances before the request and is rolled back if the request fails,
        // so the next load-more asks for the same page again.
        page++;
        // requestedPage records which page this call asked for, so a late failure only rolls back
        // if no refresh or newer load has moved page since. Example: page 3 is requested, then a
        // refresh sets page to 1 before the failure arrives; 1 is not 3, so page stays 1.
        final int requestedPage = page;
        // Every filter entry and the search text are added on top of the paging parameters, so all
        // pages of one query use the same filters.
        RequestBuilder builder = RequestBuilder.post().url("https://api.shop.example/miniCustomer/findMiniUserByUser").addParameter("pageNo", page + "").addParameter("pageSize", "20");
        if (filterConditions != null && !filterConditions.isEmpty()) {
            for (String key : filterConditions.keySet()) {
                builder.addParameter(key, filterConditions.get(key));
            }
        }
        if (!TextUtils.isEmpty(searchValue)) {
            builder.addParameter("search", searchValue);
        }
        request(builder, new RequestListener() {

            @Override
            public void onStart() {
                startLoading();
            }

            @Override
            public void onFail(Throwable e) {
                // A failure leaves userList and the empty view as they are.
                if (page == requestedPage) page--;
                finishLoading();
            }

            @Override
            public void onSuccess(Response response) {
                finishLoading();
                if (response.isSuccess()) {
                    // The count shows the server's total, not the number of rows loaded.
                    userCountTextView.setText(response.getData().getAsJsonObject().get("total").getAsString());
                    List<ClienteleCustomer> list = response.convertDataToList("customer",
                            ClienteleCustomer.class);
                    userList.addAll(list);
                    refreshPhones();
                    adapter.notifyDataSetChanged();
                    // A page shorter than 20 is taken as the last. Example: with 45 customers the
                    // pages hold 20, 20 and 5, and the third turns load-more off; with exactly 40,
                    // a third request returns 0 rows and stops then.
                    if (list.size() < 20) {
                        recyclerView.setCanLoadMore(false);
                    }
                } else {
                    ToastUtil.show(response.getMessage());
                }
                // Checked after every response, including a rejected one, so a rejected first page
                // shows the empty view.
                if (userList.isEmpty()) emptyView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void startLoading() {
        // Only the first page turns on the swipe spinner; later pages leave it alone.
        if (page == 1) {
            recyclerView.getSwipeRefreshLayout().setRefreshing(true);
        }
    }

    @Override
    public void finishLoading() {
        // Called from both onSuccess and onFail, so loading ends either way.
        recyclerView.complete();
    }

    @Override
    public void refresh() {
        page = 0;
        // The list is cleared and the adapter told before the request, so rows of the old query
        // never show under the new results.
        userList.clear();
        adapter.notifyDataSetChanged();
        resetLoading();
        recyclerView.clear();
        recyclerView.setCanLoadMore(true);
        emptyView.setVisibility(View.GONE);
        getNextPage();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.client_label:
                JumpUtil.jump(getActivity(), LabelListFragment.class.getName(), "\u6240\u6709\u6807\u7b7e");
                break;
            case R.id.iv_client_more:
                // The tag is the adapter position from the last bind.
                final int tag = (int) v.getTag();
                // SHARE_TYPE_ACTIVE is used for activated customers and SHARE_TYPE_UNACTIVE
                // otherwise. The row index is passed along so onRemove can hand it back.
                ClientelePhoneDialog dialog = ClientelePhoneDialog.newInstance(userList.get(tag).isActivate() ? ClientelePhoneDialog.SHARE_TYPE_ACTIVE : ClientelePhoneDialog.SHARE_TYPE_UNACTIVE, userList.get(tag), tag);
                dialog.setOperator(new ClientelePhoneDialog.Operator() {
                    @Override
                    public void onRemove(int position) {
                        removeNotice(position);
                    }
                });
                dialog.show(getFragmentManager(), null);
                break;
        }
    }

    /**
     * Rebuilt from scratch from the whole userList; called after each successful page.
     */
    private void refreshPhones() {
        phones.clear();
        if (userList == null) {
            return;
        }
        for (int i = 0; i < userList.size(); i++) {
            phones.add(userList.get(i).getCustomerPhone());
        }
    }

    private void removeNotice(final int position) {
        // Asks for confirmation and shows the customer's name inside an HTML font tag; the left
        // button does nothing here.
        ClienteleDelDialog.newInstance("\u79fb\u51fa\u540e,\u5ba2\u6237 <font color = \"#ff9823\">" + userList.get(position).getNickName() + "</font> \u5c06\u4e0d\u5728\u662f\u6211\u7684\u5ba2\u6237\uff0c\u786e\u5b9a\u79fb\u9664\u5417\uff1f", "\u53d6\u6d88", "\u786e\u5b9a", new ClienteleDelDialog.Callback() {
            @Override
            public void clickLeft() {

            }

            @Override
            public void clickRight() {
                // The customer is looked up by position when the right button is tapped, and its
                // id is what the server deletes.
                removeClient(userList.get(position).getId());
            }
        }).show(getFragmentManager(), null);
    }

    private void removeClient(String id) {
        // On success the whole list reloads from page 1, so the total and the pages are fetched
        // again; a failure or a rejected response changes nothing.
        request(RequestBuilder.get().url("https://api.shop.example/miniCustomer/deleteUserMiniCustomerInfoById").addParameter("id", id), new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    refresh();
                }
            }

            @Override
            public void onFail(Throwable e) {

            }
        });
    }

    @Override
    public void onChangeConditions(HashMap<String, String> conditions) {
        filterConditions = conditions;
        refresh();
    }

    @Override
    public void onShowFilter() {
        appBar.setExpanded(false);
    }

    @Override
    public void selectPhone() {
        JumpUtil.jump(getActivity(), ClienteleAddFragment.class.getName(), "\u6dfb\u52a0\u5ba2\u6237");
    }

    @Override
    public void selectContacts() {
        checkPermission();
    }

    private void checkPermission() {
        // RxPermissions emits one Boolean, true only if both permissions are granted; if either is
        // denied, the no-permission screen opens.
        new RxPermissions(getActivity())
                .request(
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.GET_ACCOUNTS)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            Bundle bundle = new Bundle();
                            // Passes the numbers of the customers loaded so far.
                            bundle.putSerializable("phones", phones);
                            JumpUtil.jump(getActivity(), SelectContactsFragment.class.getName(), "\u624b\u673a\u901a\u8baf\u5f55", bundle);
                        } else {
                            JumpUtil.jump(getActivity(), ClienteleNoPermission.class.getName(), "\u624b\u673a\u901a\u8baf\u5f55");
                        }
                    }
                });
    }

}
