/*
 * Shows the device's contacts in an indexed, searchable list so the user can tick people to add as
 * customers, then creates those customers on the server. Phones passed in as already added appear
 * ticked with an "added" label and cannot be toggled. Ticks are kept by phone number in
 * checkedIds, so they survive search filtering. A select-all bar and a counted confirm button in
 * the hosting activity's title bar both read that list. Confirming sends one request per ticked
 * contact, then opens a success screen with the created customers and closes this one.
 */
package net.bravivan.yilive.clientele;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.ResponseData;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.clientele.adapter.DividerItem;
import net.bravivan.yilive.clientele.model.ClienteleCustomer;
import net.bravivan.yilive.clientele.sidebar.SideBar;
import net.bravivan.yilive.clientele.sidebar.SuspensDecoration;
import net.bravivan.yilive.utils.ContactsUtil;

import rx.Subscriber;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

public class SelectContactsFragment extends BaseNotifyFragment implements View.OnClickListener {

    private EasyAdapter adapter;
    private RecyclerView mRv;
    private SideBar mIndexBar;
    private SuspensDecoration mDecoration;
    private LinearLayoutManager mManager;
    private List<ClienteleCustomer> mDatas = new ArrayList<>();
    private EditText searchEditText;
    /**
     * Phones of customers that already exist, taken from the "phones" argument.
     */
    private List<String> selectedIds = new ArrayList<>();
    /**
     * Phones ticked on this screen; the only source the submission reads.
     */
    private List<String> checkedIds = new LinkedList<>();
    /**
     * Full loaded contact list; mDatas is this same list or a filtered subset of it.
     */
    private List<ClienteleCustomer> saveData = new ArrayList<>();
    private String keyWord;
    private ImageView ivSelect;
    private TextView tvSelect;
    private View linSelect;
    /**
     * Loaded rows whose phone is already added; used to tell when every remaining row is ticked.
     */
    private int selectNum = 0;
    /**
     * Number shown on the confirm button: one more or less per tick, reset to checkedIds.size() by
     * select-all.
     */
    private int count = 0;
    /**
     * Current state of the select-all toggle.
     */
    private boolean isSelect = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the layout from resizing when the keyboard opens, and keeps the keyboard hidden on
        // entry.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // init must run before findViews, because findViews attaches the adapter created here to
        // the RecyclerView.
        init();
        setContentView(R.layout.fragment_select_contacts);
        findViews();
    }


    private void init() {
        Bundle data = getArguments();
        if (data != null) {
            // The argument must be an ArrayList of strings, or the cast fails.
            selectedIds = (ArrayList<String>) data.getSerializable("phones");
        }

        adapter = new EasyAdapter(getContext()) {

            @Override
            public int getItemLayout(int viewType) {
                return R.layout.item_contacts_select;
            }

            @Override
            public int getItemCount() {
                return mDatas.size();
            }

            @Override
            public void onBindViewHolder(final EasyViewHolder holder, int position) {
                final ClienteleCustomer model = mDatas.get(position);
                holder.getTextView(R.id.tv_user_item_name).setText(model.getNickName());
                holder.getTextView(R.id.tv_user_item_phone).setText(model.getCustomerPhone());
                // An already-added phone wins over a tick; only added rows show the "added" label.
                if (isSelected(model.getCustomerPhone())) {
                    holder.getImageView(R.id.iv_user_item_check).setImageResource(R.mipmap.icon_phone_check);
                    holder.getTextView(R.id.tv_added).setVisibility(View.VISIBLE);
                } else if (isChecked(model.getCustomerPhone())) {
                    holder.getImageView(R.id.iv_user_item_check).setImageResource(R.mipmap.icon_phone_check);
                    holder.getTextView(R.id.tv_added).setVisibility(View.GONE);
                } else {
                    holder.getImageView(R.id.iv_user_item_check).setImageResource(R.mipmap.icon_phone_unchecked);
                    holder.getTextView(R.id.tv_added).setVisibility(View.GONE);
                }
                // A row without a head URL gets no image load.
                if (!TextUtils.isEmpty(model.getHead())) {
                    ImageLoadUtils.loadImage(getContext(), model.getHead(), holder.getImageView(R.id.iv_user_item_icon));
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Added rows ignore taps. Other rows flip their tick, and the icon is
                        // changed in place without rebinding the list.
                        if (!isSelected(model.getCustomerPhone())) {
                            if (isChecked(model.getCustomerPhone())) {
                                removeToCheck(model.getCustomerPhone());
                                holder.getImageView(R.id.iv_user_item_check).setImageResource(R.mipmap.icon_phone_unchecked);
                            } else {
                                addToCheck(model.getCustomerPhone());
                                holder.getImageView(R.id.iv_user_item_check).setImageResource(R.mipmap.icon_phone_check);
                            }
                        }

                    }
                });
            }
        };
    }

    /**
     * Linear search of the added phones.
     */
    public boolean isSelected(String phone) {
        if (selectedIds.contains(phone)) {
            return true;
        }
        return false;
    }

    public boolean isChecked(String phone) {
        if (checkedIds.contains(phone)) {
            return true;
        }
        return false;
    }


    /**
     * After each new tick this checks for full coverage. For example, with 10 rows of which 3 are
     * added, the 7th tick gives 3 + 7 == 10, which switches the select-all bar on.
     */
    private void addToCheck(String phone) {
        checkedIds.add(phone);
        count++;
        showConfirmBtn();

        if ((selectNum + checkedIds.size()) == mDatas.size()) {
            isSelect = true;
            checkedAll();
        }
    }

    /**
     * Unticking does not switch the select-all flag off.
     */
    private void removeToCheck(String phone) {
        checkedIds.remove(phone);
        count--;
        showConfirmBtn();
    }

    private void checkedAll() {
        // Visible rows are unticked first so that deselect-all leaves none of them and select-all
        // adds no duplicates.
        for (ClienteleCustomer customer : mDatas) {
            checkedIds.remove(customer.getCustomerPhone());
        }
        if (isSelect) {
            ivSelect.setImageResource(R.mipmap.choice_pre);
            // This covers only the rows in mDatas, which is the filtered list while a search is
            // active. Already-added phones are left out.
            for (ClienteleCustomer customer : mDatas) {
                if (!isSelected(customer.getCustomerPhone())) {
                    checkedIds.add(customer.getCustomerPhone());
                }
            }
            // checkedIds can still hold ticks on rows hidden by the search, so the count may
            // exceed the visible ticks.
            count = checkedIds.size();
        } else {
            ivSelect.setImageResource(R.mipmap.choice_nor);
            count = checkedIds.size();
        }
        // A full rebind is needed because many rows may have changed state at once.
        adapter.notifyDataSetChanged();
        showConfirmBtn();
    }

    @Override
    protected void findViews() {
        setEmptyLayoutId(R.layout.clientele_empty_view);
        ivSelect = (ImageView) findView(R.id.fragment_iv_goods_select);
        tvSelect = (TextView) findView(R.id.fragment_tv_goods_select);
        linSelect = findView(R.id.fragment_line_goods_select);
        searchEditText = (EditText) findView(R.id.search_bar_input);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                filterData(editable.toString());
            }
        });
        mRv = (RecyclerView) findViewById(R.id.rv);
        mRv.setLayoutManager(mManager = new LinearLayoutManager(getActivity()));
        mRv.setAdapter(adapter);
        // The decoration keeps the list it was given. Every later swap of mDatas has to be passed
        // on through setmDatas.
        mRv.addItemDecoration(mDecoration = new SuspensDecoration(getActivity(), mDatas));
        mRv.addItemDecoration(new DividerItem(getActivity(), LinearLayoutManager.VERTICAL, R.drawable.divider_shape, ScreenUtil.dip2px(getActivity(), 44), false));
        mIndexBar = (SideBar) findViewById(R.id.indexBar);
        mIndexBar.setNeedRealIndex(false).setmLayoutManager(mManager);
        findView(R.id.fragment_line_goods_select).setOnClickListener(this);
        initDatas();
    }

    private void initDatas() {
        // Empties the list before the load, so no old rows show while it runs.
        mDatas.clear();
        adapter.notifyDataSetChanged();
        // The contacts query, filtered by keyWord, is registered on the hosting activity as a
        // subscription.
        getBaseActivity().addSubscribe(ContactsUtil.getContacts(getActivity(), keyWord, new Subscriber<ArrayList<ClienteleCustomer>>() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onCompleted() {
                        hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        loadingEmpty();
                    }

                    @Override
                    public void onNext(ArrayList<ClienteleCustomer> clienteleCustomers) {
                        // Both fields point at the same list, so an empty search later restores
                        // exactly this list.
                        mDatas = clienteleCustomers;
                        saveData = clienteleCustomers;
                        if (mDatas != null && mDatas.size() > 0) {
                            getSelectNum();
                            adapter.notifyDataSetChanged();
                            mIndexBar.setmSourceDatas(mDatas)
                                    .invalidate();
                            mDecoration.setmDatas(mDatas);
                            linSelect.setVisibility(View.VISIBLE);
                            // The label counts only contacts not yet added. For example, 12
                            // contacts with 4 already added shows 8, and a negative result shows
                            // 0.
                            tvSelect.setText("全选通讯录" + ((mDatas.size() - selectNum) > 0 ? (mDatas.size() - selectNum) : 0) + "人");
                        } else {
                            // A null or empty result shows the empty layout and hides the
                            // select-all bar.
                            loadingEmpty();
                            linSelect.setVisibility(View.GONE);
                        }
                    }
                })
        );
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_line_goods_select:
                // Each tap on the bar flips the toggle, then applies it to the rows currently
                // shown.
                isSelect = !isSelect;
                checkedAll();
                break;
        }
    }

    private void addClientele() {
        ArrayList<ClienteleCustomer> list = new ArrayList<>();
        // Rows from the full list are submitted, so ticked phones hidden by the search are
        // included.
        for (int i = 0; i < saveData.size(); i++) {
            // Each row whose phone is ticked is included, so two contacts sharing one phone are
            // both submitted.
            if (checkedIds.contains(saveData.get(i).getCustomerPhone())) {
                list.add(saveData.get(i));
            }
        }
        createClienteles(list);
    }


    private void showConfirmBtn() {
        ContainerActivity containerActivity = getContainerActivity();
        if (containerActivity != null) {
            // Any earlier button is removed first, so the title bar holds at most one confirm
            // button from here. No button is shown while nothing is ticked.
            containerActivity.clearActionButton();
            if (count < 1) {
                return;
            }
            containerActivity.addTextButton("确定 (" + count + ")", getResources().getColor(R.color.common_title_text_btn), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addClientele();
                }
            });
        }
    }

    /**
     * 创建客户
     */
    private void createClienteles(final ArrayList<ClienteleCustomer> list) {
        // Loading stays visible until the combined response or an error arrives.
        showLoading();
        final ArrayList<ClienteleCustomer> datas = new ArrayList<>();
        List<RequestBuilder> requests = new ArrayList<>();
        for (ClienteleCustomer data : list) {
            // One add request per contact, sending its phone and nickname.
            requests.add(RequestBuilder.post()
                    .url("https://api.shop-app.example/miniCustomer/addUserMiniCustomer")
                    .addParameter("customerPhone", data.getCustomerPhone())
                    .addParameter("nickName", data.getNickName())
            );
        }
        getBaseActivity().requestTimes(requests, new Subscriber<List<ResponseData>>() {
            // Nothing happens here; the loading view is hidden in onNext or onError.
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                hideLoading();
            }

            @Override
            public void onNext(List<ResponseData> responseData) {
                hideLoading();
                for (int i = 0; i < responseData.size(); i++) {
                    String result = responseData.get(i).getContent();
                    // Each response body must be a JSON object with a "state" field. Only state
                    // "200" yields a created customer, read from its "data" object. Other
                    // responses are skipped.
                    JsonObject jsonObj = new JsonParser().parse(result).getAsJsonObject();
                    String code = jsonObj.get("state").getAsString();
                    if (code.equals("200")) {
                        JsonObject jsonObj1 = jsonObj.getAsJsonObject("data");
                        ClienteleCustomer datas1 = GsonUtil.newGson().fromJson(jsonObj1, ClienteleCustomer.class);
                        datas.add(datas1);
                    }
                }

                // If no request succeeded, the user stays on this screen with the ticks kept.
                // Otherwise the created customers go as a JSON array under "phones" to the success
                // screen, and this activity is closed.
                if (datas.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("phones", GsonUtil.newGson().toJson(datas));
                    JumpUtil.jump(getContext(), ClienteleImportScu.class.getName(), "添加客户成功", bundle);
                    getActivity().finish();
                }
            }
        });

    }

    /**
     * Adds to selectNum one for each loaded row whose phone is already added.
     */
    private void getSelectNum() {
        if (selectedIds.size() == 0 || mDatas.size() == 0) {
            selectNum = 0;
        } else {
            for (ClienteleCustomer data : mDatas) {
                if (selectedIds.contains(data.getCustomerPhone())) {
                    selectNum++;
                }
            }
        }
    }

    /**
     * An empty filter restores the full list. Otherwise a contact matches if its nickname contains
     * the text, or its index pinyin or phone starts with it; matching is case-sensitive. For
     * example, "13" keeps the phone "13800000000".
     */
    private void filterData(String filterStr) {
        List<ClienteleCustomer> filterDateList = new ArrayList<>();

        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = saveData;
        } else {
            filterDateList.clear();
            for (ClienteleCustomer filterData : saveData) {
                if ((filterData.getNickName().indexOf(filterStr.toString()) != -1) || filterData.getBaseIndexPinyin().startsWith(filterStr.toString())
                        || filterData.getCustomerPhone().startsWith(filterStr.toString())) {
                    filterDateList.add(filterData);
                }
            }
        }
        // The adapter, index bar and decoration all switch to the new list together, so positions
        // stay consistent.
        mDatas = filterDateList;
        adapter.notifyDataSetChanged();
        mIndexBar.setmSourceDatas(mDatas)
                .invalidate();
        mDecoration.setmDatas(mDatas);
    }
}
