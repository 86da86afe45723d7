/*
 * Edits one goods classification of the current circle: its name and the goods it holds. It
 * creates a new classification when no "id" argument is given and updates the existing one
 * otherwise. With an id, labelDetail loads that class's goods into mCommodities. Goods picked in
 * ChooseGoodsFragment replace the list through onActivityResult, and a row deleted in the adapter
 * is removed from it. After each change, ids is rebuilt as the comma-separated id string that a
 * save sends to the server and that the picker receives. The title-bar save button checks the name
 * and then creates or updates, and the delete view removes the whole classification; each of these
 * requests finishes the activity when it succeeds.
 */
package net.bravivan.yilive.goods.circle;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.PageData;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.swipeMenu.SwipeMenuRecyclerView;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.view.EditTextView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.circle.entity.CircleInfo;
import net.bravivan.yilive.clientele.adapter.DividerItem;
import net.bravivan.yilive.goods.circle.adapter.CommodityEditAdapter;
import net.bravivan.yilive.goods.entity.Commodity;
import net.bravivan.yilive.meeting.FullyLinearLayoutManager;
import net.bravivan.yilive.meeting.create.ChooseGoodsFragment;
import net.bravivan.yilive.utils.InputCheckUtil;
import net.bravivan.yilive.utils.ToastUtil;

import org.jetbrains.annotations.NotNull;

/**
 * 分类编辑页面
 * 新增和修改
 */

public class CommodityLabelEditFragment extends BaseNotifyFragment implements TextWatcher, View.OnClickListener {

    private EditTextView labelName;
    private TextView mLabelNum;
    private CommodityEditAdapter adapter;
    private List<Commodity> mCommodities;
    private TextView labelDel;
    /**
     * The classification id from the arguments; empty means a new classification is being created.
     */
    private String id = "";
    private String name = "";
    /**
     * The comma-separated ids of mCommodities, kept in step by initialIds; it is empty while the
     * list is empty.
     */
    private String ids = "";
    /**
     * Tracks whether the adapter is currently showing its delete controls.
     */
    private boolean shown = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the page opens, even though the page has a name
        // field.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // init runs before findViews because findViews attaches the adapter that init creates.
        init();
        setContentView(R.layout.fragment_commodify_label_edit);
        findViews();
    }

    private void init() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("id")) {
                id = bundle.getString("id");
            }
            if (bundle.containsKey("name")) {
                name = bundle.getString("name");
            }
        }
        mCommodities = new ArrayList<>();
        // The adapter reads mCommodities through the fragment field, so it sees the new list when
        // onActivityResult replaces it.
        adapter = new CommodityEditAdapter(getContext()) {

            @NotNull
            @Override
            public Commodity getCommodity(int position) {
                return mCommodities.get(position);
            }

            @Override
            public int getItemCount() {
                return mCommodities.size();
            }

            @Override
            public void delCommodity(int position) {
                // Removing a row also rebuilds ids, so a later save sends the list without that
                // good.
                mCommodities.remove(position);
                adapter.notifyDataSetChanged();
                initialIds();
            }
        };
    }

    @Override
    protected void findViews() {
        SwipeMenuRecyclerView recyclerView = (SwipeMenuRecyclerView) findViewById(R.id.fragment_commodity_ry);
        labelName = (EditTextView) findView(R.id.fragment_commodity_et_name);
        mLabelNum = (TextView) findView(R.id.fragment_commodity_tv_num);
        labelDel = (TextView) findView(R.id.fragment_commodity_label_del);
        recyclerView.setLayoutManager(new FullyLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItem(getActivity(), LinearLayoutManager.VERTICAL, R.drawable.divider_shape, ScreenUtil.dip2px(getActivity(), 12.0f), true));
        recyclerView.setAdapter(adapter);
        registerViews();
        labelDetail();
    }

    private void labelDetail() {
        // Only an existing classification has goods to load; a new one starts with an empty list.
        if (!TextUtils.isEmpty(id)) {
            String url = "https://api.live.example/commodity/findCaseClsssOfCommodity";
            // The wide price range of 0 to 100000000 and the single page of 1000 let one request
            // cover the class's goods at any price.
            request(RequestBuilder
                    .get()
                    .url(url)
                    .addParameter("classId", id)
                    .addParameter("commodityName", "")
                    .addParameter("maxPrice", "100000000")
                    .addParameter("minPrice", "0")
                    .addParameter("pageNo", "1")
                    .addParameter("pageSize", "1000"), new RequestListener() {
                @Override
                public void onStart() {
                    showLoading();
                }

                @Override
                public void onFail(Throwable throwable) {
                    // A network failure hides the loading indicator, says so and closes the page,
                    // so the classification is never saved without its loaded goods.
                    hideLoading();
                    ToastUtil.show("加载失败，请稍后再试！");
                    getActivity().finish();
                }

                @Override
                public void onSuccess(Response response) {
                    hideLoading();
                    if (response.isSuccess()) {
                        PageData pageData = response.convertDataToObject(PageData.class);
                        List<Commodity> sCommodities = pageData.convertData(Commodity.class);
                        // Loaded goods are appended to the current list, and refreshGoodsList then
                        // redraws the list and rebuilds ids.
                        mCommodities.addAll(sCommodities);
                        adapter.notifyDataSetChanged();
                        refreshGoodsList();
                    } else {
                        ToastUtil.show(response.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Goods with ids 5, 8 and 12 give "5,8,12"; a single good with id 5 gives "5"; an empty list
     * gives "".
     */
    private void initialIds() {
        ids = "";
        if (mCommodities.size() > 0) {
            for (int i = 0; i < mCommodities.size(); i++) {
                // Every id except the last gets a trailing comma, so the string never ends with a
                // separator.
                if (i != mCommodities.size() - 1) {
                    ids += mCommodities.get(i).getId() + ",";
                } else {
                    ids += mCommodities.get(mCommodities.size() - 1).getId();
                }
            }
        }
    }

    @Override
    protected void registerViews() {
        labelName.addTextChangedListener(this);
        // The text is set after the watcher is added, so onTextChanged updates the counter for the
        // prefilled name too.
        labelName.setText(name);
        findView(R.id.fragment_commodity_lin_add).setOnClickListener(this);
        findView(R.id.fragment_commodity_lin_del).setOnClickListener(this);
        labelDel.setOnClickListener(this);
        // The delete view is shown only when a name argument was supplied.
        if (!TextUtils.isEmpty(name)) {
            labelDel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_commodity_lin_add:
                // The current ids go to the picker along with the selection.
                ChooseGoodsFragment.chooseGoods(this, ids, "true");
                break;
            case R.id.fragment_commodity_lin_del:
                // Each tap flips the adapter's delete controls between shown and hidden.
                adapter.showFun(!shown);
                shown = !shown;
                break;
            case R.id.fragment_commodity_label_del:
                delLabel();
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The save button is added to the container's title bar once the view exists.
        getContainerActivity().addTextButton("保存", getResources().getColor(R.color.title_text_btn), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveSelect();
            }
        });
    }

    private void saveSelect() {
        String name = labelName.getText().toString().trim();
        // A name that is empty after trimming stops the save; the prompt is handed to
        // InputCheckUtil.
        if (InputCheckUtil.isEmpty(name, "请输入分类名称")) {
            return;
        }
        // An empty id means there is nothing to update yet, so a new classification is created
        // instead.
        if (TextUtils.isEmpty(id)) {
            createLabel();
        } else {
            updateLabel();
        }
    }

    private void delLabel() {
        // Deletes by sending the class id in the "ids" parameter; on a network failure only the
        // loading indicator is hidden and the page stays open.
        request(RequestBuilder
                .get()
                .url("https://api.live.example/commodity/delCommodityClass")
                .addParameter("ids", id), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable throwable) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    getActivity().finish();
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    private void createLabel() {
        // The new classification is tied to the current circle id, with the ids string as its
        // goods.
        request(RequestBuilder
                .post()
                .url("https://api.live.example/commodity/addCommodityClass")
                .addParameter("circleId", String.valueOf(CircleInfo.getCircleId()))
                .addParameter("name", labelName.getText().toString())
                .addParameter("commodityIds", ids), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable throwable) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    getActivity().finish();
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    private void updateLabel() {
        // Sends the same fields as createLabel plus the id that selects which classification to
        // change.
        request(RequestBuilder
                .post()
                .url("https://api.live.example/commodity/updateCommodityClass")
                .addParameter("id", id)
                .addParameter("circleId", String.valueOf(CircleInfo.getCircleId()))
                .addParameter("name", labelName.getText().toString())
                .addParameter("commodityIds", ids), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable throwable) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    getActivity().finish();
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 69 is treated as a goods selection; the returned list replaces the
        // current goods rather than being merged with them.
        if (resultCode == 69) {
            mCommodities = ChooseGoodsFragment.getResult(data);
            refreshGoodsList();
        }
    }

    private void refreshGoodsList() {
        adapter.notifyDataSetChanged();
        initialIds();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Editable editable = labelName.getText();
        // The counter shows the current length out of 8; for example, five characters give "5/8".
        mLabelNum.setText(editable.length() + "/8");
        int len = editable.length();
        // Moves the cursor to the end after every change to the text.
        labelName.setSelection(len);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

}
