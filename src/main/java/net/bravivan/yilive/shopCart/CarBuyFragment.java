/*
 * Checkout screen that turns cart groups passed in as JSON into an order and then hands off to
 * payment. Startup is a chain of requests: getInvoiceData loads the latest invoice details, then
 * views, arguments and addresses are set up. A default address triggers a freight request, which
 * fills each Cart's freight and rebuilds the store rows. A coupon lookup then sets the displayed
 * total. Company and commerce choices arrive through dialogs that share one listener. Submitting
 * posts the order, then a Handler polls the returned message id until the server reports ok or
 * error, and the screen moves on to payment or a success page.
 */
package net.bravivan.yilive.shopCart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.bravivan.library.adapter.listviewCommonAdapter.CommonAdapter;
import net.bravivan.library.adapter.listviewCommonAdapter.ViewHolder;
import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.SharedPreferenceUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.library.view.InnerListView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.BravivanApp;
import net.bravivan.yilive.address.AddressMangeFragment;
import net.bravivan.yilive.address.model.UserAddressModel;
import net.bravivan.yilive.card.entity.CardCoupon;
import net.bravivan.yilive.dialog.CompanyInfoDialog;
import net.bravivan.yilive.dialog.CompanyNameSearchDialog;
import net.bravivan.yilive.dialog.InvoiceInfoDialog;
import net.bravivan.yilive.dialog.OrderWaitDialog;
import net.bravivan.yilive.goods.entity.ImageArrayList;
import net.bravivan.yilive.goods.entity.Sku;
import net.bravivan.yilive.goods.entity.StepPrice;
import net.bravivan.yilive.main.MainActivity;
import net.bravivan.yilive.money.entity.PayInfo;
import net.bravivan.yilive.order.OrderMangeFragment;
import net.bravivan.yilive.pay.PayFragment;
import net.bravivan.yilive.shopCart.model.Cart;
import net.bravivan.yilive.shopCart.model.CompanyInfo;
import net.bravivan.yilive.shopCart.model.CompanyName;
import net.bravivan.yilive.shopCart.model.FreightModel;
import net.bravivan.yilive.shopCart.model.InvoiceInfo;
import net.bravivan.yilive.shopCart.model.OrderResult;
import net.bravivan.yilive.shopCart.model.OrderState;
import net.bravivan.yilive.shopCart.model.SonOrder;
import net.bravivan.yilive.utils.ToastUtil;

import org.apache.commons.lang.StringUtils;

/**
 * Handles its own clicks. View fields stay null until initViews runs, and that happens only inside
 * the invoice request callbacks, so nothing may touch them earlier.
 */
public class CarBuyFragment extends BaseNotifyFragment implements View.OnClickListener {

    private TextView tvIsCompany;
    private TextView tvOrganizationTitle;
    private TextView tvHaveInvoice;
    private LinearLayout mLlAddressEmpty;
    private ImageView mIvCartBuyAddressEdit;
    private LinearLayout mLlAddressConsumer;
    private LinearLayout mShoppingCartBuyList;
    private TextView mTvTotalMoney;
    private TextView mConfirmButton;
    private TextView mTvCartBuyPersonName;
    private TextView mTvCartBuyPhone;
    private TextView mTvAddressDetails;
    private LinearLayout mLlAddress;
    private TextView couponDeduction;
    /**
     * Store groups decoded from the "sonOrder" argument. Their freight values are overwritten when
     * a freight response matches their circle id.
     */
    private List<Cart> carts;
    /**
     * Spids of every commodity across all carts, rebuilt by addGoodsView and joined with commas
     * for the coupon lookup.
     */
    private List<String> commodityIds = new ArrayList<>();
    /**
     * Row for each store, keyed by circle id. getSonOrder reads each store's note from here, so it
     * needs addGoodsView to have run for every cart in carts.
     */
    private HashMap<String, CircleItem> circleItems;
    private UserAddressModel mAddressModel;
    /**
     * "3" selects the seckill submit endpoint and the success page instead of payment.
     */
    private String mode;
    private InvoiceInfo invoiceInfo;
    private CompanyInfo companyInfo;
    private CompanyInfoDialog.CompanyDialogListener companyDialogListener;
    /**
     * Coupons returned for the listed commodities. Only element 0 is ever applied, both to the
     * total and to the submitted items.
     */
    private List<CardCoupon> tempList;
    /**
     * Reset at the start of every getSonOrder call, so one order carries the coupon at most once.
     */
    private boolean isAddCoupon = false;
    private OrderWaitDialog waitDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "owner" value also reads as 0 here and causes the jump. The content view is
        // still set afterwards either way.
        if (SharedPreferenceUtil.getIntContent(getContext(), "owner", 0) == 0) {
            JumpUtil.jump(getContext(), GuideCompanyFragment.class.getName(), "");
        }
        setContentView(R.layout.fragment_cart_buy);
    }

    /**
     * Does not call super and sets nothing up itself. All setup starts from the callbacks of the
     * invoice request.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        getInvoiceData();
    }

    /**
     * Resets carts and circleItems before reading arguments. Without a "sonOrder" key carts stays
     * empty, no store rows appear and the total is 0.
     */
    private void initData() {
        carts = new ArrayList<>();
        circleItems = new HashMap<>();
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("mode")) {
                mode = bundle.getString("mode");
            }
            if (bundle.containsKey("sonOrder")) {
                carts = GsonUtil.newGson().fromJson(bundle.getString("sonOrder"), new TypeToken<List<Cart>>() {
                }.getType());
            }
        }
    }

    /**
     * Sums getCircleTotal over all carts, so freight is included. Example: stores with goods 20
     * and 30 and freight 5 and 0 give 55.
     */
    private double calculateTotal() {
        double sum = 0;
        Iterator<Cart> it = carts.iterator();
        while (it.hasNext()) {
            sum += getCircleTotal(it.next());
        }
        return sum;
    }

    @Override
    protected void initViews() {
        findViews();
        registerViews();
    }

    @Override
    protected void findViews() {
        tvIsCompany = findView(R.id.tv_is_company);
        tvOrganizationTitle = findView(R.id.tv_organization_title);
        tvHaveInvoice = findView(R.id.tv_have_invoice);
        mLlAddressEmpty = findView(R.id.address_add);
        mIvCartBuyAddressEdit = findView(R.id.iv_cart_buy_address_edit);
        mLlAddressConsumer = findView(R.id.address_consumer);
        mShoppingCartBuyList = findView(R.id.shopping_cart_buy_product);
        mTvTotalMoney = findView(R.id.shopping_cart_buy_total_money);
        mConfirmButton = findView(R.id.shopping_cart_buy_confirm);
        mTvCartBuyPersonName = findView(R.id.tv_cart_buy_person);
        mTvCartBuyPhone = findView(R.id.tv_cart_buy_phone);
        mTvAddressDetails = findView(R.id.address_consumer_address);
        mLlAddress = findView(R.id.ll_address);
        couponDeduction = findView(R.id.coupon_deduction);
    }

    /**
     * initInfo runs before listeners are attached, so companyInfo and invoiceInfo are loaded
     * before any click can reach them.
     */
    @Override
    protected void registerViews() {
        initInfo();
        mConfirmButton.setOnClickListener(this);
        mIvCartBuyAddressEdit.setOnClickListener(this);
        mLlAddress.setOnClickListener(this);
        tvIsCompany.setOnClickListener(this);
        findView(R.id.invoice_choice_btn).setOnClickListener(this);
        tvOrganizationTitle.setOnClickListener(this);
    }

    /**
     * Request 18 with result 19 is the address picker returning a chosen address as JSON under
     * "address". Freight is then recalculated for that address's area. Any other result reloads
     * the address list, which selects the default address again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 18 && resultCode == 19) {
            mAddressModel = GsonUtil.convert(data.getStringExtra("address"), UserAddressModel.class);
            if (mAddressModel != null) {
                updateAddress(mAddressModel);
            }
            getFreight();
        } else {
            getAddressData();//刷新地址
        }
    }

    /**
     * Created once and shared by the company and commerce dialogs. saveInfo branches on the type
     * field set in onClick just before the dialog opens, while saveAddInfo branches on the type
     * the dialog passes back. In both, 0 means company and 1 means commerce.
     */
    private CompanyInfoDialog.CompanyDialogListener getCompanyInfoListener() {
        if (companyDialogListener == null) {
            companyDialogListener = new CompanyInfoDialog.CompanyDialogListener() {
                @Override
                public void saveInfo(CompanyInfo info) {
                    companyInfo = info;
                    if (type == 0) {
                        selectCompanyCallback();
                    } else {
                        selectCommerceCallback();
                    }
                }

                @Override
                public void saveAddInfo(CompanyInfo info, int type) {
                    companyInfo = info;
                    if (type == 0) {
                        addCompanyCallback();
                    } else {
                        addCommerceCallback();
                    }
                }
            };
        }
        return companyDialogListener;
    }

    /**
     * A chosen company triggers a lookup of its commerces. Choosing no company hides the commerce
     * row.
     */
    private void selectCompanyCallback() {
        tvIsCompany.setText(companyInfo.isCompany() ? companyInfo.getBuyCompName() : "");
        if (companyInfo.isCompany()) {
            getOrganizationInfo();
        } else {
            hideOrganization();
        }
    }

    private void selectCommerceCallback() {
        String string = "所属商会：" + companyInfo.getBuyCommerceName();
        tvOrganizationTitle.setText(string);
    }

    /**
     * A newly added company always triggers a commerce lookup by its id, even when the company
     * text is cleared.
     */
    private void addCompanyCallback() {
        tvIsCompany.setText(companyInfo.isCompany() ? companyInfo.getBuyCompName() : "");
        getOrganizationInfo();
    }

    /**
     * Adding a commerce directly clears the company fields. With isCompany false, submitOrder then
     * sends the commerce name as enterpriseName whenever isCommerce is set.
     */
    private void addCommerceCallback() {
        tvIsCompany.setText(companyInfo.isCommerce() ? companyInfo.getBuyCommerceName() : "");
        companyInfo.setCompany(false);
        companyInfo.setBuyCompId("");
        companyInfo.setBuyCompName("");
        hideOrganization();
    }

    /**
     * A non-empty BravivanApp.companyNameEX overrides the saved company name and forces company mode.
     * The saved name is kept in tmpBuyCompName. When invoiceInfo is unset, the locally saved
     * invoice settings are used.
     */
    private void initInfo() {
        companyInfo = CompanyInfoDialog.getCompanyInfo(getContext());
        companyInfo.setCompany(companyInfo.isLastOrderIsCompany());
        if (!TextUtils.isEmpty(BravivanApp.companyNameEX)) {
            companyInfo.setCompany(true);
            companyInfo.setTmpBuyCompName(companyInfo.getBuyCompName());
            companyInfo.setBuyCompName(BravivanApp.companyNameEX);
        }
        tvIsCompany.setText(companyInfo.isCompany() ? companyInfo.getBuyCompName() : "");
        if (invoiceInfo == null) {
            invoiceInfo = InvoiceInfoDialog.getInvoiceInfo(getContext());
        }
        tvHaveInvoice.setText(invoiceInfo.isHaveInvoice() ? "开具发票" : "不开发票");
    }

    private void hideOrganization() {
        if (tvOrganizationTitle.getVisibility() == View.VISIBLE) {
            tvOrganizationTitle.setVisibility(View.GONE);
        }
    }

    /**
     * type is written before the dialog is shown, so saveInfo can tell which row opened it.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_cart_buy_address_edit:
            case R.id.ll_address:
                AddressMangeFragment.selectAddress(this);
                break;
            case R.id.shopping_cart_buy_confirm:
                submitOrder();
                break;
            case R.id.tv_is_company:
                type = 0;
                CompanyNameSearchDialog.newInstance(companyInfo, getCompanyInfoListener(), type).show(getFragmentManager(), null);
                break;
            case R.id.tv_organization_title:
                type = 1;
                CompanyNameSearchDialog.newInstance(companyInfo, getCompanyInfoListener(), type).show(getFragmentManager(), null);
                break;
            case R.id.invoice_choice_btn:
                // The callback only replaces invoiceInfo and updates the label. The choice is
                // saved locally only when an order is submitted.
                InvoiceInfoDialog.newInstance(invoiceInfo, new InvoiceInfoDialog.CallBack() {
                    @Override
                    public void getInvoice(InvoiceInfo info) {
                        invoiceInfo = info;
                        tvHaveInvoice.setText((invoiceInfo.isHaveInvoice() ? "开具发票" : "不开发票"));
                    }
                }).show(getFragmentManager(), null);
                break;
        }
    }

    /**
     * Requires mAddressModel to be set, since its area id is read. Each cart adds its circle id,
     * then "-spid_number" for each item, then "-,". Only the final "," and "-" are stripped.
     * Example: A with (s1,2),(s2,1) and B with (s3,4) gives "A-s1_2-s2_1-,B-s3_4-," and then
     * "A-s1_2-s2_1-,B-s3_4".
     */
    private void getFreight() {
        StringBuilder product = new StringBuilder();
        for (Cart cart : carts) {
            product.append(cart.getCircleId());
            product.append("-");
            Iterator<Cart.Commodity> it = cart.getItems().iterator();
            while (it.hasNext()) {
                Cart.Commodity com = it.next();
                product.append(com.getSpid());
                product.append("_");
                product.append(com.getNumber());
                product.append("-");
            }
            product.append(",");
        }
        String temp = product.toString().replaceAll(",$", "");
        StringBuilder productStr = new StringBuilder(temp.replaceAll("-$", ""));
        RequestBuilder requestBuilder = RequestBuilder.post()
                .addParameter("product", productStr.toString())
                .addParameter("areaId", mAddressModel.getAreaId())//获取地址相关信息
                .url("https://api.shop.example/freighttemplate/calculationfreight");
        request(requestBuilder, new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable error) {
                hideLoading();
                ToastUtil.show("获取运费失败");
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    List<FreightModel> list = response.convertDataToList(FreightModel.class);
                    // Each freight entry goes to the first cart whose circle id matches its store
                    // id. Carts with no match keep the freight they already had. parseDouble
                    // throws if the freight text is not numeric.
                    for (FreightModel freight : list) {
                        for (Cart cart : carts) {
                            if (freight.getStoreId().equals(cart.getCircleId())) {
                                cart.setFreight(Double.parseDouble(freight.getFreight()));
                                break;
                            }
                        }
                    }
                    // Rebuilds the store rows so the new freight values appear, and this also
                    // re-runs the coupon lookup that sets the total.
                    showGoodsView();
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    /**
     * Adds one CircleItem per cart. If two carts share a circle id, the later one replaces the
     * earlier in circleItems, but both rows stay on screen.
     */
    private void addGoodsView() {
        Context context = getActivity();
        commodityIds.clear();
        for (Cart cart : carts) {
            CircleItem circleItem = new CircleItem(context, cart);
            circleItems.put(cart.getCircleId(), circleItem);
            mShoppingCartBuyList.addView(circleItem.view);//展示商品列表
            for (Cart.Commodity commodity : cart.getItems()) {
                commodityIds.add(commodity.getSpid());
            }
        }
    }

    /**
     * Removing old rows first keeps repeated loads from stacking duplicate store rows. The total
     * is set later by the coupon request callbacks.
     */
    private void showGoodsView() {
        mShoppingCartBuyList.removeAllViews();
        circleItems.clear();//清除商铺
        addGoodsView();//展示商铺适配操作
        findUserCouponBySpuId();
    }

    /**
     * After the list loads, the first default address is applied and freight is requested. Success
     * and failure both end by refreshing commerce info, where a company id takes precedence over a
     * commerce id.
     */
    private void getAddressData() {
        RequestBuilder builder = RequestBuilder.post().url("https://api.shop.example/userAddress/getall");
        request(builder, new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable error) {
                hideLoading();
                if (!TextUtils.isEmpty(companyInfo.getBuyCompId())) {
                    getOrganizationInfo();
                } else if (!TextUtils.isEmpty(companyInfo.getBuyCommerceId())) {
                    tvIsCompany.setText(companyInfo.getBuyCommerceName());
                }
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    boolean ok = false;
                    List<UserAddressModel> list = response.convertDataToList(UserAddressModel.class);
                    // With no addresses, no freight request is sent. Goods are shown with whatever
                    // freight the cart JSON carried.
                    if (list == null || list.isEmpty()) {
                        mAddressModel = null;
                        mLlAddressConsumer.setVisibility(View.GONE);
                        mLlAddressEmpty.setVisibility(View.VISIBLE);
                        showGoodsView();
                    } else {
                        // Stops at the first default address. When none is default, the empty
                        // prompt shows, no address is set, and goods are shown without a
                        // freight request.
                        for (int i = 0, length = list.size(); i < length; i++) {
                            mAddressModel = list.get(i);//获取地址列表条目
                            if (mAddressModel.isIsDefault()) {
                                updateAddress(mAddressModel);
                                ok = true;
                                break;
                            }
                        }
                        if (!ok) {
                            mAddressModel = null;
                            mLlAddressConsumer.setVisibility(View.GONE);
                            mLlAddressEmpty.setVisibility(View.VISIBLE);
                            showGoodsView();
                        } else {
                            getFreight();
                        }
                    }
                } else {
                    ToastUtil.show(response.getMessage());
                }
                // Runs for both successful and unsuccessful responses, after the address handling
                // above.
                if (!TextUtils.isEmpty(companyInfo.getBuyCompId())) {
                    getOrganizationInfo();
                } else if (!TextUtils.isEmpty(companyInfo.getBuyCommerceId())) {
                    tvIsCompany.setText(companyInfo.getBuyCommerceName());
                }
            }
        });
    }

    // 获取商会
    private void getOrganizationInfo() {
        RequestBuilder builder = RequestBuilder.post().url("https://api.shop.example/commerce/findCommerceByEnterprise")
                .addParameter("id", companyInfo.getBuyCompId());
        request(builder, new RequestListener() {

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    List<CompanyName> tempCompanyNames = response.convertDataToList(CompanyName.class);
                    if (tempCompanyNames != null && !tempCompanyNames.isEmpty()) {
                        for (CompanyName name : tempCompanyNames) {
                            // The loop breaks on the first match, so isMatching ends true only
                            // when a name matched.
                            if (name.getShowName().equals(companyInfo.getBuyCommerceName())) {
                                isMatching = true;
                                tempCompanyName = name;
                                break;
                            } else {
                                isMatching = false;
                            }
                        }
                        // The list size decides whether the commerce row may be tapped to choose
                        // another one.
                        int sizeCompanyNames = tempCompanyNames.size();
                        if (!isMatching) {
                            tempCompanyName = tempCompanyNames.get(0);
                        }
                        showCommerceInfo(sizeCompanyNames);
                    } else {
                        companyInfo.setCommerce(false);
                        tvOrganizationTitle.setVisibility(View.GONE);
                    }
                } else {
                    tvOrganizationTitle.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFail(Throwable error) {
                companyInfo.setCommerce(false);
                tvOrganizationTitle.setVisibility(View.GONE);
                hideLoading();
            }

            @Override
            public void onStart() {
                showLoading();
            }

        });
    }

    /**
     * Both are set only by the commerce lookup. isMatching keeps its previous value whenever the
     * returned list is empty.
     */
    private CompanyName tempCompanyName;
    private boolean isMatching = true;

    /**
     * Writes the selected commerce's id and name into companyInfo, so the next submit sends them,
     * and then makes the row visible.
     */
    private void showCommerceInfo(int size) {
        companyInfo.setCommerce(true);
        companyInfo.setBuyCommerceId(tempCompanyName.getId());
        companyInfo.setBuyCommerceName(tempCompanyName.getShowName());
        String string = "所属商会：" + tempCompanyName.getShowName();
        tvOrganizationTitle.setText(string);
        tvOrganizationTitle.setVisibility(View.VISIBLE);
        setCommerceArrowTip(size);
    }

    /**
     * The row is clickable, and shows an arrow, only when more than one commerce came back. For
     * example, a size of 1 disables it and removes the drawable.
     */
    private void setCommerceArrowTip(int size) {
        if (View.GONE == tvOrganizationTitle.getVisibility()) {
            return;
        }
        if (size > 1) {
            tvOrganizationTitle.setEnabled(true);
            tvOrganizationTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.nongteguan_home_chankangengduoi_30, 0);
        } else {
            tvOrganizationTitle.setEnabled(false);
            tvOrganizationTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * The first coupon's face amount is subtracted from the full total. Example: total 55 and face
     * 10 give payMoneyByCoupon 45. On failure or an unsuccessful response, the full total is
     * shown, the coupon label is hidden and payMoneyByCoupon keeps its earlier value.
     */
    private void findUserCouponBySpuId() {
        final RequestBuilder builder = RequestBuilder.post().url("https://api.shop.example/coupon/findUserCouponBySpuId")
                .addParameter("spuId", StringUtils.join(commodityIds.toArray(), ","));
        request(builder, new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable error) {
                hideLoading();
                couponDeduction.setVisibility(View.GONE);
                mTvTotalMoney.setText(Utils.getRMBMoneyString(calculateTotal()));
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    tempList = response.convertDataToList(CardCoupon.class);
                    if (tempList != null && !tempList.isEmpty()) {
                        payMoneyByCoupon = calculateTotal() - tempList.get(0).getFaceAmount().doubleValue();
                        String couponInfo = "有优惠券可抵扣" + Utils.getBigMoney(tempList.get(0).getFaceAmount()) + "元";
                        couponDeduction.setText(couponInfo);
                        couponDeduction.setVisibility(View.VISIBLE);
                    } else {
                        payMoneyByCoupon = calculateTotal();
                        couponDeduction.setVisibility(View.GONE);
                    }
                    mTvTotalMoney.setText(Utils.getRMBMoneyString(payMoneyByCoupon));
                } else {
                    mTvTotalMoney.setText(Utils.getRMBMoneyString(calculateTotal()));
                    couponDeduction.setVisibility(View.GONE);
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    /**
     * Requires a logged-in AppUser. Success and failure both continue with initViews, then
     * initData, then getAddressData. initData must create carts and circleItems before the address
     * callbacks call showGoodsView.
     */
    private void getInvoiceData() {
        String userId = "" + AppUser.getUser().getId();
        RequestBuilder builder = RequestBuilder.get().url("https://api.shop.example/directOrder/findNewestInvoiceInfo")
                .addParameter("userId", userId);
        request(builder, new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable error) {
                hideLoading();
                initViews();
                initData();
                getAddressData();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                // Server invoice data wins and turns invoicing on. On an unsuccessful response
                // invoiceInfo stays null, and initInfo then loads the saved settings.
                if (response.isSuccess()) {
                    InvoiceInfo taxInfo = response.convertDataToObject(InvoiceInfo.class);
                    if (taxInfo != null) {
                        invoiceInfo = taxInfo;
                        invoiceInfo.setLastHaveInvoice(true);
                        invoiceInfo.setHaveInvoice(true);
                    } else {
                        invoiceInfo = InvoiceInfoDialog.getInvoiceInfo(getContext());
                    }
                }
                initViews();
                initData();
                getAddressData();
            }
        });
    }

    /**
     * Every caller passes mAddressModel itself, so the parameter and the field here are the same
     * object.
     */
    private void updateAddress(UserAddressModel addressModel) {//设置地址显示
        mLlAddressEmpty.setVisibility(View.GONE);
        mLlAddressConsumer.setVisibility(View.VISIBLE);
        String person = "收货人: " + addressModel.getUserName();
        mTvCartBuyPersonName.setText(person);
        mTvCartBuyPhone.setText(addressModel.getPhone());
        String address = "收货地址: " + mAddressModel.getAddress();
        mTvAddressDetails.setText(address);
    }

    /**
     * mTvTotalMoney is written by the coupon lookup callbacks. While it is empty, or while no
     * address is selected, the order is refused before any request is sent.
     */
    private void submitOrder() {
        if (TextUtils.isEmpty(mTvTotalMoney.getText().toString())) {
            ToastUtil.show("订单总价不能为空");
            return;
        }
        if (mAddressModel == null) {
            ToastUtil.show("收货地址不能为空");
            return;
        }
        RequestBuilder builder = RequestBuilder.post()
                .addParameter("customerName", mAddressModel.getUserName())
                .addParameter("phone", mAddressModel.getPhone())
                .addParameter("address", mAddressModel.getAddress())
                .addParameter("mode", mode)
                .addParameter("userId", "" + AppUser.getUser().getId())
                .addParameter("areaId", mAddressModel.getAreaId())
                .addParameter("sonOrder", getSonOrder());
        // Mode "3" goes to the seckill endpoint. Every other mode, including null, uses the
        // regular endpoint.
        if ("3".equals(mode)) {//秒杀订单
            builder.url("https://api.shop.example/directOrder/addSeckillDirectOrderRedis");
        } else {
            builder.url("https://api.shop.example/directOrder/addDirectOrderRedis");
        }
        //企业和商会
        if (companyInfo != null) {
            // The company choice is saved locally before the request is sent, whatever its
            // outcome. enterpriseName carries the company name in company mode, and otherwise the
            // commerce name when a commerce is set.
            companyInfo.setLastOrderIsCompany(companyInfo.isCompany());
            CompanyInfoDialog.saveCompanyInfo(getContext(), companyInfo);
            if (companyInfo.isCompany()) {
                builder.addParameter("enterpriseName", companyInfo.getBuyCompName());//企业名称
            }
            if (companyInfo.isCommerce()) {
                if (!companyInfo.isCompany()) {
                    builder.addParameter("enterpriseName", companyInfo.getBuyCommerceName());
                }
                builder.addParameter("commerceId", companyInfo.getBuyCommerceId());//商会Id
            }
        }
        if (invoiceInfo != null) {
            // Invoice settings are saved the same way. Invoice fields are sent only when invoicing
            // is on, and head "2" adds the enterprise and bank fields.
            invoiceInfo.setLastHaveInvoice(invoiceInfo.isHaveInvoice());
            InvoiceInfoDialog.saveInvoiceInfo(getContext(), invoiceInfo);
            if (invoiceInfo.isHaveInvoice()) {
                builder.addParameter("invoiceType", invoiceInfo.getInvoiceType());//是否是电子发票
                builder.addParameter("invoice", invoiceInfo.isHaveInvoice() + "");//开具发票
                builder.addParameter("invoiceAttribute", invoiceInfo.getInvoiceClass());//发票属性
                builder.addParameter("invoiceNameType", invoiceInfo.getInvoiceHead());//抬头类型  1、个人 2、企业
                if ("2".equals(invoiceInfo.getInvoiceHead())) {
                    builder.addParameter("invoiceName", invoiceInfo.getInvoiceCompName());//发票开具类型为企业，抬头为企业名称
                    builder.addParameter("taxpayer", invoiceInfo.getPayCode());//纳税人识别号
                    builder.addParameter("invoiceContactName", invoiceInfo.getInvoiceContactName());//联系人
                    builder.addParameter("invoiceBankAccount", invoiceInfo.getInvoiceBankAccount());//银行账号
                    builder.addParameter("invoiceBankName", invoiceInfo.getInvoiceBankName());//开户银行
                    builder.addParameter("invoiceBankAddress", invoiceInfo.getInvoiceBankAddress());//开户地址
                }
                builder.addParameter("invoicePhone", invoiceInfo.getPhoneNumber());//电子发票手机号
                builder.addParameter("invoiceEmail", invoiceInfo.getEmail());//电子发票邮箱
            }
        }
        // No loading indicator is shown for this request. Success returns a message id that the
        // poll uses.
        request(builder, new RequestListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFail(Throwable e) {
                ToastUtil.show("订单提交失败");
            }

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    messageId = response.convertDataToObject(String.class);
                    // The first poll runs after 100 ms. The wait dialog's two buttons open the
                    // purchase order list or the home screen, and both finish the activity.
                    mHandler.postDelayed(wxRunnable, 100);
                    waitDialog = OrderWaitDialog.newInstance(1, new OrderWaitDialog.OrderListener() {
                        @Override
                        public void subMit(int messageType) {
                            OrderMangeFragment.open(getContext(), OrderMangeFragment.ORDER_PURCHASE, 0);
                            getActivity().finish();
                        }

                        @Override
                        public void close(int messageType) {
                            MainActivity.goMain(getContext(), "home");
                            getActivity().finish();
                        }
                    });
                    showDialog();
                } else {
                    hideLoading();
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    /**
     * Static, so it is shared by every instance. clearDialog dismisses every registered dialog that
     * is still added (one destroyed with its screen, e.g. on rotation, has nothing to dismiss) and
     * empties the list.
     */
    private static List<DialogFragment> dialogList;

    /**
     * waitDialog is assigned only after a successful submit, so before that both helpers do
     * nothing.
     */
    private void showDialog() {
        if (waitDialog != null) {
            waitDialog.show(getFragmentManager(), null);
        }
    }

    private void hideDialog() {
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
    }

    /**
     * Creates the shared list on first use. The same dialog can be added more than once.
     */
    public static void addDialog(DialogFragment dialog) {
        if (dialogList == null) dialogList = new ArrayList<>();
        dialogList.add(dialog);
    }

    public static void clearDialog() {
        if (dialogList != null) {
            for (DialogFragment dialogFragment : dialogList) {
                if (dialogFragment.isAdded()) {
                    dialogFragment.dismiss();
                }
            }
            dialogList.clear();
        }
    }

    /**
     * Created with the fragment, so posted runnables run on the thread that created it.
     */
    private Handler mHandler = new Handler();
    /**
     * Which dialog is open: 0 for company, 1 for commerce.
     */
    private int type;
    private String messageId;
    private OrderState orderState;
    /**
     * Coupon-adjusted total from the last successful coupon lookup. It is used as the payment
     * amount while the coupon label is visible.
     */
    private double payMoneyByCoupon;

    // 轮询订单提交结果
    Runnable wxRunnable = new Runnable() {
        @Override
        public void run() {
            RequestBuilder builder = RequestBuilder.post()
                    .addParameter("messageId", messageId)
                    .url("https://api.shop.example/directOrder/findMessageInfo");
            request(builder, new RequestListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFail(Throwable e) {
                    hideDialog();
                    ToastUtil.show("订单提交失败");
                    mHandler.removeCallbacks(wxRunnable);
                }

                @Override
                public void onSuccess(Response response) {
                    if (response.isSuccess()) {
                        orderState = response.convertDataToObject(OrderState.class);
                        switch (orderState.getState()) {
                            case "ok":
                                hideDialog();
                                mHandler.removeCallbacks(wxRunnable);
                                // Sets two static flags on BravivanApp before leaving this screen.
                                BravivanApp.orderSubmitChangeMine = true;
                                BravivanApp.orderSubmitChangeCart = true;
                                if ("3".equals(mode)) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("mode", mode);
                                    // For seckill orders the whole status response is serialized
                                    // and passed to the success page as "order".
                                    bundle.putString("order", GsonUtil.newGson().toJson(response));
                                    JumpUtil.jump(getContext(), AddOrderSuccessFragment.class.getName(), "提交订单", bundle);
                                } else {
                                    // Joins the order numbers with commas and sums their amounts.
                                    // Example: N1 at 12.5 and N2 at 30 give "N1,N2" and 42.5.
                                    String orderNumber = "";
                                    double totalAmountAndFreight = 0;
                                    List<OrderResult> orderResultList = orderState.getDataList();
                                    for (OrderResult result : orderResultList) {
                                        if (!TextUtils.isEmpty(orderNumber)) {
                                            orderNumber += ",";
                                        }
                                        orderNumber += result.getOrderNumber();
                                        totalAmountAndFreight += result.getTotalAmountAndFreight();
                                    }
                                    PayInfo payInfo = PayInfo.newPayInfo(PayInfo.PAY_TYPE_ORDER)
                                            .setOrderNumber(orderNumber)
                                            .setSignKey(orderState.getSignKey());
                                    // 设置假数据
                                    if (orderState.isFictitious()) {
                                        payInfo.setFictitious(1);
                                    } else {
                                        payInfo.setFictitious(0);
                                    }

                                    // With the coupon label visible, the locally computed coupon
                                    // total is charged instead of the server sum. The
                                    // pay-for-another details are attached only when there are at
                                    // most three orders.
                                    if (couponDeduction.getVisibility() == View.VISIBLE) {
                                        payInfo.setAmount(payMoneyByCoupon);
                                        if (orderResultList.size() <= 3) {
                                            payInfo.setDaifuInfo(new String[]{orderNumber, Utils.getMoneyString(payMoneyByCoupon) + "元"});
                                        }
                                    } else {
                                        payInfo.setAmount(totalAmountAndFreight);

                                        if (orderResultList.size() <= 3) {
                                            payInfo.setDaifuInfo(new String[]{orderNumber, Utils.getMoneyString(totalAmountAndFreight) + "元"});
                                        }
                                    }
                                    // 进入支付
                                    PayFragment.pay(CarBuyFragment.this, payInfo, "order");
                                }
                                // The activity closes right after payment or the success page is
                                // started.
                                getActivity().finish();
                                break;
                            case "error":
                                hideDialog();
                                mHandler.removeCallbacks(wxRunnable);
                                ToastUtil.show(orderState.getMessage());
                                // Drops the coupon display and shows the full total again.
                                // tempList is unchanged, so a later getSonOrder would still attach
                                // that coupon.
                                if (couponDeduction.getVisibility() == View.VISIBLE) {
                                    mTvTotalMoney.setText(Utils.getRMBMoneyString(calculateTotal()));
                                    couponDeduction.setVisibility(View.GONE);
                                }
                                break;
                            default:
                                mHandler.postDelayed(wxRunnable, 1000);
                                break;
                        }
                    } else {
                        hideDialog();
                        mHandler.removeCallbacks(wxRunnable);
                        ToastUtil.show(response.getMessage());
                    }
                }
            });
        }
    };

    @Override
    public void onDestroy() {
        // Removes any pending poll before the fragment is destroyed, so no further status requests
        // are started.
        mHandler.removeCallbacks(wxRunnable);
        super.onDestroy();
    }

    /**
     * Cart freight plus step price times quantity for each commodity. Commodities without a step
     * price add nothing. Example: freight 5, 2 units at 10 and 3 unpriced units give 25.
     */
    public static double getCircleTotal(Cart cart) {
        double total = cart.getFreight();
        List<Cart.Commodity> commodities = cart.getItems();
        for (Cart.Commodity commodity : commodities) {
            StepPrice stepPrice = commodity.getStepPrice();
            if (stepPrice != null) {
                double price = stepPrice.getStepPrice(commodity.getSkuId());
                total += price * commodity.getNumber();
            }
        }
        return total;
    }

    /**
     * Builds one SonOrder per cart and returns them as a JSON array. Items missing a step price or
     * images are left out of the item list, though getCircleTotal still counts priced items that
     * lack images. Each cart's circle id must be present in circleItems.
     */
    private String getSonOrder() {
        List<SonOrder> list = new ArrayList<>();
        isAddCoupon = false;
        for (Cart cart : carts) {
            List<SonOrder.Item> items = new ArrayList<>();
            for (Cart.Commodity commodity : cart.getItems()) {
                StepPrice stepPrice = commodity.getStepPrice();
                ImageArrayList images = commodity.getImageArrayList();
                if (stepPrice != null && images != null) {
                    SonOrder.Item item = new SonOrder.Item(Utils.getMoneyString(stepPrice.getStepPrice(commodity.getSkuId())),
                            commodity.getNumber() + "", images.getImage(0), commodity.getSpid(), commodity.getSkuId(), commodity.getMeetingId(), commodity.getWholesale());
                    // The first coupon is attached to the first item whose spid equals the
                    // coupon's spuId. isAddCoupon ensures it is added at most once for each
                    // order.
                    if (tempList != null && !tempList.isEmpty()) {
                        if (commodity.getSpid().contentEquals(tempList.get(0).getSpuId()) && !isAddCoupon) {
                            // 添加优惠劵参数
                            item.setCouponId(tempList.get(0).getId());
                            item.setCouponAmount(tempList.get(0).getFaceAmount());
                            isAddCoupon = true;
                        }

                    }
                    items.add(item);
                }
            }
            SonOrder sonOrder = new SonOrder(cart.getCircleId(), cart.getFreight(), AppUser.getUser().getRealName(),
                    cart.getCircleName(), Utils.getMoneyString(getCircleTotal(cart)),
                    circleItems.get(cart.getCircleId()).getAddition(), items);
            list.add(sonOrder);
        }
        return GsonUtil.newGson().toJson(list);
    }

    /**
     * Row for one store: name, freight, logo, total quantity, store total, product list and a note
     * field with a remaining-character counter.
     */
    public static class CircleItem {

        private View view;
        private EditText additionEditText;
        private TextView additionCountTextView;

        @SuppressLint("InflateParams")
        CircleItem(Context context, Cart cart) {
            // Inflated without a parent. addGoodsView attaches it to the store list.
            view = LayoutInflater.from(context).inflate(R.layout.list_item_cart_buy_store, null);
            ((TextView) view.findViewById(R.id.item_cart_buy_store_name)).setText(cart.getCircleName());
            ((TextView) view.findViewById(R.id.item_cart_buy_store_freight)).setText(Utils.getRMBMoneyString(cart.getFreight()));
            ImageLoadUtils.loadCircleImage(context, Utils.getSmallImageUrl(cart.getCircleHead()), (ImageView) view.findViewById(R.id.item_cart_buy_store_logo));//加载头像
            List<Cart.Commodity> commodities = cart.getItems();
            // Sums quantities, not distinct products, so items of 2 and 3 show 5.
            int count = 0;
            for (Cart.Commodity commodity : commodities) {
                count += commodity.getNumber();
            }
            ((TextView) view.findViewById(R.id.item_cart_buy_store_count)).setText(count + "");
            ((TextView) view.findViewById(R.id.item_cart_buy_store_total)).setText(Utils.getRMBMoneyString(getCircleTotal(cart)));
            ((InnerListView) view.findViewById(R.id.item_cart_buy_store_list)).setAdapter(new CommonAdapter<Cart.Commodity>(context, R.layout.list_item_cart_buy_product, commodities) {
                @Override
                protected void convert(ViewHolder holder, Cart.Commodity commodity, int position) {//listView进行适配
                    holder.setText(R.id.item_cart_buy_product_name, commodity.getName());//产品名称
                    holder.setText(R.id.item_cart_buy_product_attr, commodity.getNorm());
                    holder.setText(R.id.item_cart_buy_product_count, "x" + commodity.getNumber());
                    ImageView imageView = holder.getView(R.id.item_cart_buy_product_image);//商品图片适配
                    StepPrice stepPrice = commodity.getStepPrice();//商品单价
                    List<Sku> skuList = commodity.getSkus();
                    for (int i = 0; i < skuList.size(); i++) {
                        if (skuList.get(i).getId() == commodity.getSkuId()) {
                            String url = skuList.get(i).getImage();
                            if (TextUtils.isEmpty(url) || "null".equals(url)) {
                                ImageArrayList images = commodity.getImageArrayList();//加载商品展示图
                                if (stepPrice != null && images != null) {
                                    ImageLoadUtils.loadImage(context, Utils.getMiddleImageUrl(images.getImage(0)), imageView);//商品图片适配
                                    holder.setText(R.id.item_cart_buy_product_price, Utils.getRMBMoneyString(stepPrice.getStepPrice(commodity.getSkuId())));//商品单价
                                }
                            } else {
                                if (stepPrice != null) {
                                    ImageLoadUtils.loadImage(imageView.getContext(), Utils.getMiddleImageUrl(url), imageView);//商品图片适配
                                    holder.setText(R.id.item_cart_buy_product_price, Utils.getRMBMoneyString(stepPrice.getStepPrice(commodity.getSkuId())));//商品单价
                                }
                            }
                            break;
                        }
                    }
                }
            });
            additionEditText = (EditText) view.findViewById(R.id.item_cart_buy_store_addition);
            additionCountTextView = (TextView) view.findViewById(R.id.item_cart_buy_store_addition_count);
            additionEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Shows 50 minus the current length, so 12 typed characters show 38. The
                    // counter first changes on the first edit and does not itself stop longer
                    // input.
                    int count = 50 - additionEditText.length();
                    additionCountTextView.setText(count + "");
                }
            });
        }

        /**
         * Read when the order is built, so it carries the note as typed at submit time.
         */
        String getAddition() {
            return additionEditText.getText().toString();
        }
    }
}
