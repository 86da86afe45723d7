/*
 * Bottom dialog for picking a goods specification (Sku) and a quantity, then buying now or adding
 * to the cart. init reads the arguments packed by newInstance, findViews binds the layout,
 * registers listeners and then fills the data through setSkuData and showSkuData. The quantity
 * lives in count and is kept in step with the input through setCount, whose own writes pass back
 * through the TextWatcher. The caller learns of the chosen Sku, the count and the buy or cart
 * action only through Callback, which listeners call without a null check, so setCallback must run
 * before the dialog is shown.
 */
package net.bravivan.yilive.goods.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.goods.entity.Sku;
import net.bravivan.yilive.goods.view.OnSkuListener;
import net.bravivan.yilive.goods.view.SkuSelectScrollView;
import net.bravivan.yilive.user.LoginFragment;
import net.bravivan.yilive.utils.ToastUtil;

/**
 * 商品规格对话框
 */
public class SpecificationDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Packs every argument under the keys init reads back; sku may be null, in which case init
     * builds an empty Sku carrying stock.
     */
    public static SpecificationDialog newInstance(List<Sku> skuList, Sku sku, String imgPath, int type, double minPrice, double maxPrice, boolean isOwner, int stock, int selectedCount) {
        Bundle bundle = JumpUtil.BundleBuilder.newBuilder()
                .putParcelableArrayList("skuList", skuList)
                .putParcelable("selectedSku", sku)
                .putString("imgPath", imgPath)
                .putInt("type", type)
                .putDouble("minPrice", minPrice)
                .putDouble("maxPrice", maxPrice)
                .putBoolean("isOwner", isOwner)
                .putInt("stock", stock)
                .putInt("selectedCount", selectedCount)
                .getBundle();
        return newInstance(bundle);
    }

    /**
     * The callback is not stored in the arguments, so setCallback is needed after either factory.
     */
    public static SpecificationDialog newInstance(Bundle bundle) {
        SpecificationDialog fragment = new SpecificationDialog();
        fragment.setArguments(bundle);
        return fragment;
    }

    private Callback callback;
    private List<Sku> skuList;
    private Sku selectedSku;
    private TextView selectTip;
    private ImageView goodsImage;
    private TextView goodsPrice;
    private TextView goodsStock;
    private ImageView goodsDel;
    private EditText goodsInput;
    private ImageView goodsAdd;
    private TextView goodsCart;
    private TextView goodsBuy;
    private SkuSelectScrollView skuSelectScrollView;
    /**
     * Current quantity, starting at 1; only setCount and the stock clamp in showSkuData change it,
     * and both write the new value into goodsInput too.
     */
    private int count = 1;
    private String imgPath;
    private int selectedCount;
    private int type;
    private double minPrice;
    private double maxPrice;
    private boolean isOwner;//是否是商品所有者
    private int stock;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run before findViews, because the view setup reads type, skuList and
        // selectedSku.
        init();
        setContentView(R.layout.dialog_specification);
        findViews();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (null != window) {
            window.setWindowAnimations(R.style.BottomWindowAnimation);
        }
        return dialog;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        // Full screen width with content height; together with getGravity and the window animation
        // this makes a panel anchored to the bottom.
        return new ViewGroup.LayoutParams(ScreenUtil.getScreenWidth(getContext()), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void init() {
        Bundle bundle = getArguments();
        if (null != bundle) {
            if (bundle.containsKey("skuList")) {
                skuList = bundle.getParcelableArrayList("skuList");
            }
            if (bundle.containsKey("selectedCount")) {
                selectedCount = bundle.getInt("selectedCount");
            }
            // stock is read before selectedSku so that the fallback Sku built below can take it.
            if (bundle.containsKey("stock")) {
                stock = bundle.getInt("stock");
            }
            if (bundle.containsKey("imgPath")) {
                imgPath = bundle.getString("imgPath");
            }
            if (bundle.containsKey("type")) {
                //1、3：立即购买 2：加入购物车；2、3 时隐藏购物车按钮
                type = bundle.getInt("type");
            }
            if (bundle.containsKey("minPrice")) {
                minPrice = bundle.getDouble("minPrice");
            }
            if (bundle.containsKey("maxPrice")) {
                maxPrice = bundle.getDouble("maxPrice");
            }
            if (bundle.containsKey("isOwner")) {
                isOwner = bundle.getBoolean("isOwner");
            }
            if (bundle.containsKey("selectedSku")) {
                selectedSku = bundle.getParcelable("selectedSku");
                // With no Sku passed in, the placeholder carries the product-wide stock so
                // setCount has something to clamp against.
                if (selectedSku == null) {
                    selectedSku = new Sku();
                    selectedSku.setStock(stock);
                }
            }
        }
    }

    @Override
    protected void findViews() {
        skuSelectScrollView = findView(R.id.goods_sku_list);
        goodsImage = findView(R.id.iv_goods_image);
        goodsPrice = findView(R.id.tv_goods_price);
        goodsStock = findView(R.id.tv_goods_stock);
        selectTip = findView(R.id.tv_select_tip);
        goodsInput = findView(R.id.et_goods_input);
        goodsInput.setSelection(goodsInput.length());
        goodsDel = findView(R.id.iv_goods_del);
        goodsAdd = findView(R.id.iv_goods_add);
        goodsCart = findView(R.id.tv_goods_cart);
        goodsBuy = findView(R.id.tv_goods_buy);
        // Types 2 and 3 hide the cart button and relabel the buy button, whose action then follows
        // type in onClick.
        if (2 == type || 3 == type) {
            goodsCart.setVisibility(View.GONE);
            goodsBuy.setText("确定");
        } else {
            goodsCart.setVisibility(View.VISIBLE);
        }
        // Listeners are registered before setSkuData, so writing selectedCount into the input
        // already runs through the TextWatcher and setCount.
        registerViews();
        setSkuData();
    }

    @Override
    protected void registerViews() {
        skuSelectScrollView.setListener(new OnSkuListener() {
            @Override
            public void onSelect(Sku sku, int position) {
                selectedSku = sku;
                // The callback hears of the new Sku first; showSkuData may then clamp count to its
                // stock and report the count again.
                callback.getSelectedSku(selectedSku);
                showSkuData();
            }
        });

        goodsInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A cleared field leaves count as it was.
                if (s.length() > 0) {
                    int value = Integer.parseInt(s.toString());
                    // This guard ends the loop: setCount writes count back into the input, which
                    // fires this watcher again with value equal to count. Example: typing 9 with
                    // stock 5 calls setCount(9), count becomes 5, "5" re-enters here, 5 equals
                    // count, and nothing more happens.
                    if (value != SpecificationDialog.this.count) {
                        setCount(value);
                    }
                }
            }
        });

        goodsInput.setOnClickListener(this);
        goodsDel.setOnClickListener(this);
        goodsAdd.setOnClickListener(this);
        findView(R.id.iv_goods_close).setOnClickListener(this);
        goodsCart.setOnClickListener(this);
        goodsBuy.setOnClickListener(this);
        // Minus starts disabled because count starts at 1; setCount enables it once count goes
        // above 1.
        goodsDel.setEnabled(false);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    private void setSkuData() {
        skuSelectScrollView.setSkuList(skuList, selectedSku);
        // With more than one Sku the product image is loaded up front; otherwise showSkuData loads
        // an image only once a Sku with a nonzero id is selected.
        if (skuList.size() > 1) {
            ImageLoadUtils.loadRoundImage(getContext(), Utils.getMiddleImageUrl(imgPath), goodsImage, 5);
        }
        String quantity = "" + selectedCount;
        // Goes through the TextWatcher: with selectedCount 3 and count 1 it calls setCount(3),
        // which keeps 3 if stock allows.
        goodsInput.setText(quantity);
        goodsInput.setSelection(quantity.length());
        showSkuData();
    }

    private void showSkuData() {
        // An id of 0 counts as no specification chosen, so the product-wide price range and stock
        // are shown instead.
        if (0 != selectedSku.getId()) {
            goodsPrice.setText(Utils.getRMBMoneyString(selectedSku.getPrice()));
            String stock = "库存" + selectedSku.getStock() + "件";
            goodsStock.setText(stock);

            String selectTipText = "已选 " + selectedSku.getSpecification();
            selectTip.setText(selectTipText);

            // Clamp for a newly chosen Sku: count 5 with stock 3 becomes 3 and the input shows
            // "3"; the watcher then sees 3 equal to count and skips setCount.
            if (count > selectedSku.getStock()) {
                count = selectedSku.getStock();
                String quantity = "" + count;
                goodsInput.setText(quantity);
                goodsInput.setSelection(quantity.length());
                callback.getCount(count);
            }
            // The literal text "null" is handled like an empty image, falling back to the product
            // image.
            if (TextUtils.isEmpty(selectedSku.getImage()) || "null".equals(selectedSku.getImage())) {
                ImageLoadUtils.loadRoundImage(getContext(), Utils.getMiddleImageUrl(imgPath), goodsImage, 5);
            } else {
                ImageLoadUtils.loadRoundImage(getContext(), Utils.getMiddleImageUrl(selectedSku.getImage()), goodsImage, 5);
            }
        } else {
            selectTip.setText("选择 规格");
            showPriceSectionAndSetStock();
        }
    }

    private void showPriceSectionAndSetStock() {
        // Exact double comparison; when the prices differ, min is formatted by getRMBMoneyString
        // and max by getMoneyString.
        if (minPrice == maxPrice) {
            goodsPrice.setText(Utils.getRMBMoneyString(minPrice));
        } else {
            String section = Utils.getRMBMoneyString(minPrice) + " - " + Utils.getMoneyString(maxPrice);
            goodsPrice.setText(section);
        }
        String stockText = "库存" + stock + "件";
        goodsStock.setText(stockText);
        // Copying stock into the Sku lets setCount clamp against the product-wide stock while no
        // specification is chosen.
        selectedSku.setStock(stock);
    }

    private void setCount(int value) {
        // With stock below 1 only the toast shows; neither count nor the input changes.
        if (selectedSku.getStock() >= 1) {
            // Values of 2 or more are taken, capped at stock; 1, 0 or negative reset to 1 and
            // disable minus.
            if (value > 0 && value != 1) {
                goodsDel.setEnabled(true);
                goodsDel.setImageResource(R.mipmap.icon_jian_kedianji);
                // Example: stock 5 and value 7 give count 5, a disabled plus button and the toast.
                if (value > selectedSku.getStock()) {
                    this.count = selectedSku.getStock();
                    goodsAdd.setEnabled(false);
                    goodsAdd.setImageResource(R.mipmap.icon_jia_bukedianji);
                    ToastUtil.show("没有更多库存了");
                } else {
                    this.count = value;
                    goodsAdd.setEnabled(true);
                    goodsAdd.setImageResource(R.mipmap.icon_jia_kedianji);
                }
            } else {
                this.count = 1;
                goodsDel.setEnabled(false);
                goodsDel.setImageResource(R.mipmap.icon_jian_bukedianji);
            }
            String quantity = "" + count;
            goodsInput.setText(quantity);
            goodsInput.setSelection(quantity.length());
            // Reported every time stock allows, even when count did not change.
            callback.getCount(count);
        } else {
            ToastUtil.show("库存不足");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes match the jumpForResult calls in onClick: 18 comes from buying, 20 from
        // adding to the cart (the cart button, or the buy button with type 2). Only result code 19
        // resumes the interrupted action.
        switch (requestCode) {
            case 18://直接购买登录
                if (resultCode == 19) {
                    callback.buyNow();
                }
                break;

            case 20://加入购物车登录
                if (resultCode == 19) {
                    callback.addToCart();
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_goods_close) {//关闭按钮
            dismiss();
        } else if (id == R.id.iv_goods_del) {//减
            // At count 1 this passes 0, which setCount turns back into 1; getCount is then
            // reported a second time with the same value.
            setCount(count - 1);
            callback.getCount(count);
        } else if (id == R.id.iv_goods_add) {//加
            setCount(count + 1);
            callback.getCount(count);
        } else if (id == R.id.et_goods_input) {//全选
            // Selecting all lets a typed number replace the old one instead of being appended.
            Selection.selectAll(goodsInput.getText());
        } else if (id == R.id.tv_goods_cart) {//加入购物车
            // Each action checks in the same order: a specification is chosen, the user is not the
            // owner, and the user is logged in. Without a login, LoginFragment opens and
            // onActivityResult finishes the action.
            if (0 == selectedSku.getId()) {
                ToastUtil.show("请选择商品规格");
                return;
            }
            if (isOwner) {
                ToastUtil.show("不能添加自己的商品到购物车");
                return;
            }
            if (!AppUser.isLogin()) {
                JumpUtil.jumpForResult(this, LoginFragment.class.getName(), "登录", 20);
                return;
            }
            callback.addToCart();
        } else if (id == R.id.tv_goods_buy) {//立即购买
            if (0 == selectedSku.getId()) {
                ToastUtil.show("请选择商品规格");
                return;
            }
            // A type other than 1, 2 or 3 makes the buy button do nothing after the specification
            // check.
            switch (type) {
                case 1:
                case 3:
                    if (isOwner) {
                        ToastUtil.show("不能购买自己的商品");
                        return;
                    }
                    if (!AppUser.isLogin()) {
                        JumpUtil.jumpForResult(this, LoginFragment.class.getName(), "登录", 18);
                        return;
                    }
                    callback.buyNow();
                    break;
                case 2:
                    if (isOwner) {
                        ToastUtil.show("不能添加自己的商品到购物车");
                        return;
                    }
                    if (!AppUser.isLogin()) {
                        JumpUtil.jumpForResult(this, LoginFragment.class.getName(), "登录", 20);
                        return;
                    }
                    callback.addToCart();
                    break;
            }
        }
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    /**
     * Hooks through which the dialog reports the selected Sku, the quantity and the final action
     * to its caller.
     */
    public interface Callback {
        void getSelectedSku(Sku sku);

        void getCount(int count);

        void buyNow();

        void addToCart();
    }
}
