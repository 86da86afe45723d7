/*
 * Shows the signed-in user's shopping cart as a list of shops, each holding a nested list of
 * goods, loaded from the server in pages of 20. From it the user can select goods, change
 * quantities, delete goods and move on to order confirmation. Selection lives in goodsSelection,
 * keyed by commodity id and kept apart from the Cart objects; each change goes through
 * refreshSelection, which rebinds the list and recomputes the total. The edit button's text
 * doubles as the mode flag: "管理" is buy mode, where unavailable goods stay unselected, and "完成" is
 * manage mode for deleting. Row clicks reach the one onClick through a string tag naming the
 * action plus a second tag carrying the cart, commodity or index.
 */
package net.bravivan.yilive.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.BravivanApp;
import net.bravivan.yilive.Manifest;
import net.bravivan.yilive.base.PageLoadView;
import net.bravivan.yilive.circle.CircleInfoFragment;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.goods.GoodsDetailFragment;
import net.bravivan.yilive.goods.entity.ImageArrayList;
import net.bravivan.yilive.goods.entity.StepPrice;
import net.bravivan.yilive.message.MessageTypeListFragment;
import net.bravivan.yilive.shopCart.CarBuyFragment;
import net.bravivan.yilive.shopCart.model.Cart;
import net.bravivan.yilive.user.LoginFragment;
import net.bravivan.yilive.utils.Thumbnail;
import net.bravivan.yilive.utils.ToastUtil;

import org.apache.commons.lang.StringUtils;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

/**
 * 新购物车
 */
public class CartNewFragment extends BaseNotifyFragment implements PageLoadView, View.OnClickListener {



    /**
     * Action codes that onClick's default branch maps from the string tags set on shop and goods
     * rows, so one listener can serve every nested row.
     */
    private final static int ACTION_SHOP_SELECT = 0;
    private final static int ACTION_GOOD_SELECT = 1;
    private final static int ACTION_COUNT_ADD = 2;
    private final static int ACTION_COUNT_DELETE = 3;
    private final static int ACTION_GOOD_ONCLICK = 4;
    private final static int ACTION_GO_SHOP = 5;

    /**
     * True when the cart is opened as its own page through openShopCart: the navigation bar and
     * message entry are hidden, a back button is shown, and the message-count and cart-count
     * updates are skipped.
     */
    private boolean inFragment = false;
    /**
     * Guard against overlapping reloads: refresh sets it and returns early while it is set, and
     * finishLoading clears it on success or failure.
     */
    private boolean isRefreshing = false;
    private BroadcastReceiver broadcastReceiver;

    private TextView editButton, cartBuyTextView, cartDeleteTextView, totalTextView;
    private ImageView msgButton, allSelectImageView;
    private View emptyView, actionView;
    private RefreshableRecyclerView refreshableRecyclerView;
    /**
     * Page number of the last requested page; getNextPage increments it before the request and
     * onFail rolls it back, so a failed page is requested again next time.
     */
    private int pageNo;

    /**
     * Filled by selectDelete and consumed by loopDeleteSelectGoods, which removes each id from
     * this list as it removes the matching commodity.
     */
    private List<String> deleteCartIds;//删除的购物车集合
    private List<Cart> orderCarts;//下单的购物车集合

    private Context context;
    /**
     * Shops in the order the server returned them, one outer list row per entry; each Cart's item
     * list is the same list that its GoodsAdapter binds and edits.
     */
    private List<Cart> carts;
    /**
     * Commodity id to selected flag; a missing key counts as unselected, so a freshly loaded
     * commodity starts unselected.
     */
    private HashMap<String, Boolean> goodsSelection;
    private RecyclerView.Adapter adapter;

    /**
     * The two lists are created here rather than in init, so they exist before onCreate runs.
     */
    public CartNewFragment() {
        deleteCartIds = new ArrayList<>();
        orderCarts = new ArrayList<>();
    }

    /**
     * Visitors are sent to login first; a signed-in user gets a new page with inFragment set to
     * true.
     */
    public static void openShopCart(FragmentActivity activity) {
        if (!AppUser.isLogin()) {
            LoginFragment.loginVisitor(activity);
        } else {
            Bundle bundle = new Bundle();
            bundle.putBoolean("inFragment", true);
            JumpUtil.jump(activity, CartNewFragment.class.getName(), "", bundle);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are only present when the page was opened through openShopCart; otherwise
        // inFragment keeps its default of false.
        if (getArguments() != null && getArguments().containsKey("inFragment")) {
            inFragment = getArguments().getBoolean("inFragment");
        }
        // init must run before findViews, because findViews attaches the adapter that init creates
        // and uses the context it stores.
        init();
        setContentView(R.layout.fragment_main_cart);
        findViews();
    }

    /**
     * The first load starts here, after the views exist, since refresh touches the list, the empty
     * view and the refresh layout.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        refresh();
    }

    /**
     * The receiver registered in init is unregistered with the same context, and the field is
     * nulled so a second call does nothing.
     */
    @Override
    public void onDestroy() {
        if (broadcastReceiver != null) {
            context.unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * Creates the outer shop adapter and registers the broadcast receiver; it runs once per
     * fragment instance.
     */
    private void init() {
        context = getContext();
        carts = new ArrayList<>();
        goodsSelection = new HashMap<>();
        // Outer list: one row per shop, showing the shop check mark, avatar, name, the subtotal of
        // selected goods and a nested goods list.
        adapter = new EasyAdapter(context) {
            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                // The shop check mark is ticked only when every commodity in the shop is selected,
                // as isCircleSelected decides.
                Cart cart = carts.get(position);
                holder.getImageView(R.id.supplier_select).setImageResource(isCircleSelected(cart) ? R.mipmap.geren_shangpleimu_xuanzhong_30
                        : R.mipmap.geren_shangpleimu_weixuanzhong_30);
                ImageLoadUtils.loadCircleImage(getContext(), Utils.getSmallImageUrl(cart.getCircleHead()), holder.getImageView(R.id.supplier_head));
                holder.getTextView(R.id.supplier_name).setText(cart.getCircleName());
                holder.getTextView(R.id.supplier_total).setText(Utils.getRMBMoneyString(getCircleTotal(cart)));
                RecyclerView recylerView = (RecyclerView) holder.getView(R.id.supplier_goods);
                // A new GoodsAdapter and layout manager are built on every bind, so a nested list
                // always reflects the Cart at this position after notifyDataSetChanged.
                CartNewFragment.GoodsAdapter adapter = new CartNewFragment.GoodsAdapter(context, position, cart);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setAutoMeasureEnabled(true);
                recylerView.setLayoutManager(linearLayoutManager);
                recylerView.setAdapter(adapter);

                // The plain tag selects the action in onClick, and the id-keyed tag carries the
                // Cart to toggle.
                ImageView ivSupplierSelect = holder.getImageView(R.id.supplier_select);
                ivSupplierSelect.setTag("shopSelect");
                ivSupplierSelect.setTag(R.id.car_shop_select, cart);
                ivSupplierSelect.setOnClickListener(CartNewFragment.this);

                // Tapping the shop header opens that shop's page; the shop id travels in the
                // car_go_shop tag.
                LinearLayout llSupplier = (LinearLayout) holder.getView(R.id.supplier_layout);
                llSupplier.setTag("goShop");
                llSupplier.setTag(R.id.car_go_shop, cart.getCircleId());
                llSupplier.setOnClickListener(CartNewFragment.this);
            }

            @Override
            public int getItemCount() {
                return carts.size();
            }

            @Override
            public int getItemLayout(int viewType) {
                return R.layout.item_cart_supplier;
            }
        };
        createBroadcastReceiver();
    }

    /**
     * A completed payment or a login both reload the whole cart through refresh; other actions are
     * ignored.
     */
    private void createBroadcastReceiver() {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }
                String action = intent.getAction();
                if (action == null) {
                    return;
                }
                switch (action) {
                    case "net.bravivan.yilive.action_pay_success": {
                        refresh();
                        break;
                    }
                    case "net.bravivan.yilive.action_login_success": {
                        refresh();
                        break;
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("net.bravivan.yilive.action_pay_success");
        intentFilter.addAction("net.bravivan.yilive.action_login_success");
        // From API 33, registering with RECEIVER_NOT_EXPORTED limits delivery to broadcasts from
        // this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Before API 33 the receiver only accepts broadcasts from senders holding the app's
            // own BROADCAST permission.
            context.registerReceiver(broadcastReceiver, intentFilter, Manifest.permission.BROADCAST, null);
        }
    }

    /**
     * Looks up the views, sets up the chrome for the inFragment mode, wires pull-to-refresh and
     * load-more, and routes button clicks to onClick.
     */
    @Override
    protected void findViews() {
        ImageView ivBack = (ImageView) findView(R.id.container_navigation_bar_back);
        RelativeLayout flCartMsg = (RelativeLayout) findView(R.id.cart_msg);
        editButton = (TextView) findView(R.id.cart_edit);
        // As a standalone page the navigation bar, cart_view and message entry are hidden and only
        // a back button is shown; otherwise the reverse.
        if (inFragment) {
            hideNavigationBar();
            findView(R.id.cart_view).setVisibility(View.GONE);
            flCartMsg.setVisibility(View.GONE);
            ivBack.setVisibility(View.VISIBLE);
        } else {
            ivBack.setVisibility(View.GONE);
            flCartMsg.setVisibility(View.VISIBLE);
            findView(R.id.cart_view).setVisibility(View.VISIBLE);
        }

        msgButton = (ImageView) findView(R.id.action_msg);
        cartBuyTextView = (TextView) findView(R.id.cart_buy);
        cartDeleteTextView = (TextView) findView(R.id.cart_delete);
        refreshableRecyclerView = (RefreshableRecyclerView) findView(R.id.cart_list);
        allSelectImageView = (ImageView) findView(R.id.cart_all_state);
        totalTextView = (TextView) findView(R.id.cart_total);
        emptyView = findView(R.id.cart_empty);
        actionView = findView(R.id.cart_action);

        // The adapter is attached only if the refreshable wrapper exposes its inner RecyclerView.
        RecyclerView recyclerView = refreshableRecyclerView.getRecyclerView();
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }
        // Pulling down reloads from page one; refresh ignores the pull while a load is still
        // running.
        refreshableRecyclerView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        // Load-more stays off until refresh turns it on, and a page shorter than 20 turns it off
        // again.
        refreshableRecyclerView.setCanLoadMore(false);
        refreshableRecyclerView.setOnLoadMoreListener(new RefreshableRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getNextPage();
            }
        });

        editButton.setOnClickListener(this);
        findView(R.id.cart_all).setOnClickListener(this);
        cartBuyTextView.setOnClickListener(this);
        cartDeleteTextView.setOnClickListener(this);
        flCartMsg.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

    /**
     * Hides the bottom action bar and the edit button so an empty cart offers no buy, delete or
     * manage actions.
     */
    @Override
    public void loadingEmpty() {
        actionView.setVisibility(View.GONE);
        editButton.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Buttons are told apart by view id; every tagged row view falls through to the default
     * branch.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cart_edit:
                // Entering manage mode swaps the buy button and total for the delete button.
                // Leaving it swaps them back and calls changeManageMode, which clears the
                // selection of unavailable goods.
                if (editButton.getText().toString().equals("管理")) {
                    editButton.setText("完成");
                    cartBuyTextView.setVisibility(View.GONE);
                    totalTextView.setVisibility(View.INVISIBLE);
                    cartDeleteTextView.setVisibility(View.VISIBLE);
                } else {
                    editButton.setText("管理");
                    cartDeleteTextView.setVisibility(View.GONE);
                    cartBuyTextView.setVisibility(View.VISIBLE);
                    totalTextView.setVisibility(View.VISIBLE);
                    changeManageMode();
                }
                break;
            case R.id.cart_msg:
                // The message list needs a login, so visitors are sent to the login page instead.
                if (!AppUser.isLogin()) {
                    LoginFragment.loginVisitor(getActivity());
                    return;
                }
                JumpUtil.jump(context, MessageTypeListFragment.class.getName(), "");
                break;
            // selectAll only changes goodsSelection; refreshSelection then redraws the check marks
            // and the total.
            case R.id.cart_all:
                selectAll();
                refreshSelection();
                break;
            case R.id.cart_buy:
                buy();
                break;
            case R.id.container_navigation_bar_back:
                FragmentActivity fragmentActivity = getActivity();
                if (fragmentActivity != null) {
                    fragmentActivity.finish();
                }
                break;
            case R.id.cart_delete:
                selectDelete();
                break;
            default: {
                // The string tag picks the action; any other tag leaves action at -1, so nothing
                // happens.
                String actionTag = (String) v.getTag();
                int action = -1;
                switch (actionTag) {
                    case "shopSelect": {
                        action = ACTION_SHOP_SELECT;
                        break;
                    }
                    case "goodSelect": {
                        action = ACTION_GOOD_SELECT;
                        break;
                    }
                    case "changeCountAdd": {
                        action = ACTION_COUNT_ADD;
                        break;
                    }
                    case "changeCountDel": {
                        action = ACTION_COUNT_DELETE;
                        break;
                    }
                    case "carGoodOnClick": {
                        action = ACTION_GOOD_ONCLICK;
                        break;
                    }
                    case "goShop": {
                        action = ACTION_GO_SHOP;
                        break;
                    }
                }
                // The payload is read from the id-keyed tag set in onBindViewHolder for that
                // action.
                switch (action) {
                    case ACTION_SHOP_SELECT:
                        Cart cart = (Cart) v.getTag(R.id.car_shop_select);
                        selectCircle(cart);
                        refreshSelection();
                        break;
                    case ACTION_GOOD_SELECT:
                        Cart.Commodity commodity = (Cart.Commodity) v.getTag(R.id.car_good_select);
                        onSelect(commodity);
                        break;
                    case ACTION_COUNT_ADD: {
                        Cart shopCart = (Cart) v.getTag(R.id.car_good_add);
                        // Index of the commodity inside shopCart's item list, as recorded when the
                        // row was bound.
                        int i = (int) v.getTag(R.id.car_good_add_index);
                        Cart.Commodity commoditys = shopCart.getItems().get(i);
                        long stock = commoditys.getStock();
                        // The quantity can only grow while it is below the stock; for example with
                        // stock 5 and number 5 the toast is shown and nothing is saved.
                        if (commoditys.getNumber() < stock) {
                            changeCount(shopCart, i, commoditys.getNumber() + 1);
                        }else {
                            ToastUtil.show("库存不足");
                        }
                        break;
                    }
                    case ACTION_COUNT_DELETE: {
                        Cart shopCart = (Cart) v.getTag(R.id.car_good_del);
                        int i = (int) v.getTag(R.id.car_good_del_index);
                        Cart.Commodity commodity2 = shopCart.getItems().get(i);
                        // The quantity never drops below 1 here; removing goods is done through
                        // delete or long press.
                        if (commodity2.getNumber() > 1) {
                            changeCount(shopCart, i, commodity2.getNumber() - 1);
                        }
                        break;
                    }
                    // Tapping an unavailable commodity does nothing; an available one opens its
                    // detail page by meeting id and spid.
                    case ACTION_GOOD_ONCLICK: {
                        Cart.Commodity commodity2 = (Cart.Commodity) v.getTag(R.id.car_good_onclick);
                        if (commodity2.getAvailable()) {
                            GoodsDetailFragment.showGoodsDetail(context, commodity2.getMeetingId(), commodity2.getSpid());

                        }
                        break;
                    }
                    case ACTION_GO_SHOP: {
                        String circleId = (String) v.getTag(R.id.car_go_shop);
                        CircleInfoFragment.Open.showCircleInfo(context, circleId);
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * 管理选中时
     */
    private void changeManageMode() {
        // Runs right after the button text is set back to "管理", so the mode check succeeds and
        // every unavailable commodity is forced to unselected before the redraw.
        for (Cart cart : carts) {
            List<Cart.Commodity> commodityList = cart.getItems();
            for (Cart.Commodity commodity : commodityList) {
                if (!commodity.getAvailable()
                        && "管理".equals(editButton.getText())) {
                    goodsSelection.put(commodity.getId(), false);
                }
            }
        }
        refreshSelection();
    }

    /**
     * Sends the quantities of all goods in the shop, not only the one that changed.
     */
    private void saveChanges(Cart cart) {
        updateCart(getIdAndNumbers(cart));
    }

    /**
     * Builds "id_number" pairs separated by commas; for goods "a" with 2 and "b" with 1 the result
     * is "a_2,b_1", and an empty shop gives "".
     */
    private String getIdAndNumbers(Cart cart) {
        String idAndNumbers = "";
        for (Cart.Commodity commodity : cart.getItems()) {
            if (!TextUtils.isEmpty(idAndNumbers)) {
                idAndNumbers += ",";
            }
            idAndNumbers += commodity.getId() + "_" + commodity.getNumber();
        }
        return idAndNumbers;
    }

    /**
     * In buy mode ("管理") an unavailable commodity is always written as false, whatever select asks
     * for; in manage mode any commodity can be selected.
     */
    private void selectCommodity(Cart.Commodity commodity, boolean select) {
        if (!commodity.getAvailable()
                && "管理".equals(editButton.getText())) {//商品已经失效不能编辑购物车数量 但是可以被删除
            goodsSelection.put(commodity.getId(), false);
        } else {
            goodsSelection.put(commodity.getId(), select);
        }
    }

    /**
     * Toggles one commodity; in buy mode an unavailable one stays false whichever way it is
     * toggled.
     */
    private void selectCommodity(Cart.Commodity commodity) {
        selectCommodity(commodity, !isCommoditySelected(commodity));
    }

    /**
     * Applies the same flag to each commodity of the shop, each still passing through the buy-mode
     * rule.
     */
    private void selectCircle(Cart cart, boolean select) {
        for (Cart.Commodity commodity : cart.getItems()) {
            selectCommodity(commodity, select);
        }
    }

    /**
     * If every commodity is already selected the shop is cleared, otherwise all of it is selected.
     */
    private void selectCircle(Cart cart) {
        selectCircle(cart, !isCircleSelected(cart));
    }

    /**
     * Applies the flag to every shop in the loaded list.
     */
    private void selectAll(boolean select) {
        for (Cart cart : carts) {
            selectCircle(cart, select);
        }
    }

    private void selectAll() {
        // Toggles: everything selected means clear all, otherwise select all. Unavailable goods
        // cannot be selected outside manage mode, so they are skipped when deciding.
        boolean allSelected = true;
        for (Cart cart : carts) {
            for (Cart.Commodity commodity : cart.getItems()) {
                if ((commodity.getAvailable() || !"管理".equals(editButton.getText()))
                        && !isCommoditySelected(commodity)) {
                    allSelected = false;
                }
            }
        }
        // With no goods loaded allSelected stays true, so the call clears a selection that is
        // already empty.
        selectAll(!allSelected);
    }

    /**
     * The outer notify rebinds every shop row, which also rebuilds each nested goods adapter,
     * before the total is recomputed.
     */
    private void refreshSelection() {
        adapter.notifyDataSetChanged();
        calculateTotal();
    }

    /**
     * The containsKey check comes first so a missing id reads as false rather than unboxing a
     * null.
     */
    private boolean isCommoditySelected(Cart.Commodity commodity) {
        return goodsSelection.containsKey(commodity.getId()) && goodsSelection.get(commodity.getId());
    }

    /**
     * A shop with no goods counts as selected, because the loop finds nothing unselected.
     */
    private boolean isCircleSelected(Cart cart) {
        for (Cart.Commodity commodity : cart.getItems()) {
            if (!isCommoditySelected(commodity)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sums the step price of each selected commodity's SKU times its quantity. For example 12.5 ×
     * 2 plus 3.0 × 1 gives 28.0. A selected commodity with no StepPrice adds nothing to the total
     * but still counts as selected.
     */
    private Object[] calculateTotal() {
        boolean allSelected = true;
        double total = 0;
        int commodityCount = 0;
        for (Cart cart : carts) {
            for (Cart.Commodity commodity : cart.getItems()) {
                boolean select = isCommoditySelected(commodity);
                if (select) {

                    StepPrice stepPrice = commodity.getStepPrice();
                    if (stepPrice != null) {
                        double skuPrice = stepPrice.getStepPrice(commodity.getSkuId());

                        total += skuPrice * commodity.getNumber();
                    }
                    commodityCount++;
                } else {
                    allSelected = false;
                }
            }
        }
        // With nothing selected the all-select mark stays off, even though no unselected goods
        // were found.
        if (0 == commodityCount) {
            allSelected = false;
        }
        allSelectImageView.setImageResource(allSelected ? R.mipmap.geren_shangpleimu_xuanzhong_30
                : R.mipmap.geren_shangpleimu_weixuanzhong_30);
        // The label and the amount are rendered in two colors through Html.fromHtml.
        totalTextView.setText(Html.fromHtml("<font color='#555555'>总计：</font><font color='#e6231b'>" + Utils.getRMBMoneyString(total) + "</font>"));
        // Returns the all-selected flag at index 0 and the total at index 1.
        return new Object[]{allSelected, total};
    }

    /**
     * Collects the selected goods per shop into orderCarts and opens order confirmation with them
     * as JSON.
     */
    private void buy() {
        orderCarts.clear();

        double total = 0;

        for (Cart cart : carts) {
            // Each copy keeps the shop's head, id and name but starts with an empty item list, so
            // only selected goods are ordered.
            Cart orderCart = new Cart(cart.getCircleHead(), cart.getCircleId(), cart.getCircleName(), 0, new ArrayList<>());
            for (Cart.Commodity commodity : cart.getItems()) {
                boolean select = isCommoditySelected(commodity);
                if (select) {
                    StepPrice stepPrice = commodity.getStepPrice();
                    double skuPrice = 0;
                    if (stepPrice != null) {
                        skuPrice = stepPrice.getStepPrice(commodity.getSkuId());
                    }
                    // A selected commodity without a positive SKU price aborts the whole purchase;
                    // orderCarts then keeps whatever shops were already added.
                    if (skuPrice > 0) {
                        total += skuPrice * commodity.getNumber();
                        orderCart.getItems().add(commodity);
                    } else {
                        ToastUtil.show("商品价格有误");
                        return;
                    }
                }
            }
            if (!orderCart.getItems().isEmpty()) {
                orderCarts.add(orderCart);
            }
        }
        if (orderCarts.isEmpty()) {
            ToastUtil.show("您还没有选中商品哦");
        } else {
            // An order whose total comes to zero is refused with a price-error toast.
            if (total>0) {
                Bundle bundle = new Bundle();
                // The chosen shops go to CarBuyFragment as JSON under "sonOrder", with mode "2".
                bundle.putString("sonOrder", GsonUtil.newGson().toJson(orderCarts));
                bundle.putString("mode", "2");
                JumpUtil.jump(getContext(), CarBuyFragment.class.getName(), "确认订单", bundle);
            }else{
                ToastUtil.show("商品价格有误，暂时无法下单");
            }
        }
    }

    /**
     * Collects the ids of all selected goods and asks the server to delete them in one request.
     */
    private void selectDelete() {
        deleteCartIds.clear();
        for (Cart cart : carts) {
            for (Cart.Commodity commodity : cart.getItems()) {
                boolean select = isCommoditySelected(commodity);
                if (select) {
                    deleteCartIds.add(commodity.getId());
                }
            }
        }
        if (deleteCartIds.isEmpty()) {
            ToastUtil.show("您还没有选中商品哦");
        } else {
            // Several ids are joined with commas, for example "a,b,c"; a single id is sent as it
            // is.
            String idStrings = deleteCartIds.size() == 1 ? deleteCartIds.get(0) : StringUtils.join(deleteCartIds.toArray(), ",");
            // A null adapter tells removeGoods to remove the goods locally by matching
            // deleteCartIds.
            removeGoods(null, idStrings, 0, null, 0);
        }
    }

    /**
     * Same sum as calculateTotal but for one shop; it feeds the subtotal in the shop header.
     */
    private double getCircleTotal(Cart cart) {
        double total = 0;
        for (Cart.Commodity commodity : cart.getItems()) {
            boolean select = isCommoditySelected(commodity);
            if (select) {

                StepPrice stepPrice = commodity.getStepPrice();

                if (stepPrice != null) {
                    double skuPrice = stepPrice.getStepPrice(commodity.getSkuId());
                    total += skuPrice * commodity.getNumber();
                }
            }
        }
        return total;
    }


    @Override
    public void onResume() {
        super.onResume();
        if (AppUser.isLogin()) {
            // The orderSubmitChangeCart flag is read and cleared here, so one submitted order
            // triggers exactly one reload.
            if (BravivanApp.orderSubmitChangeCart) {
                refresh();

                BravivanApp.orderSubmitChangeCart = false;
            }
            // The message icon only exists outside the standalone page, so its unread state is
            // fetched only then.
            if (!inFragment) {
                refreshMsgState();
            }
        } else {
            msgButton.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the message icon when the server reports a count above zero and hides it at zero; a
     * failed call leaves it as it was.
     */
    private void refreshMsgState() {
        request(RequestBuilder.get().url("https://api.shop.example/message/countnew"), new RequestListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onFail(Throwable throwable) {

            }

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    if (response.getData().getAsInt() > 0) {
                        msgButton.setVisibility(View.VISIBLE);
                    } else {
                        msgButton.setVisibility(View.GONE);
                    }
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    /**
     * Clears the list and starts again from page one.
     */
    @Override
    public void refresh() {
        // A reload already in progress wins; this one is dropped instead of clearing carts under
        // it.
        if (isRefreshing) {
            return;
        }
        isRefreshing = true;
        pageNo = 0;
        // Load-more is turned back on here because a short final page turned it off during the
        // previous load.
        refreshableRecyclerView.setCanLoadMore(true);
        carts.clear();
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(View.GONE);
        getNextPage();
    }

    /**
     * Requests the next page of 20 shops and appends it to carts.
     */
    @Override
    public void getNextPage() {
        pageNo++;
        request(RequestBuilder.get().url("https://api.shop.example/collection/findShopCart")
                .addParameter("pageNo", pageNo + "")
                .addParameter("pageSize", "20"), new RequestListener() {
            @Override
            public void onStart() {
                startLoading();
            }

            @Override
            public void onSuccess(Response response) {
                finishLoading();
                if (response.isSuccess()) {
                    // This local list holds only the new page and hides the carts field, which is
                    // why the field is reached through CartNewFragment.this.
                    List<Cart> carts = response.convertDataToList(Cart.class);
                    List<Cart.Commodity> commodityData;
                    CartNewFragment.this.carts.addAll(carts);

                    for (Cart cartItem : carts) {
                        commodityData = cartItem.getItems();
                        for (Cart.Commodity commodity : commodityData) {
                            // Only the new page is checked: in buy mode its unavailable goods get
                            // an explicit false entry.
                            if (!commodity.getAvailable()
                                    && "管理".equals(editButton.getText())) {//商品已经失效默认不选中
                                selectCommodity(commodity, false);
                            }
                        }
                    }


                    // A page shorter than 20 is taken as the last one, so load-more is turned off.
                    if (carts.size() < 20) {
                        refreshableRecyclerView.setCanLoadMore(false);
                    }
                    if (CartNewFragment.this.carts.isEmpty()) {
                        loadingEmpty();
                    } else {
                        actionView.setVisibility(View.VISIBLE);
                        editButton.setVisibility(View.VISIBLE);
                        refreshSelection();
                    }
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }

            @Override
            public void onFail(Throwable throwable) {
                finishLoading();
                // The increment from the start of this call is undone so the same page is asked
                // for again.
                pageNo--;
            }
        });
    }

    /**
     * The swipe spinner is only shown for the first page; later pages rely on the list's own
     * load-more indicator.
     */
    @Override
    public void startLoading() {
        if (pageNo == 1) {
            refreshableRecyclerView.getSwipeRefreshLayout().setRefreshing(true);
        }
    }

    /**
     * Stops any refresh or load-more indicator and lets refresh run again.
     */
    @Override
    public void finishLoading() {
        refreshableRecyclerView.complete();
        isRefreshing = false;
    }

    /**
     * The local quantity changes and the totals are redrawn before the save request, so the screen
     * does not wait for the server.
     */
    private void changeCount(Cart cart, int index, int count) {
        cart.getItems().get(index).setNumber(count);
        refreshSelection();
        saveChanges(cart);
    }

    private void onSelect(Cart.Commodity commodity) {
        selectCommodity(commodity);
        refreshSelection();
    }

    /**
     * Passes a long-press removal to removeGoods with the nested adapter, the commodity's row and
     * the shop's row.
     */
    private void onLongClickRemove(CartNewFragment.GoodsAdapter adapterIn, String id, int i, List<Cart.Commodity> commodityList, int index) {
        removeGoods(adapterIn, id, i, commodityList, index);
    }

    /**
     * Deletes the ids on the server, then removes them locally. A null adapterIn means a
     * multi-select delete handled by loopDeleteSelectGoods; otherwise one commodity from a long
     * press is removed from its nested list.
     */
    private void removeGoods(CartNewFragment.GoodsAdapter adapterIn, String id, int i, List<Cart.Commodity> commodityListIn, int indext) {
        request(RequestBuilder.post().url("https://api.shop.example/collection/deleteShopCart")
                .addParameter("ids", id), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    // The local lists change only after the server reports success, so a failed
                    // request leaves the screen as it was.
                    if (adapterIn == null) {
                        loopDeleteSelectGoods();
                    } else {
                        longClickDeleteSelectGoods(adapterIn, commodityListIn, i, indext);
                    }

                    if (!inFragment) {
                        //重新获取购物车数量
                        MainActivity.cartCountChanged(context);
                    }
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }

            @Override
            public void onFail(Throwable throwable) {
                hideLoading();
            }
        });

    }

    /**
     * Removes every commodity whose id is in deleteCartIds, and drops any shop that ends up with
     * no goods.
     */
    private void loopDeleteSelectGoods() {
        // Shops and goods are walked from the end so that removing an entry does not shift the
        // ones still to be visited.
        for (int i = carts.size() - 1; i >= 0; i--) {
            List<Cart.Commodity> commoditys = carts.get(i).getItems();
            for (int j = commoditys.size() - 1; j >= 0; j--) {
                String itemsId = commoditys.get(j).getId();
                for (int k = deleteCartIds.size() - 1; k >= 0; k--) {
                    //逐一删除已选中的商品
                    if (deleteCartIds.get(k).equals(itemsId)) {
                        deleteCartIds.remove(k);
                        // j stays valid after this removal because only entries at j and above
                        // move.
                        commoditys.remove(j);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
                //当一个商家下的商品都变空时删除此商家这个大标题
                if (commoditys.isEmpty()) {
                    // Once a shop is removed, the loop over its goods stops, since that shop's
                    // list must not be read through carts any more.
                    carts.remove(i);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
        if (carts.isEmpty()) {
            loadingEmpty();
        }
    }

    //长按时删除商品
    private void longClickDeleteSelectGoods(CartNewFragment.GoodsAdapter adapterIn, List<Cart.Commodity> commoditys, int i, int index) {
        // i and index are the positions recorded when the row was bound, so the item range
        // notifies must follow the same order as the removals.
        commoditys.remove(i);
        adapterIn.notifyItemRemoved(i);
        adapterIn.notifyItemRangeChanged(i, commoditys.size());
        if (commoditys.isEmpty()) {
            carts.remove(index);
            this.adapter.notifyItemRemoved(index);
            this.adapter.notifyItemRangeChanged(index, carts.size());
        }
        if (carts.isEmpty()) {
            loadingEmpty();
        }
    }

    /**
     * Saves quantities on the server; the local numbers have already been changed, so a failure
     * only shows a toast and the screen keeps the new values.
     */
    private void updateCart(String idAndNumbers) {
        request(RequestBuilder.post().url("https://api.shop.example/collection/updateShopCartProductNumber")
                .addParameter("idAndNumbers", idAndNumbers), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
            }

            @Override
            public void onFail(Throwable throwable) {
                hideLoading();
                ToastUtil.show("网络错误，修改未保存");
            }
        });
    }


    /**
     * Adapter for the goods of one shop; it binds the rows, sets the tags that onClick reads, and
     * handles long-press delete.
     */
    private class GoodsAdapter extends EasyAdapter {

        /**
         * cart and commodityList point to the same Cart and item list as the outer carts entry, so
         * removals here show up in both.
         */
        private Cart cart;
        private List<Cart.Commodity> commodityList;
        private int shopIndex;

        GoodsAdapter(Context context, int index, Cart cart) {
            super(context);
            // Overwrites the fragment's shared context field with the context passed in by the
            // outer adapter.
            CartNewFragment.this.context = context;
            this.cart = cart;
            commodityList = cart.getItems();
            shopIndex = index;
        }

        @Override
        public int getItemCount() {
            return commodityList.size();
        }

        /**
         * Binds one commodity row: check mark, image, unavailable overlay, name with labels, spec,
         * SKU price, quantity, and the tagged click targets.
         */
        @Override
        public void onBindViewHolder(EasyViewHolder holder, int i) {
            Cart.Commodity commodity = commodityList.get(i);
            ImageView ivGoodsSelect = holder.getImageView(R.id.goods_select);
            ImageView ivGoodsImage = holder.getImageView(R.id.goods_image);
            ImageView ivGoodsDisabled = holder.getImageView(R.id.goods_disabled);
            TextView tvGoodsName = holder.getTextView(R.id.goods_name);
            TextView tvGoodsAttr = holder.getTextView(R.id.goods_attr);
            TextView tvGoodsPrice = holder.getTextView(R.id.goods_price);
            ImageView ivGoodsCountDelete = holder.getImageView(R.id.goods_count_edit_delete);
            ImageView ivGoodsCountAdd = holder.getImageView(R.id.goods_count_edit_add);
            TextView tvGoodsCountCount = holder.getTextView(R.id.goods_count_edit_count);

            ivGoodsSelect.setImageResource(isCommoditySelected(commodity) ? R.mipmap.geren_shangpleimu_xuanzhong_30
                    : R.mipmap.geren_shangpleimu_weixuanzhong_30);

            // The first SKU's image is preferred; the code reads getSkus().get(0) with no size
            // check.
            String imgUrl = commodity.getSkus().get(0).getImage();

            // An empty image or the literal string "null" falls back to the first picture in the
            // commodity's image list, fetched as a 180 by 180 thumbnail.
            if (!TextUtils.isEmpty(imgUrl)
                    && !"null".equals(imgUrl)) {
                imgUrl = Thumbnail.getHWThumb(imgUrl, 180, 180);
                ImageLoadUtils.loadImage(ivGoodsImage.getContext(), imgUrl, ivGoodsImage);
            } else {
                ImageArrayList images = commodity.getImageArrayList();
                if (images != null) {
                    imgUrl = Thumbnail.getHWThumb(images.getImage(0), 180, 180);
                    ImageLoadUtils.loadImage(ivGoodsImage.getContext(), imgUrl, ivGoodsImage);
                }
            }

            // The overlay marks goods that are not available; their quantity buttons still
            // dispatch changes in onClick.
            ivGoodsDisabled.setVisibility(commodity.getAvailable() ? View.GONE : View.VISIBLE);
            GoodsDetailFragment.setNameLivingLabel(tvGoodsName, 13, commodity.getLiveorder(), commodity.getWholesale(), commodity.getName());

            tvGoodsAttr.setText(commodity.getNorm());

            StepPrice stepPrice = commodity.getStepPrice();
            if (stepPrice != null) {
                tvGoodsPrice.setText(Utils.getRMBMoneyString(stepPrice.getStepPrice(commodity.getSkuId())));
            }

            tvGoodsCountCount.setText(commodity.getNumber() + "");

            // The quantity buttons carry the shop and the row index rather than the commodity,
            // because changeCount saves the whole shop.
            ivGoodsSelect.setTag("goodSelect");
            ivGoodsSelect.setTag(R.id.car_good_select, commodity);
            ivGoodsSelect.setOnClickListener(CartNewFragment.this);
            ivGoodsCountAdd.setTag("changeCountAdd");
            ivGoodsCountAdd.setTag(R.id.car_good_add, cart);
            ivGoodsCountAdd.setTag(R.id.car_good_add_index, i);
            ivGoodsCountAdd.setOnClickListener(CartNewFragment.this);
            ivGoodsCountDelete.setTag("changeCountDel");
            ivGoodsCountDelete.setTag(R.id.car_good_del, cart);
            ivGoodsCountDelete.setTag(R.id.car_good_del_index, i);
            ivGoodsCountDelete.setOnClickListener(CartNewFragment.this);
            holder.itemView.setTag("carGoodOnClick");
            holder.itemView.setTag(R.id.car_good_onclick, commodity);
            holder.itemView.setOnClickListener(CartNewFragment.this);

            // A long press asks for confirmation and returns true, so the plain click on the same
            // row does not also fire.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View v) {
                    //长按事件触发后的操作
                    TwoButtonDialog mDialog = TwoButtonDialog.newInstance("确定删除该商品？", "取消", "确定");
                    // Removal runs from clickNegativeButton with the row's commodity id, its
                    // position i and shopIndex; clickPositiveButton does nothing.
                    mDialog.setOperator(new TwoButtonDialog.Operator() {
                        @Override
                        public void clickNegativeButton() {
                            onLongClickRemove(GoodsAdapter.this, commodity.getId(), i, commodityList, shopIndex);
                        }

                        @Override
                        public void clickPositiveButton() {

                        }
                    });
                    // The dialog is shown through the fragment's own fragment manager with no tag.
                    mDialog.show(getFragmentManager(), null);
                    return true;
                }
            });

        }

        @Override
        public int getItemLayout(int viewType) {
            return R.layout.item_cart_goods;
        }
    }

}
