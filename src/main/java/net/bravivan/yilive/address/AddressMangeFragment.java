/*
 * Shows the user's delivery addresses in a pull-to-refresh list with an "add" footer, and lets
 * each entry be set as default, edited, deleted or, in select mode, returned to the caller.
 * getData reloads the whole list on every onResume and on pull-down, and again after a successful
 * set-default or delete, so changes made in AddressEditFragment appear on return. Each load builds
 * a fresh CommonAdapter, wraps it through initFooter and attaches the wrapper. Select mode is
 * entered through selectAddress, which passes a "select" flag; tapping a row then returns that
 * address as JSON and closes the screen.
 */
package net.bravivan.yilive.address;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.bravivan.library.adapter.recycleViewCommonAdapter.CommonAdapter;
import net.bravivan.library.adapter.recycleViewCommonAdapter.base.ViewHolder;
import net.bravivan.library.adapter.recycleViewCommonAdapter.wrapper.HeaderAndFooterWrapper;
import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.address.model.UserAddressModel;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.utils.ToastUtil;

/**
 * 收货地址列表
 */

public class AddressMangeFragment extends BaseNotifyFragment {

    private RefreshableRecyclerView mRefreshRlv;
    /**
     * Rebuilt by initFooter on every successful load, so it always wraps the latest adapter and
     * data.
     */
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;
    /**
     * Turns on the row click that hands an address back to the caller instead of only managing the
     * list.
     */
    private boolean select = false;

    /**
     * Opens this screen for a result with request code 18 and the "select" flag; the caller later
     * gets result code 19 with the chosen address as JSON under the "address" extra.
     */
    public static void selectAddress(Fragment fragment) {
        Bundle args = new Bundle();
        args.putBoolean("select", true);
        JumpUtil.jumpForResult(fragment, AddressMangeFragment.class.getName(),
                "管理收货地址", args, 18);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Only the key's presence is tested, so a "select" entry of false also turns on select
        // mode.
        if (args != null && args.containsKey("select")) {
            select = true;
        }
        setContentView(R.layout.fragment_refreshable_recycler_view);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading happens here rather than in onCreate, so it also runs on first display and again
        // after returning from the edit screen.
        refresh();
    }

    /**
     * Binds each address to a row, showing name, phone, full address and default state, and wires
     * the default, edit and delete actions. Every action captures the row's own model through the
     * final dataBean.
     */
    private void setAdapter(List<UserAddressModel> data) {
        initFooter(new CommonAdapter<UserAddressModel>(getActivity(),
                R.layout.list_item_address_manger, data) {
            @Override
            protected void convert(ViewHolder holder, final UserAddressModel dataBean, int position) {
                holder.setText(R.id.user_address_list_name, "收货人：" + dataBean.getUserName());
                holder.setText(R.id.user_address_list_phone, dataBean.getPhone());
                String address = "收货地址：" + dataBean.getAddress();
                holder.setText(R.id.user_address_list_address, address);
                ImageView ivSetDefault = (ImageView) holder.getView(R.id.user_address_list_default);
                TextView tvDefault = (TextView) holder.getView(R.id.user_address_list_default_state);
                // Rows are clickable only in select mode; the tapped address is serialized with
                // GsonUtil.newGson and returned as result code 19 before the activity finishes.
                if (select) {
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.putExtra("address", GsonUtil.newGson().toJson(dataBean));
                            getActivity().setResult(19, intent);
                            getActivity().finish();
                        }
                    });
                }
                // Tapping the default icon sends the id even when the row is already the default;
                // the list is then reloaded to show the server's state.
                holder.setOnClickListener(R.id.user_address_list_default, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setDefaultAddress(String.valueOf(dataBean.getId()));
                    }
                });
                // Passing the address under AddressEditFragment.ADDRESS makes that screen start in
                // update mode, prefilled from this JSON.
                holder.setOnClickListener(R.id.tv_adress_edit, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle args = new Bundle();
                        args.putString(AddressEditFragment.ADDRESS, GsonUtil.newGson().toJson(dataBean));
                        JumpUtil.jump(getActivity(), AddressEditFragment.class.getName(), "编辑收货地址", args);
                    }
                });
                holder.setOnClickListener(R.id.tv_adress_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletion waits for confirmation: only the positive button sends the
                        // delete request, and the negative button just closes the dialog.
                        final TwoButtonDialog dialog = TwoButtonDialog.newInstance("确定要删除此收货地址吗？", "确定", "取消");
                        dialog.setOperator(new TwoButtonDialog.Operator() {
                            @Override
                            public void clickPositiveButton() {
                                DeleteAddress(String.valueOf(dataBean.getId()));
                            }

                            @Override
                            public void clickNegativeButton() {

                            }
                        });
                        dialog.show(getFragmentManager(), null);

                    }
                });
                // Uses the same icons, labels and colors as the default toggle on the edit screen,
                // so both screens show the state the same way.
                if (dataBean.isIsDefault()) {
                    ivSetDefault.setImageResource(R.mipmap.geren_shangpleimu_xuanzhong_30);
                    tvDefault.setText("默认地址");
                    tvDefault.setTextColor(getResources().getColor(R.color.common_main_v3));
                } else {
                    ivSetDefault.setImageResource(R.mipmap.geren_shangpleimu_weixuanzhong_30);
                    tvDefault.setText("设为默认地址");
                    tvDefault.setTextColor(getResources().getColor(R.color.color_999999));
                }
            }
        });
        // The wrapper is attached instead of the inner adapter so the add footer appears after the
        // last address.
        mRefreshRlv.getRecyclerView().setAdapter(mHeaderAndFooterWrapper);
    }

    private void refresh() {
        getData();
    }


    @Override
    protected void initViews() {
        findViews();
        registerViews();
        // The whole list comes from a single getall request, so load-more paging is switched off.
        mRefreshRlv.setCanLoadMore(false);
        mRefreshRlv.getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity()));
        mRefreshRlv.getRecyclerView().setVerticalScrollBarEnabled(false);
    }

    @Override
    protected void findViews() {
        mRefreshRlv = (RefreshableRecyclerView) findView(R.id.refreshable_recycler_view);
    }

    @Override
    protected void registerViews() {
        mRefreshRlv.getSwipeRefreshLayout().setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refresh();
                    }
                });
    }

    private void getData() {
        RequestBuilder builder = RequestBuilder.post().url("https://api.shop.example/userAddress/getall");
        request(builder, new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
                // complete is called on both failure and success so the pull-down spinner always
                // stops; after a failure the list keeps its previous contents.
                mRefreshRlv.complete();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                mRefreshRlv.complete();
                // The response is converted to a list only when isSuccess holds.
                if (response.isSuccess()) {
                    List<UserAddressModel> result = response.convertDataToList(UserAddressModel.class);
                    setAdapter(result);
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });

    }

    /**
     * Sets the given address as the default on the server and reloads the list on success so every
     * row's icon is redrawn; a rejection shows the server's message.
     */
    private void setDefaultAddress(String id) {
        RequestBuilder builder = RequestBuilder.post().url("https://api.shop.example/userAddress/setDefault").addParameter("id", id);
        request(builder, new RequestListener() {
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
                mRefreshRlv.complete();
                if (response.isSuccess()) {
                    ToastUtil.show("设置默认地址成功");
                    refresh();
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });

    }

    /**
     * Wraps the adapter and adds a footer whose add button opens AddressEditFragment without
     * arguments, which leaves that screen in add mode.
     */
    private void initFooter(RecyclerView.Adapter adapter) {
        mHeaderAndFooterWrapper = new HeaderAndFooterWrapper(adapter);
        // The footer is inflated with no parent and then handed to the wrapper as a footer view.
        View footer = LayoutInflater.from(getActivity()).inflate(R.layout.footer_address_add, null);
        mHeaderAndFooterWrapper.addFootView(footer);
        LinearLayout llAdd = (LinearLayout) footer.findViewById(R.id.ll_btn_add);
        llAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpUtil.jump(getActivity(), AddressEditFragment.class.getName(), "新增收货地址");
            }
        });
    }

    /**
     * Deletes the address with the given id and reloads the list on success; a rejection leaves
     * the list as it is and shows the server's message.
     */
    private void DeleteAddress(String id) {
        RequestBuilder builder = RequestBuilder.post().url("https://api.shop.example/userAddress/del").addParameter("id", id);
        request(builder, new RequestListener() {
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
                    ToastUtil.show("删除收货地址成功");
                    refresh();
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }
}
