/*
 * Shows the signed-in user's shopping cart as a list of circles, each with its own nested list of
 * goods, and lets the user select items, edit quantities, remove goods and check out. Cart pages
 * are fetched from the server into carts, and each circle row binds a fresh GoodsAdapter whose
 * callbacks write back into this fragment's shared state. Selection and edit state live in two
 * maps keyed by commodity id and circle id, so they survive a reload that rebuilds carts. Every
 * selection or quantity change goes through refreshSelection, which redraws rows and recomputes
 * the footer total. Finishing an edit posts the quantities to the server and then reloads the
 * cart.
 */
package net.bravivan.yilive.main;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.library.view.InnerListView;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.base.PageLoadView;
import net.bravivan.yilive.goods.GoodsDetailFragment;
import net.bravivan.yilive.shopCart.CarBuyFragment;
import net.bravivan.yilive.shopCart.model.Cart;
import net.bravivan.yilive.utils.ToastUtil;

import win.smartown.library.easyAdapter.ColorDivider;
import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

public class CartFragment extends BaseNotifyFragment implements PageLoadView, View.OnClickListener {

    /**
     * Set from the "inFragment" argument; when true, the cart title is hidden and the edit toggle
     * is placed in the container activity's action layout instead of editButton.
     */
    private boolean inFragment = false;
    private RecyclerView.Adapter adapter;
    private RefreshableRecyclerView recyclerView;
    private List<Cart> carts;
    /**
     * Selection flags keyed by commodity id. A missing key counts as not selected, and entries are
     * not cleared by refresh, so selections carry over when the same ids come back from the
     * server.
     */
    private HashMap<String, Boolean> goodsSelection;
    /**
     * Edit-mode flags keyed by circle id; a missing key counts as not editing. Like
     * goodsSelection, it outlives a refresh.
     */
    private HashMap<String, Boolean> isEdit;
    private TextView editButton;
    private ImageView allSelectImageView;
    private TextView totalTextView;
    private View emptyView;
    private View actionView;

    /**
     * 1-based page counter: refresh resets it to 0 and getNextPage increments it before each
     * request.
     */
    private int pageNo;
    /**
     * Guards refresh against re-entry while a first-page load is running; finishLoading clears it
     * on both success and failure.
     */
    private boolean isRefreshing = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("inFragment")) {
            inFragment = getArguments().getBoolean("inFragment");
        }
        // init must run before findViews, because findViews attaches the adapter that init creates
        // to the recycler view.
        init();
        setContentView(R.layout.fragment_main_cart);
        findViews();
    }

    @Override
    protected void findViews() {
        if (inFragment) {
            findView(R.id.cart_title).setVisibility(View.GONE);
        }
        editButton = (TextView) findView(R.id.cart_edit);
        recyclerView = (RefreshableRecyclerView) findView(R.id.cart_list);
        allSelectImageView = (ImageView) findView(R.id.cart_all_state);
        totalTextView = (TextView) findView(R.id.cart_total);
        emptyView = findView(R.id.cart_empty);
        actionView = findView(R.id.cart_action);

        // Adds an 8dp gap between circle rows.
        recyclerView.getRecyclerView().addItemDecoration(new ColorDivider(0, ScreenUtil.dip2px(getActivity(), 8)));
        recyclerView.getRecyclerView().setAdapter(adapter);
        recyclerView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        recyclerView.setCanLoadMore(false);
        recyclerView.setOnLoadMoreListener(new RefreshableRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getNextPage();
            }
        });

        editButton.setOnClickListener(this);
        findView(R.id.cart_all).setOnClickListener(this);
        findView(R.id.cart_buy).setOnClickListener(this);
    }

    @Override
    public void loadingEmpty() {
        emptyView.setVisibility(View.VISIBLE);
        actionView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cart_edit:
                // The button's text doubles as its state: it matches the label setAllEditState
                // writes when no circle is editing, so a match means "enter edit mode for all",
                // anything else means "finish and save all".
                if (editButton.getText().toString().equals("编辑")) {
                    editAll();
                } else {
                    finishEditAll();
                }
                break;
            case R.id.cart_all:
                // Toggles the whole cart, then redraws rows and the footer so the all-select icon
                // and total follow.
                selectAll();
                refreshSelection();
                break;
            case R.id.cart_buy:
                buy();
                break;
        }
    }

    /**
     * Creates the data containers and the circle adapter. Each circle row builds its own
     * GoodsAdapter on every bind, capturing that circle and its item list, so goods callbacks
     * change the same Commodity objects held in carts.
     */
    private void init() {
        carts = new ArrayList<>();
        goodsSelection = new HashMap<>();
        isEdit = new HashMap<>();
        adapter = new EasyAdapter(getActivity()) {
            @Override
            public int getItemLayout(int viewType) {
                return R.layout.item_cart_supplier;
            }

            @Override
            public void onBindViewHolder(final EasyViewHolder holder, int position) {
                final Cart cart = carts.get(position);
                final List<Cart.Commodity> commodities = cart.getItems();

                // The circle icon is derived, not stored: it is checked only when every item in
                // the circle is selected (see isCircleSelected).
                holder.getImageView(R.id.supplier_select).setImageResource(isCircleSelected(cart) ? R.mipmap.img_shoppingcart_click : R.mipmap.img_shoppingcart_unclick);
                ImageLoadUtils.loadCircleImage(getContext(), Utils.getSmallImageUrl(cart.getCircleHead()), holder.getImageView(R.id.supplier_head));
                holder.getTextView(R.id.supplier_name).setText(cart.getCircleName());

                // Shows the sum for the selected items of this circle only, priced at each item's
                // quantity-dependent unit price.
                holder.getTextView(R.id.supplier_total).setText(Utils.getRMBMoneyString(getCircleTotal(cart)));
                if (isEdit(cart)) {
                    holder.getTextView(R.id.supplier_action).setText("完成");
                    holder.getTextView(R.id.supplier_action).setTextColor(Color.parseColor("#ff7200"));
                } else {
                    holder.getTextView(R.id.supplier_action).setText("编辑");
                    holder.getTextView(R.id.supplier_action).setTextColor(Color.parseColor("#555555"));
                }

                InnerListView goodsListView = (InnerListView) holder.getView(R.id.supplier_goods);
                BaseAdapter goodsAdapter = new GoodsAdapter() {
                    @Override
                    public Context get_context() {
                        return getContext();
                    }

                    @Override
                    public boolean isSelected(Cart.Commodity commodity) {
                        return isCommoditySelected(commodity);
                    }

                    @Override
                    public void onSelect(Cart.Commodity commodity) {
                        selectCommodity(commodity);
                        refreshSelection();
                    }

                    @Override
                    public void onRemove(String id) {
                        removeGoods(id);
                    }

                    // Changes only the local Commodity; the new count reaches the server when the
                    // circle's edit is finished and saveChanges runs.
                    @Override
                    public void changeCount(int position, int count) {
                        commodities.get(position).setNumber(count);
                        refreshSelection();
                    }

                    @Override
                    public boolean isEdit() {
                        return CartFragment.this.isEdit(cart);
                    }

                    @Override
                    public int getCount() {
                        return commodities.size();
                    }

                    @Override
                    public Object getItem(int position) {
                        return commodities.get(position);
                    }
                };
                goodsListView.setAdapter(goodsAdapter);

                View.OnClickListener onClickListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.supplier_select:
                                selectCircle(cart);
                                refreshSelection();
                                break;
                            case R.id.supplier_action:
                                // The circle action button toggles this circle's edit mode;
                                // leaving edit mode also posts this circle's quantities, and a
                                // successful post reloads the cart.
                                if (!isEdit(cart)) {
                                    edit(cart);
                                } else {
                                    finishEdit(cart);
                                    saveChanges(cart);
                                }
                                adapter.notifyDataSetChanged();
                                break;
                        }
                    }
                };
                holder.getView(R.id.supplier_select).setOnClickListener(onClickListener);
                holder.getView(R.id.supplier_action).setOnClickListener(onClickListener);
            }

            @Override
            public int getItemCount() {
                return carts.size();
            }
        };
    }

    /**
     * Posts the quantities of every circle in one request, joining each circle's id_number list
     * with commas.
     */
    private void saveAllChanges() {
        String idAndNumbers = "";
        for (Cart cart : carts) {
            if (!TextUtils.isEmpty(idAndNumbers)) {
                idAndNumbers += ",";
            }
            idAndNumbers += getIdAndNumbers(cart);
        }
        updateCart(idAndNumbers);
    }

    private void saveChanges(Cart cart) {
        updateCart(getIdAndNumbers(cart));
    }

    /**
     * Builds a comma-separated "id_number" list for one circle. For items with id a and number 2
     * and id b and number 5 the result is "a_2,b_5"; a circle with no items gives an empty string.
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
     * Unavailable goods are always stored as unselected whatever isSelect asks for, which keeps
     * them out of totals and checkout.
     */
    private void selectCommodity(Cart.Commodity commodity, boolean isSelect) {
        if (!commodity.getAvailable()) {
            goodsSelection.put(commodity.getId(), false);
        } else {
            goodsSelection.put(commodity.getId(), isSelect);
        }
    }

    private void selectCommodity(Cart.Commodity commodity) {
        selectCommodity(commodity, !isCommoditySelected(commodity));
    }

    /**
     * Sets every item of the circle to the same state; unavailable items still end up unselected
     * through selectCommodity.
     */
    private void selectCircle(Cart cart, boolean isSelect) {
        for (Cart.Commodity commodity : cart.getItems()) {
            selectCommodity(commodity, isSelect);
        }
    }

    /**
     * Flips the circle as a whole: if every item is selected, all are cleared, otherwise all are
     * selected.
     */
    private void selectCircle(Cart cart) {
        boolean isSupplierSelected = isCircleSelected(cart);
        selectCircle(cart, !isSupplierSelected);
    }

    private void selectAll(boolean isSelect) {
        for (Cart cart : carts) {
            selectCircle(cart, isSelect);
        }
    }

    /**
     * Toggles the whole cart: if every available item is already selected, everything is cleared;
     * otherwise every available item is selected.
     */
    private void selectAll() {
        // An item that is not available can never be selected, so it is skipped when deciding
        // whether everything is already selected.
        boolean allSelected = true;
        for (Cart cart : carts) {
            for (Cart.Commodity commodity : cart.getItems()) {
                if (commodity.getAvailable() && !isCommoditySelected(commodity)) {
                    allSelected = false;
                }
            }
        }
        selectAll(!allSelected);
    }

    private void refreshSelection() {
        adapter.notifyDataSetChanged();
        calculateTotal();
    }

    private boolean isCommoditySelected(Cart.Commodity commodity) {
        // Treats an absent key as false, so goods never touched are unselected.
        return goodsSelection.containsKey(commodity.getId()) && goodsSelection.get(commodity.getId());
    }

    /**
     * Returns true only when every item is selected; an unselected unavailable item therefore
     * keeps its circle unchecked, and a circle with no items counts as selected.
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
     * Saves the quantities of every circle before leaving edit mode, then redraws the rows and the
     * toggle label.
     */
    private void finishEditAll() {
        saveAllChanges();
        for (Cart cart : carts) {
            isEdit.put(cart.getCircleId(), false);
        }
        adapter.notifyDataSetChanged();
        setAllEditState();
    }

    private void editAll() {
        for (Cart cart : carts) {
            isEdit.put(cart.getCircleId(), true);
        }
        adapter.notifyDataSetChanged();
        setAllEditState();
    }

    /**
     * 只要有店铺处于编辑状态，总按钮就显示"完成"，否则显示"编辑"
     */
    private void setAllEditState() {
        // The local flag hides the isEdit field; it records whether at least one circle is in edit
        // mode.
        boolean isEdit = false;
        for (Cart cart : carts) {
            if (isEdit(cart)) {
                isEdit = true;
                break;
            }
        }
        if (isEdit) {
            if (inFragment) {
                // In container mode the action layout is cleared first so only one toggle button
                // is present after each call.
                ContainerActivity containerActivity = getContainerActivity();
                if (containerActivity != null) {
                    containerActivity.getActionLayout().removeAllViews();
                    containerActivity.addTextButton("完成", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finishEditAll();
                        }
                    });
                }
            } else {
                editButton.setText("完成");
            }
        } else {
            if (inFragment) {
                ContainerActivity containerActivity = getContainerActivity();
                if (containerActivity != null) {
                    containerActivity.getActionLayout().removeAllViews();
                    containerActivity.addTextButton("编辑", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            editAll();
                        }
                    });
                }
            } else {
                editButton.setText("编辑");
            }
        }
    }

    /**
     * Missing keys mean not editing, so circles from a fresh load start in normal mode unless
     * their id was editing before.
     */
    private boolean isEdit(Cart cart) {
        String circleId = cart.getCircleId();
        return isEdit.containsKey(circleId) && isEdit.get(circleId);
    }

    private void edit(Cart cart) {
        isEdit.put(cart.getCircleId(), true);
        adapter.notifyDataSetChanged();
        setAllEditState();
    }

    private void finishEdit(Cart cart) {
        isEdit.put(cart.getCircleId(), false);
        adapter.notifyDataSetChanged();
        setAllEditState();
    }

    /**
     * Walks every item: selected ones add unit price times quantity to the total, and any
     * unselected item, available or not, clears allSelected. With two selected items, 2 at 10 and
     * 1 at 5, the total is 25. An empty selection also forces allSelected off so an empty cart
     * never shows as all selected. Returns {allSelected, total} after updating the footer icon and
     * text.
     */
    private Object[] calculateTotal() {
        double total = 0;
        int selectedCount = 0;
        boolean allSelected = true;
        for (Cart cart : carts) {
            for (Cart.Commodity commodity : cart.getItems()) {
                if (isCommoditySelected(commodity)) {
                    // getStepPrice takes the quantity, so the unit price can change with the
                    // number ordered.
                    total += commodity.getStepPrice().getStepPrice(commodity.getNumber()) * commodity.getNumber();
                    selectedCount++;
                } else {
                    allSelected = false;
                }
            }
        }
        if (selectedCount == 0) {
            allSelected = false;
        }
        allSelectImageView.setImageResource(allSelected ? R.mipmap.img_shoppingcart_click : R.mipmap.img_shoppingcart_unclick);
        totalTextView.setText(Html.fromHtml("<font color='#555555'>总计:</font><font color='#ff7200'>" + Utils.getRMBMoneyString(total) + "</font>"));
        return new Object[]{allSelected, total};
    }

    /**
     * Builds the order from selected goods only and opens the order-confirmation screen. The whole
     * checkout stops at the first selected item that is below its minimum order count or has a
     * price of zero or less, with a toast.
     */
    private void buy() {
        double total = 0;
        List<Cart> orderCarts = new ArrayList<>();
        for (Cart cart : carts) {
            // Each order cart is a new Cart holding only the selected items. Circles with no
            // selected items are dropped below.
            Cart orderCart = new Cart(cart.getCircleHead(), cart.getCircleId(), cart.getCircleName(), cart.getFreight(), new ArrayList<Cart.Commodity>());
            for (Cart.Commodity commodity : cart.getItems()) {
                if (isCommoditySelected(commodity)) {
                    int minBuyCount = commodity.getStepPrice().getMinBuyCount();
                    if (commodity.getNumber() < minBuyCount) {
                        ToastUtil.show("不满足起订数量");
                        return;
                    }
                    double price = commodity.getStepPrice().getStepPrice(commodity.getNumber());
                    if (price > 0) {
                        // The running total uses the same quantity-based unit price as the footer,
                        // for example 3 items at 10 add 30.
                        total += commodity.getNumber() * price;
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
        // An empty order and a non-positive total are both refused before navigating.
        if (orderCarts.isEmpty()) {
            ToastUtil.show("您还没有选中商品哦");
        } else if (total <= 0) {
            ToastUtil.show("商品价格有误，暂时无法下单");
        } else {
            Bundle bundle = new Bundle();//传值
            // The order carts are serialized to JSON and handed to CarBuyFragment under
            // "sonOrder", with "mode" set to "2".
            bundle.putString("sonOrder", GsonUtil.newGson().toJson(orderCarts));//订单数据
            bundle.putString("mode", "2");
            JumpUtil.jump(getContext(), CarBuyFragment.class.getName(), "确认订单", bundle);
        }
    }

    /**
     * Same per-item rule as calculateTotal, limited to one circle and without touching the footer.
     */
    private double getCircleTotal(Cart cart) {
        double total = 0;
        for (Cart.Commodity commodity : cart.getItems()) {
            if (isCommoditySelected(commodity)) {
                total += commodity.getStepPrice().getStepPrice(commodity.getNumber()) * commodity.getNumber();
            }
        }
        return total;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the cart every time the screen comes back, but only for a logged-in user.
        if (AppUser.isLogin()) {
            refresh();
        }
    }

    /**
     * Starts a reload from page 1: the list is emptied and redrawn at once and the empty view
     * hidden, then the first page is requested. Calls made while a reload is in flight are ignored
     * until finishLoading resets isRefreshing.
     */
    @Override
    public void refresh() {
        if (!isRefreshing) {
            isRefreshing = true;
            pageNo = 0;
            carts.clear();
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
            resetLoading();
            getNextPage();
        }
    }

    @Override
    public void getNextPage() {
        // The page number is advanced before the request, so the first call after refresh asks for
        // page 1 with a page size of 10.
        pageNo++;
        request(RequestBuilder.get().url("https://api.shop.example/collection/findShopCart").addParameter("pageNo", "" + pageNo).addParameter("pageSize", "10"), new RequestListener() {
            @Override
            public void onStart() {
                startLoading();
            }

            @Override
            public void onFail(Throwable e) {
                finishLoading();
            }

            @Override
            public void onSuccess(Response result) {
                finishLoading();
                if (result.isSuccess()) {
                    List<Cart> cartList = result.convertDataToList(Cart.class);
                    // New circles are appended, so a reload depends on refresh having cleared
                    // carts first.
                    carts.addAll(cartList);
                    for (Cart cart : cartList) {
                        for (Cart.Commodity commodity : cart.getItems()) {
                            // Goods the server marks unavailable are stored as unselected,
                            // overriding any selection kept from an earlier load.
                            if (!commodity.getAvailable()) {
                                selectCommodity(commodity, false);
                            }
                        }
                    }
                    // A page shorter than the page size of 10 means no further pages, so load-more
                    // is turned off.
                    if( cartList.size() < 10) {
                        recyclerView.setCanLoadMore(false);
                    }
                    // An empty cart shows the empty view and hides the footer; otherwise the
                    // footer is shown, the edit toggle label is recomputed and the total
                    // recalculated.
                    if (carts.isEmpty()) {
                        loadingEmpty();
                    } else {
                        actionView.setVisibility(View.VISIBLE);
                        setAllEditState();
                        refreshSelection();
                    }
                } else {
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }

    @Override
    public void startLoading() {
        // The swipe spinner is shown only for the first page, since later pages are appended below
        // what is already shown.
        if (pageNo == 1) {
            recyclerView.getSwipeRefreshLayout().setRefreshing(true);
        }
    }

    @Override
    public void finishLoading() {
        recyclerView.complete();
        isRefreshing = false;
    }

    /**
     * Deletes one cart entry by id on the server. On success the cart is reloaded, and outside
     * container mode MainActivity is told the cart count changed.
     */
    private void removeGoods(String id) {
        request(RequestBuilder.post().url("https://api.shop.example/collection/deleteShopCart").addParameter("ids", id), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response result) {
                hideLoading();
                if (result.isSuccess()) {
                    ToastUtil.show(result.getMessage());
                    refresh();
                    if (!inFragment) {
                        MainActivity.cartCountChanged(getActivity());
                    }
                } else {
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }

    /**
     * Posts an id_number list built by getIdAndNumbers or saveAllChanges. On success the cart is
     * reloaded so the list reflects the server's stored quantities; on failure local edits stay on
     * screen with a toast.
     */
    private void updateCart(String spuIdAndNumbers) {
        request(RequestBuilder.post().url("https://api.shop.example/collection/updateShopCartProductNumber").addParameter("idAndNumbers", spuIdAndNumbers), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
                ToastUtil.show("网络错误，修改未保存");
            }

            @Override
            public void onSuccess(Response result) {
                hideLoading();
                if (result.isSuccess()) {
                    refresh();
                } else {
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }

    /**
     * Renders the goods of one circle. The circle adapter supplies the data, the selection and
     * edit state, and the callbacks by overriding the abstract methods, so this class holds no
     * state of its own.
     */
    private static abstract class GoodsAdapter extends BaseAdapter {

        public abstract Context get_context();

        public abstract boolean isSelected(Cart.Commodity commodity);

        public abstract boolean isEdit();

        public abstract void onSelect(Cart.Commodity commodity);

        public abstract void onRemove(String id);

        public abstract void changeCount(int position, int count);

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                // Rows are inflated once and reused, with the ViewHolder kept in the view tag.
                convertView = LayoutInflater.from(get_context()).inflate(R.layout.item_cart_goods, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final Cart.Commodity commodity = (Cart.Commodity) getItem(position);

            // One listener serves every clickable part of the row, told apart by view id; a click
            // anywhere else falls through to the default branch.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.goods_select:
                            onSelect(commodity);
                            break;
                        case R.id.goods_count_edit_delete:
                            // Decrement stops at the minimum order count, so 5 with a minimum of 5
                            // stays at 5, while 6 becomes 5.
                            if (commodity.getNumber() > commodity.getStepPrice().getMinBuyCount()) {
                                changeCount(position, commodity.getNumber() - 1);
                            }
                            break;
                        case R.id.goods_count_edit_add:
                            // Increment stops at stock: 9 with a stock of 10 becomes 10, and at 10
                            // a toast is shown instead.
                            if (commodity.getNumber() < commodity.getStock()) {
                                changeCount(position, commodity.getNumber() + 1);
                            } else {
                                ToastUtil.show("库存不足");
                            }
                            break;
                        case R.id.goods_remove:
                            onRemove(commodity.getId());
                            break;
                        default:
                            // Only available goods open the detail page.
                            if (commodity.getAvailable()) {
                                GoodsDetailFragment.showGoodsDetail(get_context(), commodity.getMeetingId(), commodity.getSpid());
                            }
                            break;
                    }
                }
            };

            viewHolder.showData(commodity, isSelected(commodity));
            // Both branches set the scroll offset and visibilities, because a recycled row may
            // still hold the other mode's state. Edit mode scrolls the row 64dp horizontally and
            // swaps the fixed count for the count editor and its notice.
            if (isEdit()) {
                convertView.scrollTo(ScreenUtil.dip2px(get_context(), 64), 0);
                viewHolder.countTextView.setVisibility(View.GONE);
                viewHolder.countEditView.setVisibility(View.VISIBLE);
                viewHolder.countNoticeTextView.setVisibility(View.VISIBLE);
            } else {
                convertView.scrollTo(0, 0);
                viewHolder.countTextView.setVisibility(View.VISIBLE);
                viewHolder.countEditView.setVisibility(View.GONE);
                viewHolder.countNoticeTextView.setVisibility(View.GONE);
            }
            GoodsDetailFragment.setNameLivingLabel(viewHolder.nameTextView, 13, commodity.getLiveorder(), commodity.getWholesale(), commodity.getName());
            // The disabled overlay is shown for unavailable goods.
            viewHolder.disabledStateView.setVisibility(commodity.getAvailable() ? View.GONE : View.VISIBLE);
            viewHolder.selectImageView.setOnClickListener(onClickListener);
            viewHolder.removeButton.setOnClickListener(onClickListener);
            viewHolder.countDeleteView.setOnClickListener(onClickListener);
            viewHolder.countAddView.setOnClickListener(onClickListener);
            convertView.setOnClickListener(onClickListener);
            return convertView;
        }

        /**
         * Caches the child views of one goods row so that getView avoids repeated lookups.
         */
        private static class ViewHolder {

            private ImageView selectImageView;
            private ImageView imageView;
            private View disabledStateView;
            private TextView nameTextView;
            private TextView attrTextView;
            private TextView priceTextView;
            private TextView countTextView;
            private View countEditView;
            private View countDeleteView;
            private View countAddView;
            private TextView countEditTextView;
            private TextView countNoticeTextView;
            private TextView removeButton;

            public ViewHolder(View view) {
                selectImageView = (ImageView) view.findViewById(R.id.goods_select);
                imageView = (ImageView) view.findViewById(R.id.goods_image);
                disabledStateView = view.findViewById(R.id.goods_disabled);
                nameTextView = (TextView) view.findViewById(R.id.goods_name);
                attrTextView = (TextView) view.findViewById(R.id.goods_attr);
                priceTextView = (TextView) view.findViewById(R.id.goods_price);
                countTextView = (TextView) view.findViewById(R.id.goods_count);
                countEditView = view.findViewById(R.id.goods_count_edit);
                countDeleteView = view.findViewById(R.id.goods_count_edit_delete);
                countAddView = view.findViewById(R.id.goods_count_edit_add);
                countEditTextView = (TextView) view.findViewById(R.id.goods_count_edit_count);
                countNoticeTextView = (TextView) view.findViewById(R.id.goods_count_notice);
                removeButton = (TextView) view.findViewById(R.id.goods_remove);
            }

            /**
             * Fills in the parts of the row that depend only on the commodity and its selection:
             * the checkbox icon, the first image, the spec text, the unit price at the current
             * quantity and both count displays.
             */
            public void showData(Cart.Commodity commodity, boolean isSelected) {
                selectImageView.setImageResource(isSelected ? R.mipmap.img_shoppingcart_click : R.mipmap.img_shoppingcart_unclick);
                ImageLoadUtils.loadImage(imageView.getContext(), Utils.getMiddleImageUrl(commodity.getImageArrayList().getImage(0)), imageView);
                attrTextView.setText(commodity.getNorm());
                priceTextView.setText(Utils.getRMBMoneyString(commodity.getStepPrice().getStepPrice(commodity.getNumber())));
                countTextView.setText("×" + commodity.getNumber());
                countEditTextView.setText("" + commodity.getNumber());
                // The notice is filled only when the quantity is below the minimum order count,
                // and cleared otherwise so a reused row does not keep an old warning; it is
                // visible only in edit mode.
                if (commodity.getNumber() < commodity.getStepPrice().getMinBuyCount()) {
                    countNoticeTextView.setText("不满足起订数量");
                } else {
                    countNoticeTextView.setText("");
                }
            }
        }
    }
}
