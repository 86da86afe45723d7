/*
 * Lets the user name a new customer label, gather customers for it, and post both to the server.
 * Customers are held in mPhones, which the anonymous LabelAddAdapter reads and edits directly, so
 * each change to the list is followed by notifyDataSetChanged. Adding customers goes through a
 * picker screen started for result with request code 18, and its JSON answer is appended in
 * onActivityResult. Saving checks the name, joins customer ids with commas and closes the activity
 * once the server reports success.
 */
package net.bravivan.yilive.clientele.label;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.view.EditTextView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.clientele.ClienteleDetailFragment;
import net.bravivan.yilive.clientele.SelectFromSourceFragment;
import net.bravivan.yilive.clientele.adapter.LabelAddAdapter;
import net.bravivan.yilive.clientele.model.ClienteleCustomer;
import net.bravivan.yilive.utils.InputCheckUtil;
import net.bravivan.yilive.utils.ParcelableData;
import net.bravivan.yilive.utils.ToastUtil;

/**
 * Also acts as its own TextWatcher for the name field, to keep the length counter current.
 */
public class LabelCreateFragment extends BaseNotifyFragment implements TextWatcher {

    private RecyclerView mLabelRecycler;

    private EditTextView mLabelName;
    private TextView mLabelNum;
    /**
     * Customers chosen for the label; shared with the adapter, which reads it, removes from it and
     * serialises it.
     */
    private ArrayList<ClienteleCustomer> mPhones;
    private LabelAddAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard closed when the screen opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // init must run before findViews, because findViews hands the adapter that init creates to
        // the RecyclerView.
        init();
        setContentView(R.layout.fragment_label_create);
        findViews();
    }

    private void init() {
        mPhones = new ArrayList<>();
        adapter = new LabelAddAdapter(getContext()) {
            @Override
            public ClienteleCustomer getClienteleCustomer(int pos) {
                return mPhones.get(pos);
            }

            @Override
            public void remove(int pos) {
                mPhones.remove(pos);
                adapter.notifyDataSetChanged();
            }

            @Override
            public int getItemCount() {
                // A nonempty list gets two cells beyond its customers and an empty one gets a
                // single cell: 3 customers give 5 cells, none gives 1. Positions at or past
                // mPhones.size() have no customer behind them.
                if (mPhones.size() > 0) {
                    return mPhones.size() + 2;
                } else {
                    return 1;
                }

            }

            @Override
            public void add() {
                Bundle bundle = new Bundle();
                // The current selection goes to the picker as JSON under "phones", the same key
                // the result is read from.
                bundle.putString("phones", GsonUtil.newGson().toJson(mPhones));
                // Request code 18 must match the check in onActivityResult.
                JumpUtil.jumpForResult(LabelCreateFragment.this, SelectFromSourceFragment.class.getName(), "选择客户", bundle, 18);
            }

            @Override
            public void showDetail(int pos) {
                Bundle bundle = new Bundle();
                bundle.putString("Customer", GsonUtil.newGson().toJson(getClienteleCustomer(pos)));
                // The detail screen opens in its create mode, with the customer serialised as
                // JSON.
                bundle.putInt("Type", ClienteleDetailFragment.CREATE_TYPE);
                JumpUtil.jump(getContext(), ClienteleDetailFragment.class.getName(), "客户详情", bundle);
            }
        };
    }

    @Override
    protected void findViews() {
        mLabelRecycler = (RecyclerView) findViewById(R.id.ry_label);
        mLabelName = (EditTextView) findView(R.id.et_label_name);
        mLabelNum = (TextView) findView(R.id.tv_label_num);
        // Five columns per row in the customer grid.
        mLabelRecycler.setLayoutManager(new GridLayoutManager(getContext(), 5));
        mLabelRecycler.setAdapter(adapter);
        registerViews();
    }

    @Override
    protected void registerViews() {
        mLabelName.addTextChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getContainerActivity().addTextButton("保存", getResources().getColor(R.color.common_title_text_btn), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createLabel();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 18 && resultCode == android.app.Activity.RESULT_OK) {
            String phones = data.getStringExtra("phones");
            // Returned customers are appended to mPhones rather than replacing it.
            mPhones.addAll(ParcelableData.convertList(phones, ClienteleCustomer.class));
            adapter.notifyDataSetChanged();
        }
    }


    private void createLabel() {
        // Stops when the trimmed name is empty; InputCheckUtil is given the prompt to show in that
        // case.
        if (InputCheckUtil.isEmpty(mLabelName.getText().toString().trim(), "请输入标签名称")) {
            return;
        }
        // Joins ids with commas and no trailing comma: ids 4, 7 and 9 give "4,7,9". With no
        // customers the string stays empty and is still sent.
        String ids = "";
        if (mPhones.size() > 0) {
            for (int i = 0; i < mPhones.size(); i++) {
                if (i != mPhones.size() - 1) {
                    ids += mPhones.get(i).getId() + ",";
                } else {
                    ids += mPhones.get(mPhones.size() - 1).getId();
                }
            }
        }
        request(RequestBuilder.post()
                .url("https://api.shop.example/miniCustomer/addUserMiniLabelAndMiniCustomersInfo")
                .addParameter("labelName", mLabelName.getText().toString())
                .addParameter("miniCustomerIds", ids), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    ToastUtil.show("添加成功");
                    // Success closes the hosting activity; any other server answer keeps the
                    // screen open and shows the server's message.
                    getActivity().finish();
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }

            @Override
            public void onFail(Throwable e) {
                // On request failure the spinner is hidden and a fixed failure toast is shown.
                hideLoading();
                ToastUtil.show("添加失败");
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Editable editable = mLabelName.getText();
        // Shows the current length against 8, e.g. "3/8" after three characters, and puts the
        // cursor at the end of the text.
        mLabelNum.setText(editable.length() + "/" + "8");
        mLabelName.setSelection(editable.length());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
