/*
 * Loads the customers linked to one label, shows them in a five-column grid, and lets the user
 * rename the label, add or remove customers, or delete the label. The label id and name come from
 * the fragment arguments. mPhones is the one list shared by the adapter callbacks, the load
 * request, the save request and the selection result. onCreate runs init, then sets the layout,
 * then calls findViews, which wires the views and starts the load. Picking customers goes out
 * through add with request code 18 and comes back through onActivityResult; saving sends all ids
 * as one comma-joined string and closes the activity on success.
 */
package net.bravivan.yilive.clientele.label;

import android.app.Activity;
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
import java.util.List;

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

public class LabelUpdateFragment extends BaseNotifyFragment implements TextWatcher {

    /**
     * Initial label name from the arguments; registerViews writes it into the edit field.
     */
    private String name;
    /**
     * Label id from the arguments, sent as labelId when loading and as id when saving or deleting;
     * it stays null if there are no arguments.
     */
    private String id;
    private RecyclerView mLabelRecycler;
    private TextView mLabelNum;
    private EditTextView labelName;
    /**
     * Customers currently attached to the label; the adapter reads this list directly, so every
     * change is followed by notifyDataSetChanged.
     */
    private ArrayList<ClienteleCustomer> mPhones;
    private LabelAddAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // init must run before findViews, because findViews hands the adapter to the RecyclerView
        // and labelDetail clears mPhones.
        init();
        setContentView(R.layout.fragment_label_update);
        findViews();
    }

    private void init() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            id = bundle.getString("id");
            name = bundle.getString("name");
        }
        mPhones = new ArrayList<>();
        // The anonymous adapter reads and edits mPhones in place rather than keeping its own copy.
        adapter = new LabelAddAdapter(getContext()) {
            @Override
            public ClienteleCustomer getClienteleCustomer(int position) {
                return mPhones.get(position);
            }

            @Override
            public void remove(int position) {
                mPhones.remove(position);
                adapter.notifyDataSetChanged();
            }

            @Override
            public int getItemCount() {
                // The count is the number of customers plus two when any exist, otherwise one: 3
                // customers give 5 cells, and none give 1.
                if (mPhones.size() > 0) {
                    return mPhones.size() + 2;
                }
                return 1;
            }

            @Override
            public void add() {
                Bundle bundle = new Bundle();
                // The current selection goes out as JSON under "phones"; the picked customers come
                // back through onActivityResult with the same request code 18.
                bundle.putString("phones", GsonUtil.newGson().toJson(mPhones));
                JumpUtil.jumpForResult(LabelUpdateFragment.this, SelectFromSourceFragment.class.getName(), "选择客户", bundle, 18);
            }

            @Override
            public void showDetail(int position) {
                Bundle bundle = new Bundle();
                bundle.putString("Customer", GsonUtil.newGson().toJson(getClienteleCustomer(position)));
                // Opens the detail screen in update mode, with the tapped customer serialized as
                // JSON.
                bundle.putInt("Type", ClienteleDetailFragment.UPDATE_TYPE);
                JumpUtil.jump(getContext(), ClienteleDetailFragment.class.getName(), "客户详情", bundle);
            }
        };
    }

    @Override
    protected void findViews() {
        mLabelRecycler = findViewById(R.id.ry_label);
        labelName = findView(R.id.et_label_name);
        mLabelNum = findView(R.id.tv_label_name);
        mLabelRecycler.setLayoutManager(new GridLayoutManager(getContext(), 5));
        mLabelRecycler.setAdapter(adapter);
        // registerViews sets the label name, so the counter text is filled in before the load
        // begins.
        registerViews();

        labelDetail();
    }

    private void labelDetail() {
        // The list is cleared before the request so a reload never shows old entries; on failure
        // it stays empty.
        mPhones.clear();
        adapter.notifyDataSetChanged();
        request(RequestBuilder.get()
                        .url("https://api.shop.example/miniCustomer/findLabelToCustomersByLabelId")
                        .addParameter("labelId", id)
                , new RequestListener() {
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
                            // Results are appended, and the clear at the start keeps them from
                            // doubling.
                            List<ClienteleCustomer> clienteleCustomerList = response.convertDataToList(ClienteleCustomer.class);
                            mPhones.addAll(clienteleCustomerList);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    @Override
    protected void registerViews() {
        findViewById(R.id.tv_label_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                labelDel();
            }
        });
        // The listener is added before setText, so setting the initial name also runs
        // onTextChanged and the counter shows its length; a 4-character name gives "4/8".
        labelName.addTextChangedListener(this);
        labelName.setText(name);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Puts a save text button in the host activity's title bar; tapping it runs updateLabel.
        getContainerActivity().addTextButton("保存", getResources().getColor(R.color.common_title_text_btn),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateLabel();
                    }
                });
    }

    /**
     * 保存标签
     */
    private void updateLabel() {
        // A blank or space-only name stops the save here; the check is given the prompt text to
        // show.
        if (InputCheckUtil.isEmpty(labelName.getText().toString().trim(), "请输入标签名称")) {
            return;
        }
        // Ids are joined with commas and no trailing comma: ids 7, 9 and 12 give "7,9,12", a
        // single id gives just that id, and an empty list sends an empty string.
        String irds = "";
        if (mPhones.size() > 0) {
            for (int i = 0; i < mPhones.size(); i++) {
                if (i != mPhones.size() - 1) {
                    irds += mPhones.get(i).getMiniCustomerId() + ",";
                    continue;
                }
                irds += mPhones.get(mPhones.size() - 1).getMiniCustomerId();
            }
        }
        request(RequestBuilder.post()
                        .url("https://api.shop.example/miniCustomer/updateUserMiniLabelAndMiniCustomersInfo")
                        .addParameter("id", id)
                        .addParameter("labelName", labelName.getText().toString())
                        .addParameter("miniCustomerIds", irds)
                , new RequestListener() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onFail(Throwable e) {
                        hideLoading();
                        ToastUtil.show("修改失败");
                    }

                    @Override
                    public void onSuccess(Response response) {
                        hideLoading();
                        if (response.isSuccess()) {
                            // Success closes the host activity; a server-side failure keeps the
                            // screen open and shows the returned message.
                            getActivity().finish();
                        } else {
                            ToastUtil.show(response.getMessage());
                        }
                    }
                });
    }

    // 删除标签
    private void labelDel() {
        // Deletes the label by id with a GET; on a network failure only the loading indicator is
        // hidden.
        request(RequestBuilder.get()
                .url("https://api.shop.example/miniCustomer/deleteUserMiniLabelInfo")
                .addParameter("id", id), new RequestListener() {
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
                    // The toast is shown before the activity finishes, so it appears after the
                    // screen closes.
                    getActivity().finish();
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the field itself rather than s; the counter shows the current length over a fixed
        // 8, and the cursor moves to the end after each change.
        Editable editable = labelName.getText();
        mLabelNum.setText(editable.length() + "/8");
        labelName.setSelection(editable.length());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a code-18 selection with RESULT_OK is handled; any other result goes only to super.
        if (requestCode == 18 && resultCode == Activity.RESULT_OK) {
            String phones = data.getStringExtra("phones");
            List<ClienteleCustomer> clienteleCustomerList = ParcelableData.convertList(phones, ClienteleCustomer.class);
            for (int i = 0; i < clienteleCustomerList.size(); i++) {
                ClienteleCustomer member = clienteleCustomerList.get(i);
                // Copies id into miniCustomerId, because updateLabel builds its id string from
                // getMiniCustomerId.
                member.setMiniCustomerId(member.getId());
                clienteleCustomerList.set(i, member);
            }
            // New picks are appended to the existing list without checking for customers already
            // in it.
            mPhones.addAll(clienteleCustomerList);
            adapter.notifyDataSetChanged();
        }
    }

}
