/*
 * Loads the user's activated customers from the server so some can be picked and handed back to
 * the calling activity. Customers whose phones arrive in the "phones" argument are flagged as
 * selected and cannot be toggled. The other rows flip a checked flag stored on the customer object
 * itself, so picks survive search filtering. The list can be filtered by search text, and a
 * confirm button added after loading returns the checked customers as a JSON array under "phones"
 * with RESULT_OK.
 */
package net.bravivan.yilive.clientele;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.clientele.adapter.ContactsSelectAdapter;
import net.bravivan.yilive.clientele.adapter.DividerItem;
import net.bravivan.yilive.clientele.model.ClienteleCustomer;
import net.bravivan.yilive.clientele.sidebar.SideBar;
import net.bravivan.yilive.clientele.sidebar.SuspensDecoration;
import net.bravivan.yilive.utils.ParcelableData;
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.view.SearchEditView;

public class SelectFromSourceFragment extends BaseNotifyFragment implements  SearchEditView.Callback {

    private RecyclerView mRv;
    private SideBar mIndexBar;
    private ContactsSelectAdapter mAdapter;
    private SuspensDecoration mDecoration;
    private SearchEditView mFileterEdit;
    private LinearLayoutManager mManager;
    private List<ClienteleCustomer> mDatas = new ArrayList<>();
    private ContainerActivity mContainerActivity;
    /**
     * Customers already chosen by the caller, decoded from the "phones" JSON argument.
     */
    private List<ClienteleCustomer> receiveData = new ArrayList<>();
    /**
     * Full loaded list; mDatas is this same list or a filtered subset of it.
     */
    private List<ClienteleCustomer> saveData = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        init();
        setContentView(R.layout.fragment_select_source);
        findViews();
    }


    private void init() {
        Bundle data = getArguments();
        if (data != null) {
            receiveData = ParcelableData.convertList(data.getString("phones"), ClienteleCustomer.class);
        }

        // The adapter reads rows through mDatas, so filtering only has to swap that list.
        mAdapter = new ContactsSelectAdapter(getActivity()) {

            @Override
            public int getItemCount() {
                return mDatas.size();
            }

            @Override
            public ClienteleCustomer geClientele(int position) {
                return mDatas.get(position);
            }

            @Override
            public void setSelect(int position) {
                // Pre-selected customers ignore taps. Others flip their checked flag, and the
                // whole list is redrawn.
                if (!mDatas.get(position).isSelected()) {
                    mDatas.get(position).setChecked(!mDatas.get(position).isChecked());
                    notifyDataSetChanged();
                }
            }
        };
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This is fetched here; addButton uses it later, once a load has finished.
        mContainerActivity = getContainerActivity();
    }

    @Override
    protected void findViews() {
        this.setEmptyLayoutId(R.layout.clientele_empty_view);
        mRv = (RecyclerView) findViewById(R.id.rv);
        mFileterEdit = (SearchEditView) findView(R.id.et_filter_search);
        // Each text change in the search box reaches handleMoreChanged.
        mFileterEdit.setCallback(this);
        mRv.setLayoutManager(mManager = new LinearLayoutManager(getActivity()));
        mRv.setAdapter(mAdapter);
        mRv.addItemDecoration(mDecoration = new SuspensDecoration(getActivity(), mDatas));
        //如果add两个，那么按照先后顺序，依次渲染。
        mRv.addItemDecoration(new DividerItem(getActivity(), LinearLayoutManager.VERTICAL, R.drawable.divider_shape, ScreenUtil.dip2px(getActivity(), 44), false));
        mIndexBar = (SideBar) findViewById(R.id.indexBar);
        mIndexBar.setNeedRealIndex(false).setmLayoutManager(mManager);//设置索引的位置
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only while no customers are held, so returning keeps the rows and their checks.
        if (saveData.isEmpty()) {
            initDatas();
        }
    }

    private void initDatas() {
        // Requests page 1 with up to 1000 activated customers and an empty search. Customers past
        // that page are never loaded.
        request(RequestBuilder.post()
                        .url("https://api.shop-app.example/miniCustomer/findMiniUserByUser")
                        .addParameter("isActivate", String.valueOf(true))
                        .addParameter("pageNo", "1")
                        .addParameter("pageSize", "1000")
                        .addParameter("search", ""),
                new RequestListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(Response response) {
                        // A response that is not a success leaves the screen unchanged, and so
                        // does onFail.
                        if (response.isSuccess()) {
                            List<ClienteleCustomer> customers = response.convertDataToList("customer", ClienteleCustomer.class);
                            List<ClienteleCustomer> customers1 = new ArrayList<>();
                            if (customers.size() > 0) {
                                for (int i = 0; i < customers.size(); i++) {
                                    ClienteleCustomer customersSon = customers.get(i);
                                    // Compares each customer against every passed-in customer by
                                    // phone; a match marks it as selected.
                                    for (int j = 0; j < receiveData.size(); j++) {
                                        if (customersSon.getCustomerPhone().equals(receiveData.get(j).getCustomerPhone())) {
                                            customersSon.setSelected(true);
                                        }
                                    }
                                    customers1.add(customersSon);
                                }
                                if (customers1.size() > 0) {
                                    // Both fields point at the same list, so an empty search
                                    // restores it.
                                    mDatas = customers1;
                                    saveData = customers1;
                                    mAdapter.notifyDataSetChanged();
                                    mIndexBar.setmSourceDatas(mDatas)
                                            .invalidate();
                                    mDecoration.setmDatas(mDatas);
                                    // The confirm button is added only after a non-empty load.
                                    addButton();
                                }
                            } else {
                                // An empty customer list shows the empty layout, and no confirm
                                // button is added.
                                loadingEmpty();
                            }

                        }
                    }

                    @Override
                    public void onFail(Throwable e) {

                    }
                });
    }

    private void addButton() {
        mContainerActivity.addTextButton("确定", getResources().getColor(R.color.common_title_text_btn), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<ClienteleCustomer> list = new ArrayList<>();
                // Checked rows of the full list are returned, also those hidden by the search.
                for (int i = 0; i < saveData.size(); i++) {
                    if (saveData.get(i).isChecked()) {
                        list.add(saveData.get(i));
                    }
                }
                // Confirming with nothing checked shows a prompt and keeps the screen open.
                if (list.size() < 1) {
                    ToastUtil.show("请添加客户");
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("phones", GsonUtil.newGson().toJson(list));
                    getActivity().setResult(FragmentActivity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    public void handleMoreChanged() {
        // Surrounding spaces are trimmed, so a filter made only of spaces shows the full list.
        String filter = mFileterEdit.getText().toString().trim();
        filterData(filter);
    }

    private void filterData(String filterStr) {
        List<ClienteleCustomer> filterDateList = new ArrayList<>();

        // An empty filter restores the full list. Otherwise a customer matches if its nickname
        // contains the text, or its index pinyin or phone starts with it.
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
        // Adapter, index bar and decoration are switched to the filtered list together.
        mDatas = filterDateList;
        mAdapter.notifyDataSetChanged();
        mIndexBar.setmSourceDatas(mDatas)
                .invalidate();
        mDecoration.setmDatas(mDatas);
    }

}
