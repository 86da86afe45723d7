/*
 * Shows a list of goods, passed in the fragment arguments, under a column title, with a cart badge
 * and a cart icon on each row. onCreate reads the arguments and builds the adapter before
 * findViews attaches it to the RecyclerView. A row tap opens the goods detail. The cart icon posts
 * an add-to-cart request and then refreshes the cart count, which onResume also refreshes. The
 * header buttons close the activity or open the cart, and a user who is not logged in is sent to
 * the visitor login first.
 */
package net.bravivan.yilive.main.home;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.goods.GoodsDetailFragment;
import net.bravivan.yilive.main.CartNewFragment;
import net.bravivan.yilive.main.home.entity.BuyGood;
import net.bravivan.yilive.user.LoginFragment;
import net.bravivan.yilive.utils.ParcelableData;
import net.bravivan.yilive.utils.Thumbnail;
import net.bravivan.yilive.utils.ToastUtil;

import win.smartown.library.easyAdapter.ColorDivider;
import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

public class BuyGoodMoreFragment extends BaseNotifyFragment implements View.OnClickListener {
    /**
     * Decoded from the "goodsList" argument. The adapter reads it without a null check, so it must
     * be set before the list is laid out.
     */
    private List<BuyGood.Goods> goodsList;
    private String columnName;
    private ContainerActivity activity;
    private TextView goodMoreCount;
    private EasyAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_buy_good_more);
        // init must run before findViews, because findViews hands the adapter created in init to
        // the RecyclerView; the layout is set first so findViews can look up its views.
        init();
        findViews();
    }

    private void init() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("goodsList")) {
                goodsList =  ParcelableData.convertList(bundle.getString("goodsList"), BuyGood.Goods.class);
            }
            if (bundle.containsKey("columnName")) {
                columnName = bundle.getString("columnName");
            }
        }
        activity = getContainerActivity();
        activity.hideNavigationBar();
        initAdapter();
    }

    private void initAdapter() {
        adapter = new EasyAdapter(getContext()) {
            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                // Only the first image is shown, as a 230 thumbnail, so every goods item needs at
                // least one entry in its image list.
                final BuyGood.Goods goods = goodsList.get(position);
                String images = Thumbnail.get230(goods.getImageList().get(0));
                ImageLoadUtils.loadImage(getContext(), images,
                        holder.getImageView(R.id.img_good));
                holder.getTextView(R.id.good_name).setText(goods.getName());
                String areaFullNameStr = goods.getAreaFullName();
                String areaotherStr = goods.getAreaother();
                // Both empty values and the literal text "null" count as missing, so the word null
                // never reaches the address. For example, full name "A" with other "null" gives
                // "A".
                if (TextUtils.isEmpty(areaFullNameStr) || "null".equals(areaFullNameStr)) {
                    areaFullNameStr = "";
                }
                if (TextUtils.isEmpty(areaotherStr) || "null".equals(areaotherStr)) {
                    areaotherStr = "";
                }
                String addressStr = areaFullNameStr + areaotherStr;
                holder.getTextView(R.id.good_address).setText(addressStr);

                TextView goodPrice = holder.getTextView(R.id.good_price);
                TextView payTextView = holder.getTextView(R.id.good_pay_count);
                long payFalseCount = goods.getPayFalseCount();
                // Counts of 10000 and above are shown in units of ten thousand with one decimal;
                // for example, 12345 gives 1.2345, printed as 1.2. A count of 9999 is still shown
                // in full.
                if (payFalseCount > 9999) {
                    String soldWanText = "已售" + String.format(Locale.CHINA, "%.1f", (payFalseCount / 10000.0)) + "万件";
                    payTextView.setText(soldWanText);
                } else {
                    String soldCountText = "已售" + payFalseCount + "件";
                    payTextView.setText(soldCountText);
                }

                holder.getTextView(R.id.good_spec).setText(goods.getNorm());
                double maxPrice = goods.getMaxPrice();
                double minPrice = goods.getMinPrice();
                // The minimum is shown only when it is positive and not above the maximum. Min 10
                // with max 25 shows 10; min 0 or min 30 with max 25 shows 25.
                if (minPrice > 0 && minPrice <= maxPrice) {
                    goodPrice.setText(Utils.getRMBMoneyString(minPrice));
                } else {
                    goodPrice.setText(Utils.getRMBMoneyString(maxPrice));
                }

                // Rows whose isOwner returns 1 hide the cart icon. Otherwise the listener is set
                // again on every bind, so a recycled row adds the goods currently bound to it.
                if (goods.isOwner() == 1) {
                    holder.getImageView(R.id.img_cart).setVisibility(View.GONE);
                } else {
                    holder.getImageView(R.id.img_cart).setVisibility(View.VISIBLE);
                    holder.getImageView(R.id.img_cart).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addCart(goods);
                        }
                    });
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GoodsDetailFragment.showGoodsDetail(getContext(), "", "" + goods.getId());
                    }
                });
            }

            @Override
            public int getItemCount() {
                return goodsList.size();
            }

            @Override
            public int getItemLayout(int viewType) {
                return R.layout.item_buy_good_classification_data;
            }
        };
    }

    private void addCart(BuyGood.Goods goods) {
        // Does nothing when init obtained no container activity. Adds one unit of the goods by its
        // id. On success it shows a toast and refreshes the badge; a server-side failure shows the
        // server's message, and a request failure shows a generic retry toast.
        if (activity != null) {
            if (!AppUser.isLogin()) {
                LoginFragment.loginVisitor(activity);
            } else {
                request(RequestBuilder.post()
                        .url("https://api.shop.example/collection/addShopCart").addParameter("spuId", "" + goods.getId())
                        .addParameter("number", "1"), new RequestListener() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onFail(Throwable e) {
                        hideLoading();
                        ToastUtil.show("发生未知错误，请重试！");
                    }

                    @Override
                    public void onSuccess(Response result) {
                        hideLoading();
                        if (result.isSuccess()) {
                            ToastUtil.show("加入购物车成功");
                            getCartCount();
                        } else {
                            ToastUtil.show(result.getMessage());
                        }
                    }
                });
            }
        }
    }

    /**
     * Runs only for logged-in users, and request failures are ignored, leaving the badge
     * unchanged. A positive count fills the badge; zero or less empties it. Visibility then
     * follows whether the text is empty.
     */
    private void getCartCount() {
        if (AppUser.isLogin()) {
            request(RequestBuilder.get()
                    .url("https://api.shop.example/collection/count"), new RequestListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFail(Throwable e) {
                }

                @Override
                public void onSuccess(Response result) {
                    if (result.isSuccess()) {
                        // The response data is read directly as an int.
                        int count = result.getData().getAsInt();
                        if (count > 0) {
                            String countStr = "" + count;
                            goodMoreCount.setText(countStr);
                        } else {
                            goodMoreCount.setText("");
                        }
                        goodMoreCount.setVisibility(goodMoreCount.length() > 0 ? View.VISIBLE : View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        // Runs on every resume, so the badge picks up cart changes made on other screens.
        getCartCount();
        super.onResume();
    }

    @Override
    protected void findViews() {
        RecyclerView recyclerView = (RecyclerView) findView(R.id.recycler_view);
        // Rows are separated by a #efefef color divider.
        ColorDivider divider = new ColorDivider(Color.parseColor("#efefef"), 2);
        recyclerView.addItemDecoration(divider);
        LinearLayoutManager goodLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(goodLayoutManager);
        recyclerView.setAdapter(adapter);

        findView(R.id.good_more_back).setOnClickListener(this);
        findView(R.id.good_more_car).setOnClickListener(this);
        TextView goodMoreTitle = (TextView) findView(R.id.good_more_title);
        // Assigned here, after init, and written later from getCartCount's callback, so that
        // callback depends on findViews having run.
        goodMoreCount = (TextView) findView(R.id.good_more_count);
        // columnName stays null when the argument is missing.
        goodMoreTitle.setText(columnName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.good_more_back://返回
                if (activity != null) {
                    activity.finish();
                }
                break;
            case R.id.good_more_car:
                if (!AppUser.isLogin()) {
                    LoginFragment.loginVisitor(activity);
                } else {
                    Bundle bundle = new Bundle();
                    // The cart screen receives inFragment set to true in its arguments.
                    bundle.putBoolean("inFragment", true);
                    JumpUtil.jump(activity, CartNewFragment.class.getName(), "购物车", bundle);
                }
                break;
        }
    }
}
