/*
 * Shows the sub-orders of one order as a checkable list so the user can pick goods to ship, then
 * passes the picks on to DeliverGoodsFragment.deliver. open() puts the order id into the "orderId"
 * argument. onCreate reads that id, registers on the default EventBus and builds the adapter, then
 * onViewCreated fetches the order, whose getSonOrder() list feeds the adapter. Checked rows are
 * kept in selectedGoodsMap keyed by goods id: the adapter reads it on every bind, and each row tap
 * updates it and the submit button's enabled state. Any DeliveryEvent closes the screen, and
 * onDestroy unregisters from the bus.
 */
package net.bravivan.yilive.order;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.goods.GoodsDetailFragment;
import net.bravivan.yilive.order.model.DeliveryEvent;
import net.bravivan.yilive.order.model.Order;
import net.bravivan.yilive.utils.EventBusUtil;
import net.bravivan.yilive.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

/**
 * 发货选择商品
 */
public class DeliverySelectGoodsFragment extends BaseNotifyFragment implements View.OnClickListener {

    private RecyclerView mRecyclerView;
    private View subBtn;

    private Order order;
    /**
     * Sub-orders of order; null until a request succeeds, which the adapter treats as zero rows.
     */
    private List<Order.Goods> goodsList;
    private String orderId;
    /**
     * Selected goods keyed by getId(), so one id is stored at most once; iteration follows hash
     * order, not list order.
     */
    private Map<String, Order.Goods> selectedGoodsMap;

    /**
     * Opens this fragment through JumpUtil under the title 选择商品; the id travels in the "orderId"
     * argument that init() reads back.
     */
    public static void open(Context context, String orderId) {
        Bundle bundle = new Bundle();
        bundle.putString("orderId", orderId);
        JumpUtil.jump(context, DeliverySelectGoodsFragment.class.getName(), "选择商品", bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViews() looks up the views, and init() must run first
        // because the adapter binds against selectedGoodsMap, which init() creates.
        setContentView(R.layout.fragment_deliever_select_goods);
        init();
        findViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The request starts only once the view exists, because its success path notifies
        // mRecyclerView's adapter.
        getGoodsList();
    }

    private void init() {
        EventBus.getDefault().register(this);
        // Without arguments orderId stays null.
        if (getArguments() != null) {
            orderId = getArguments().getString("orderId");
        }
        selectedGoodsMap = new HashMap<>();
    }

    @Override
    protected void findViews() {
        mRecyclerView = findView(R.id.recycler_view);
        subBtn = findView(R.id.tv_btn_sub);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(new EasyAdapter(getContext()) {
            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                // Both are required, because the name label takes its live, wholesale and seckill
                // flags from order, not from the goods row.
                if (order == null || goodsList == null) {
                    return;
                }

                final Order.Goods tmpInfo = goodsList.get(position);
                ImageLoadUtils.loadImage(getContext(), Utils.getMiddleImageUrl(tmpInfo.getImg()), holder.getImageView(R.id.img_cover));
                GoodsDetailFragment.setNameLivingLabel((TextView) holder.getView(R.id.tv_name), 13, order.isLiveorder(), order.isWholesale(),order.isSeckill(), tmpInfo.getProductName());
                holder.getTextView(R.id.tv_price).setText(Utils.getRMBMoneyString(tmpInfo.getAmount()));

                final CheckBox tmpCheckBox = holder.getView(R.id.check_box);
                // The check state is rebuilt from the map on every bind, since a recycled holder
                // would otherwise keep the previous row's checkbox state.
                tmpCheckBox.setChecked(selectedGoodsMap.containsKey(tmpInfo.getId()));
                // Tapping anywhere on the row toggles the checkbox. The listener captures this
                // row's goods and checkbox, and rebinding the holder replaces it.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tmpCheckBox.setChecked(!tmpCheckBox.isChecked());
                        if (tmpCheckBox.isChecked()) {
                            selectedGoodsMap.put(tmpInfo.getId(), tmpInfo);
                        } else {
                            selectedGoodsMap.remove(tmpInfo.getId());
                        }

                        // Re-checked after every toggle: checking two rows and then unchecking one
                        // keeps the button enabled, while unchecking the last one disables it.
                        checkGoodsMapIsEmpty();
                    }
                });
            }

            @Override
            public int getItemCount() {
                if (goodsList == null) {
                    return 0;
                }

                return goodsList.size();
            }

            @Override
            public int getItemLayout(int position) {
                return R.layout.item_delivery_select_goods;
            }
        });

        registerViews();
    }

    @Override
    protected void registerViews() {
        super.registerViews();
        subBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_btn_sub:
                List<String> selectedParameters = new ArrayList<>();
                // One entry per selected goods, in map iteration order; with nothing selected the
                // list is empty.
                for (Order.Goods tmpInfo : selectedGoodsMap.values()) {
                    selectedParameters.add(tmpInfo.getImg());
                }
                // Hands over the order id, the constant 2 and the collected list; this screen
                // stays open until a DeliveryEvent arrives.
                DeliverGoodsFragment.deliver(getContext(), orderId, 2, selectedParameters);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register() in init(), so a destroyed fragment no longer receives
        // DeliveryEvent.
        EventBusUtil.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEventBusMsg(DeliveryEvent event) {
        finish();
    }


    /**
     * The submit button is enabled only while at least one goods is selected.
     */
    private void checkGoodsMapIsEmpty() {
        subBtn.setEnabled(!selectedGoodsMap.isEmpty());
    }

    private void getGoodsList() {
        request(RequestBuilder.post().url("https://api.shop.example/directOrder/findDirectOrderById").addParameter("id", orderId),
                new RequestListener() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onFail(Throwable ex) {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(Response response) {
                        hideLoading();
                        if (response.isSuccess()) {
                            order = response.convertDataToObject(Order.class);
                            // If conversion yields null, goodsList and the list stay as they were.
                            if (order != null) {
                                goodsList = order.getSonOrder();
                                mRecyclerView.getAdapter().notifyDataSetChanged();
                            }
                        } else {
                            ToastUtil.show(response.getMessage());
                        }
                    }
                });
    }
}
