/*
 * Shows the user's card bag as three short lists (small shopping cards, other cards such as
 * shopping, meal and ticket coupons, and user coupons) and a reminder to set a payment password.
 * The view is built in onCreate, then onViewCreated logs in to the payment service and checks
 * whether a payment password exists. Each onResume reloads the three lists in a fixed chain. Row
 * views carry string tags plus position tags, and the single onClick method uses them to open the
 * matching detail screen. Card backgrounds are cropped bitmaps cached per drawable id, and used or
 * voided coupons get a grayscale copy.
 */
package net.bravivan.yilive.card;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.largeimage.LargeImageView;
import net.bravivan.library.request.PageData;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.SharedPreferenceUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.card.entity.CardCoupon;
import net.bravivan.yilive.card.entity.CardOther;
import net.bravivan.yilive.card.entity.CardShop;
import net.bravivan.yilive.goods.GoodsDetailFragment;
import net.bravivan.yilive.money.SetPayPwdFragment;
import net.bravivan.yilive.money.entity.Account;
import net.bravivan.yilive.money.entity.QDZRequestListener;
import net.bravivan.yilive.money.entity.Response;
import net.bravivan.yilive.money.entity.WalletUser;
import net.bravivan.yilive.utils.ToastUtil;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

/**
 * Acts as the click listener for both the fixed buttons and every list row. Rows are told apart by
 * their view tags rather than their ids.
 */
public class CardBagMineFragment extends BaseNotifyFragment implements View.OnClickListener {
    private Context context;
    private LinearLayout cardShopLayout; //小卡列表布局
    private LinearLayout cardOtherLayout; //大卡列表布局
    private LinearLayout setPayPwdLayout; //设置支付密码提醒布局
    /**
     * Maps a drawable resource id to its cropped bitmap, so each background is cut only once for
     * the fragment's lifetime.
     */
    private SparseArray<Bitmap> imgCache;
    private TextView cardShopAll;//小卡全部文字
    private TextView cardOtherAll;//大卡全部文字
    private TextView tvCardCoupon;//优惠券标题文字
    private List<CardShop> cardShopList; //小卡list
    private List<CardOther> cardOtherList; //大卡list
    private List<CardCoupon> cardCouponList; //优惠券list
    private EasyAdapter cardShopAdapter; //小卡适配器
    private EasyAdapter cardOtherAdapter; //大卡适配器
    private EasyAdapter cardCouponAdapter; //优惠券卡适配器
    /**
     * Set by the small-card request and read later in the coupon callback. The empty layout is
     * shown only when both the small cards and the coupons come back empty.
     */
    private boolean cardShopListIsNull; //小卡列表是否为空
    /**
     * 判断支付密码是否设置的字段
     */
    private String payPwdStateStr;
    //版本的名称
    private String currVersionName;
    /**
     * Holds the version name saved when the user last closed the password reminder. The reminder
     * stays hidden while this equals currVersionName.
     */
    private String saveVersionName;

    /**
     * init must run before findViews, because findViews attaches the adapters that init creates to
     * the RecyclerViews. setContentView must also come before findViews so the view ids can be
     * found.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        setContentView(R.layout.fragment_card_bag_mine);
        setEmptyLayoutId(R.layout.empty_card_bag);
        findViews();
    }

    /**
     * The password reminder check is started here only. It runs once per view creation, not on
     * every resume, unlike the card lists.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        loginZFSys();
    }

    /**
     * Reloads the card lists each time the fragment becomes visible, so changes made on a detail
     * or activation screen show up on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        getCardShopListForThree();
    }

    /**
     * 初始化的工作
     */
    private void init() {
        // Context is captured before the adapters are built, because every EasyAdapter is
        // constructed with it.
        hideNavigationBar();
        context = getContext();
        imgCache = new SparseArray<>();

        //小卡适配器
        cardShopAdapter = new EasyAdapter(context) {
            @Override
            public int getItemCount() {
                return cardShopList == null ? 0 : cardShopList.size();
            }

            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                // The list is still null until the first request succeeds. getItemCount returns 0
                // in that state, so this branch guards against binding before any data exists.
                if (cardShopList != null) {
                    CardShop cardShop = cardShopList.get(position);
                    int status = cardShop.getStatus();
                    showCardShopData(cardShop, status, holder);
                    //item的点击事件
                    LinearLayout itemLayout = holder.getView(R.id.ll_card_shop);
                    // The plain tag names the list and the keyed tag holds the row position.
                    // onClick's default branch reads both to pick the detail screen and the item.
                    itemLayout.setOnClickListener(CardBagMineFragment.this);
                    itemLayout.setTag("cardShop");
                    itemLayout.setTag(R.id.card_shop_index, position);
                }
            }

            @Override
            public int getItemLayout(int i) {
                return R.layout.item_card_shop;
            }
        };
        //大卡适配器
        cardOtherAdapter = new EasyAdapter(context) {
            @Override
            public int getItemCount() {
                return cardOtherList == null ? 0 : cardOtherList.size();
            }

            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                if (cardOtherList != null) {
                    CardOther cardOther = cardOtherList.get(position);
                    int status = cardOther.getStatus();
                    showCardOtherData(cardOther, status, holder);
                    //item的点击事件
                    LinearLayout itemLayout = holder.getView(R.id.ll_card_other);
                    itemLayout.setOnClickListener(CardBagMineFragment.this);
                    itemLayout.setTag("cardOther");
                    itemLayout.setTag(R.id.card_other_index, position);
                }
            }

            @Override
            public int getItemLayout(int i) {
                return R.layout.item_card_other;
            }
        };
        //优惠券适配器
        cardCouponAdapter = new EasyAdapter(context) {
            @Override
            public int getItemCount() {
                return cardCouponList == null ? 0 : cardCouponList.size();
            }

            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                if (cardCouponList != null) {
                    // Coupons reuse the other-card row layout, so the same ll_card_other and
                    // card_other_* ids are filled here.
                    CardCoupon cardOther = cardCouponList.get(position);
                    String status = cardOther.getState();
                    showCardCouponData(cardOther, status, holder);
                    //item的点击事件
                    LinearLayout itemLayout = holder.getView(R.id.ll_card_other);
                    // Only coupons whose state is "未使用" open a detail screen when tapped.
                    if ("未使用".contentEquals(status)) {
                        itemLayout.setOnClickListener(CardBagMineFragment.this);
                        itemLayout.setTag("cardCoupon");
                        itemLayout.setTag(R.id.card_coupon_index, position);
                    } else {
                        // Clearing the listener and tag matters because rows are recycled. Without
                        // it, a row that once showed an unused coupon would stay clickable after
                        // being rebound to a used one.
                        itemLayout.setOnClickListener(null);
                        itemLayout.setTag(null);
                    }
                }
            }

            @Override
            public int getItemLayout(int i) {
                return R.layout.item_card_other;
            }
        };

        //设置支付密码的提示布局
        try {
            // Reads the installed app's version name. It is compared with saveVersionName to
            // decide whether the payment password reminder may show.
            PackageManager packageManage = context.getPackageManager();
            PackageInfo packageInfo = packageManage.getPackageInfo(context.getPackageName(), 0);
            currVersionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } finally {
            // Placed in finally so the saved version name is read even if the package lookup
            // throws.
            saveVersionName = SharedPreferenceUtil.getStringContent(context, "versionName", "");
        }
    }

    /**
     * All three lists sit inside one outer layout. Nested scrolling is turned off so the page
     * scrolls as a whole and each list shows every row it holds.
     */
    @Override
    protected void findViews() {
        cardShopLayout = findView(R.id.card_shop_layout);
        cardOtherLayout = findView(R.id.card_other_layout);
        setPayPwdLayout = findView(R.id.set_pay_pwd_layout);
        cardShopAll = findView(R.id.card_shop_all);
        cardOtherAll = findView(R.id.card_other_all);
        tvCardCoupon = findView(R.id.tv_card_coupon);
        // These RecyclerViews are local variables because only their adapters are used after
        // setup.
        RecyclerView shopRecyclerView = findView(R.id.card_shop_recycler);
        RecyclerView otherRecyclerView = findView(R.id.card_other_recycler);
        RecyclerView couponRecyclerView = findView(R.id.card_coupon_recycler);
        //升级性能
        shopRecyclerView.setHasFixedSize(true);
        otherRecyclerView.setHasFixedSize(true);
        couponRecyclerView.setHasFixedSize(true);
        //取消动画
        shopRecyclerView.setAnimation(null);
        otherRecyclerView.setAnimation(null);
        couponRecyclerView.setAnimation(null);
        //取消滑动嵌套
        shopRecyclerView.setNestedScrollingEnabled(false);
        otherRecyclerView.setNestedScrollingEnabled(false);
        couponRecyclerView.setNestedScrollingEnabled(false);
        //设置Adapter
        LinearLayoutManager shopLayoutManager = new LinearLayoutManager(context);
        LinearLayoutManager otherLayoutManager = new LinearLayoutManager(context);
        LinearLayoutManager couponLayoutManager = new LinearLayoutManager(context);
        shopRecyclerView.setLayoutManager(shopLayoutManager);
        otherRecyclerView.setLayoutManager(otherLayoutManager);
        couponRecyclerView.setLayoutManager(couponLayoutManager);
        shopRecyclerView.setAdapter(cardShopAdapter);
        otherRecyclerView.setAdapter(cardOtherAdapter);
        couponRecyclerView.setAdapter(cardCouponAdapter);
        //全部附上去点事件
        cardShopAll.setOnClickListener(this);
        cardOtherAll.setOnClickListener(this);
        //返回
        findView(R.id.container_navigation_bar_back).setOnClickListener(this);
        //激活新卡
        findView(R.id.add_new_card).setOnClickListener(this);
        //设置支付密码
        findView(R.id.set_pay_pwd).setOnClickListener(this);
        //关闭设置支付密码提醒
        findView(R.id.tip_close_btn).setOnClickListener(this);
    }

    /**
     * 判断小卡数据
     * p为status状态码
     */
    private void showCardShopData(CardShop shop, int p, EasyViewHolder holder) {
        // Background and alpha depend on status: 3 is the usable look and 6 is the used look. The
        // background tier comes from the face value, while the digits shown are the current
        // balance.
        double faceValue = shop.getFaceValue();
        //卡的背景图片
        LargeImageView cardBG = (LargeImageView) holder.getView(R.id.card_shop_bg);
        cardBG.setEnabled(false);
        //面值部分
        LinearLayout cardFaceValue = (LinearLayout) holder.getView(R.id.card_shop_faceValue);
        //余额
        TextView cardBalance = holder.getTextView(R.id.card_shop_balance);
        // The balance color is reset on every bind because the 5000–10000 tier turns it white. A
        // recycled holder would otherwise keep white text for a lower tier.
        cardBalance.setTextColor(getResources().getColor(R.color.textColorPrimary));
        switch (p) {
            // Face value tiers: up to 200, above 200 to 500, above 500 to 1000, above 1000 to
            // 2000, above 2000 to 5000, above 5000 to 10000, and above 10000. For example, 300
            // falls in the second tier and gets card_wubai_bg_v3, and 8000 gets card_yiwan_bg_v3
            // with white balance text.
            case 3:
                //卡能使用的显示
                cardFaceValue.setAlpha(1.0f);
                cardBalance.setAlpha(1.0f);
                //根据面值改变卡片底图
                if (faceValue <= 200) {
                    cardBG.setImage(getImg(R.mipmap.card_liangbai_bg_v3));
                } else if (faceValue > 200 && faceValue <= 500) {
                    cardBG.setImage(getImg(R.mipmap.card_wubai_bg_v3));
                } else if (faceValue > 500 && faceValue <= 1000) {
                    cardBG.setImage(getImg(R.mipmap.card_yiqian_bg_v3));
                } else if (faceValue > 1000 && faceValue <= 2000) {
                    cardBG.setImage(getImg(R.mipmap.card_liangqian_bg_v3));
                } else if (faceValue > 2000 && faceValue <= 5000) {
                    cardBG.setImage(getImg(R.mipmap.card_wuqian_bg_v3));
                } else if (faceValue > 5000 && faceValue <= 10000) {
                    cardBG.setImage(getImg(R.mipmap.card_yiwan_bg_v3));
                    // Only this tier changes the text color, which suits its background.
                    cardBalance.setTextColor(Color.WHITE);
                } else {
                    cardBG.setImage(getImg(R.mipmap.card_wuwan_bg_v3));
                }

                break;
            case 6:
                //卡已使用的显示
                cardBG.setImage(getImg(R.mipmap.card_none_bg_v3));
                cardFaceValue.setAlpha(0.5f);
                cardBalance.setAlpha(0.5f);
                break;
        }
        //余额
        String cardBalanceString = Utils.getMoneyString(shop.getBalance());
        // The formatted balance is split at its first ".", so the integer and decimal parts go to
        // separate text views. For example, "12.50" becomes "12" and "50".
        String cardBalanceStart = cardBalanceString.substring(0, cardBalanceString.indexOf("."));
        String cardBalanceEnd = cardBalanceString.substring(cardBalanceString.indexOf(".") + 1, cardBalanceString.length());
        TextView cardSpanStartView = holder.getTextView(R.id.card_shop_start);
        TextView cardSpanEndView = holder.getTextView(R.id.card_shop_end);
        cardSpanStartView.setText(cardBalanceStart);
        cardSpanEndView.setText(cardBalanceEnd);
        //使用范围
        TextView appointType = holder.getTextView(R.id.tv_use_area);
        // An appoint type of 0 means the card can be used across the whole platform. Any other
        // value means its use is limited to a range.
        if (shop.getAppointType() == 0) {
            appointType.setText("全平台通用");
        } else {
            appointType.setText("限制范围使用");
        }
    }

    /**
     * 判断大卡数据
     * p为status状态码
     */
    private void showCardOtherData(CardOther other, int p, EasyViewHolder holder) {
        //1、购物券  2、餐票券  3、门票券
        int cardKind = other.getCardKind();
        String activityName = other.getActivityName();
        holder.getTextView(R.id.card_other_name).setText(activityName);
        //类型
        TextView type = holder.getTextView(R.id.card_other_type);
        //背景图
        LargeImageView cardBG = (LargeImageView) holder.getView(R.id.card_other_bg);
        cardBG.setEnabled(false);
        // Card kind picks both the type label and the background. Any other kind value gets the
        // shopping background and leaves the type text as it was.
        switch (cardKind) {
            case 1:
                type.setText("购物券");
                cardBG.setImage(getImg(R.mipmap.card_other_gouwu_v331));
                break;
            case 2:
                type.setText("餐票券");
                cardBG.setImage(getImg(R.mipmap.card_other_canpiao_v331));
                break;
            case 3:
                type.setText("门票券");
                cardBG.setImage(getImg(R.mipmap.card_other_menpiao_v331));
                break;
            default:
                cardBG.setImage(getImg(R.mipmap.card_other_gouwu_v331));
                break;
        }
        //是否可用
        TextView use = holder.getTextView(R.id.card_other_use);
        // Status 3 shows full opacity with "待使用" and 6 shows half opacity with "已使用". Here the
        // alpha goes on the background view, unlike small cards, which fade the text.
        switch (p) {
            case 3:
                cardBG.setAlpha(1.0f);
                use.setText("待使用");
                break;
            case 6:
                cardBG.setAlpha(0.5f);
                use.setText("已使用");
                break;
        }
        //面值
        String cardFaceValueString = Utils.getMoneyString(other.getFaceValue());
        String cardBalanceStart = cardFaceValueString.substring(0, cardFaceValueString.indexOf("."));
        String cardBalanceEnd = cardFaceValueString.substring(cardFaceValueString.indexOf(".") + 1, cardFaceValueString.length());
        TextView cardSpanStartView = holder.getTextView(R.id.card_other_start);
        TextView cardSpanEndView = holder.getTextView(R.id.card_other_end);
        cardSpanStartView.setText(cardBalanceStart);
        cardSpanEndView.setText(cardBalanceEnd);
    }

    /**
     * 判断优惠券数据
     */
    private void showCardCouponData(CardCoupon cardCoupon, String p, EasyViewHolder holder) {
        // These fixed texts are set first and then overridden per state. The row layout is shared
        // with other cards, so the name and type views must be rewritten on every bind.
        holder.getTextView(R.id.card_other_name).setText("优惠券");
        holder.getTextView(R.id.card_other_type).setText("点击立即使用");
        //背景图
        LargeImageView cardBG = (LargeImageView) holder.getView(R.id.card_other_bg);
        cardBG.setEnabled(false);
        //是否可用
        TextView use = holder.getTextView(R.id.card_other_use);
        // Unused and pending-payment coupons show the normal shopping background. Used and voided
        // coupons show a grayscale copy of it.
        switch (p) {
            case "未使用":
                cardBG.setImage(getImg(R.mipmap.card_other_gouwu_v331));
                cardBG.setAlpha(1.0f);
                use.setText("未使用");
                holder.getTextView(R.id.card_other_type).setText("点击立即使用");
                break;
            case "已使用":
                cardBG.setImage(grayBitMap());
                use.setText("已使用");
                break;
            case "已作废":
                cardBG.setImage(grayBitMap());
                use.setText("已作废");
                break;
            case "待付款":
                cardBG.setImage(getImg(R.mipmap.card_other_gouwu_v331));
                cardBG.setAlpha(1.0f);
                use.setText("待付款");
                break;
        }
        //面值
        String cardFaceValueString = Utils.getBigMoney(cardCoupon.getFaceAmount());
        // This uses the same first-"." split as the card rows, applied to the string from
        // Utils.getBigMoney for the coupon's face amount.
        String cardBalanceStart = cardFaceValueString.substring(0, cardFaceValueString.indexOf("."));
        String cardBalanceEnd = cardFaceValueString.substring(cardFaceValueString.indexOf(".") + 1, cardFaceValueString.length());
        TextView cardSpanStartView = holder.getTextView(R.id.card_other_start);
        TextView cardSpanEndView = holder.getTextView(R.id.card_other_end);
        cardSpanStartView.setText(cardBalanceStart);
        cardSpanEndView.setText(cardBalanceEnd);
    }


    /**
     * 内存中获取图片，重置图片大小
     */
    private Bitmap getImg(@DrawableRes int imgID) {
        // The drawable is loaded on every call, even when a cached crop exists. It must be a
        // BitmapDrawable for the cast to hold.
        Drawable img = getResources().getDrawable(imgID);
        Bitmap cardImgOld = ((BitmapDrawable) img).getBitmap();
        Bitmap cardImgNew;
        // A cached entry is returned as is, so every row using the same drawable shares one Bitmap
        // instance.
        if (imgCache.get(imgID) != null) {
            cardImgNew = imgCache.get(imgID);
        } else {
            //去掉下方背景的显示
            int imgWidth = img.getIntrinsicWidth(); //图片宽
            int imgHeight = img.getIntrinsicHeight(); //图片高
            // Keeps the top 72% of the image and drops the lower part of the background. For
            // example, an image 400 px high gives a crop of (int)(400 * 0.72) = 288 px starting at
            // the top edge.
            cardImgNew = Bitmap.createBitmap(cardImgOld, 0, 0, imgWidth, (int) (imgHeight * 0.72));
            imgCache.append(imgID, cardImgNew);
        }
        return cardImgNew;
    }

    /**
     * 灰度显示图片
     */
    private Bitmap grayBitMap() {
        // Starts from the cached crop of the shopping background, so the gray version has the same
        // cropped size.
        Bitmap bm = getImg(R.mipmap.card_other_gouwu_v331);
        int width = bm.getWidth();
        int height = bm.getHeight();
        // Stays null if creating or drawing the bitmap throws, and the caller passes that result
        // straight to setImage.
        Bitmap grayBitMap = null;
        try {
            //新建一个和原图一样大小的bitmap
            grayBitMap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            //把创建的空白bitmap绑定到画布上
            Canvas canvas = new Canvas(grayBitMap);
            //画笔
            Paint paint = new Paint();
            //颜色矩阵
            ColorMatrix cm = new ColorMatrix();
            //饱和度设置为0，即灰度
            cm.setSaturation(0);
            //颜色矩阵过滤器
            ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
            //画笔过滤颜色
            paint.setColorFilter(f);
            //把原图画在canvas上
            canvas.drawBitmap(bm, 0, 0, paint);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A new gray bitmap is built on every call rather than cached, so each used or voided
        // coupon row allocates its own copy.
        return grayBitMap;
    }

    @Override
    public void onClick(View v) {
        // Fixed buttons are matched by view id. Anything else falls through to the default branch,
        // which reads the row tags set in the adapters.
        switch (v.getId()) {
            case R.id.container_navigation_bar_back: //返回
                ContainerActivity containerActivity = getContainerActivity();
                if (containerActivity != null) {
                    containerActivity.finish();
                }
                break;
            case R.id.add_new_card: //激活新卡
                JumpUtil.jump(context, CardAddFragment.class.getName(), "激活新卡");
                break;
            case R.id.card_shop_all: //卡包全部
                JumpUtil.jump(context, CardShopListFragment.class.getName(), "我的卡包");
                break;
            case R.id.card_other_all: //其他卡券全部
                JumpUtil.jump(context, CardOtherListFragment.class.getName(), "我的卡券");
                break;
            case R.id.set_pay_pwd: //设置支付密码
                JumpUtil.jump(context, SetPayPwdFragment.class.getName(), "设置支付密码");
                break;
            case R.id.tip_close_btn: //关闭设置支付密码提醒
                // Saving the current version name makes saveVersionName equal to it on the next
                // load. checkPwdState then keeps the reminder hidden until the app's version name
                // changes.
                setPayPwdLayout.setVisibility(View.GONE);
                SharedPreferenceUtil.saveStringContent(context, "versionName", currVersionName);
                break;
            default: //点击事件标志
                // Rows set a String tag, so the cast holds for row clicks. The keyed index tag
                // gives the position used to look up the item in the current list.
                String tag = (String) v.getTag();
                switch (tag) {
                    case "cardShop":
                        // The index refers to the list as it was when the row was bound. A reload
                        // on resume replaces the list before the adapter rebinds.
                        jumpCardShopDetail((int) v.getTag(R.id.card_shop_index));
                        break;
                    case "cardOther":
                        jumpCardOtherDetail((int) v.getTag(R.id.card_other_index));
                        break;
                    case "cardCoupon":
                        jumpCardCouponDetail((int) v.getTag(R.id.card_coupon_index));
                        break;
                }
                break;
        }
    }

    /**
     * 跳转到小卡详情
     */
    private void jumpCardShopDetail(int position) {
        // Passes the item from the current list to the detail screen's static show helper.
        CardShop cardShop = cardShopList.get(position);
        CardShopDetailFragment.show(context, cardShop);
    }

    /**
     * 跳转到大卡详情
     */
    private void jumpCardOtherDetail(int position) {
        CardOther cardOther = cardOtherList.get(position);
        CardOtherDetailFragment.show(context, cardOther);
    }

    /**
     * 跳转到优惠券卡详情
     */
    private void jumpCardCouponDetail(int position) {
        // Coupons open the goods detail page for the coupon's SPU id rather than a card detail
        // screen, with an empty string as the other argument.
        CardCoupon card = cardCouponList.get(position);
        GoodsDetailFragment.showGoodsDetail(context, "", card.getSpuId());
    }

    /**
     * 登录支付系统
     */
    private void loginZFSys() {
        // Posts the store flag and the user's sn to the payment service and saves its cookie.
        // checkPwdState depends on that cookie, so it is only called after this login succeeds.
        request(RequestBuilder.post().
                        url("https://pay.service.example/api/user/login").
                        saveCookie("https://pay.service.example").
                        addParameter("isStore", "4").
                        addParameter("sn", AppUser.getSn())
                , new QDZRequestListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(Response response) {
                        // On success the account is stored in the static WalletUser before the
                        // password check runs. Failures, both network and server-side, show at
                        // most a toast and leave the reminder hidden.
                        if (response.isSuccess()) {
                            Account account = response.convert(Account.class);
                            WalletUser.setAccount(account);
                            checkPwdState();
                        } else {
                            ToastUtil.show(response.getMsg());
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {

                    }
                });
    }

    /**
     * 判断是否设置支付密码
     */
    private void checkPwdState() {
        // Sends the session cookie saved by loginZFSys, which is why this call is chained from the
        // login success callback instead of being made on its own.
        request(RequestBuilder.post().
                        url("https://pay.service.example/user/account/isAreadySetPayPwd").
                        useCookie("https://pay.service.example")
                , new QDZRequestListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(Response response) {
                        if (response.isSuccess()) {
                            // Reads the "isSet" string from the response body. Only the exact
                            // value "no" can lead to the reminder being shown.
                            payPwdStateStr = response.getDatabody().getAsJsonObject().get("isSet").getAsString();
                            if ("no".equals(payPwdStateStr)) {
                                // The reminder is shown only when no password is set and the user
                                // has not closed it for this version name. Closing it in onClick
                                // saves the current version name, which hides it here afterwards.
                                if (!currVersionName.equals(saveVersionName)) {
                                    setPayPwdLayout.setVisibility(View.VISIBLE);
                                } else {
                                    setPayPwdLayout.setVisibility(View.GONE);
                                }
                            } else {
                                setPayPwdLayout.setVisibility(View.GONE);
                            }
                        } else {
                            ToastUtil.show(response.getMsg());
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {

                    }
                });
    }

    /**
     * Starts the three-request load chain and shows the loading indicator. Only page 1 with 3
     * items is requested, and the full list is reached through "查看全部".
     */
    private void getCardShopListForThree() {
        request(RequestBuilder.get().
                        url("https://api.service.example/shopIngCard/listShopIngCardInfo").
                        addParameter("pageNo", "1").
                        addParameter("pageSize", "3")
                , new RequestListener() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onSuccess(net.bravivan.library.request.Response response) {
                        if (response.isSuccess()) {
                            PageData pageData = response.convertDataToObject(PageData.class);
                            //获取卡包list
                            cardShopList = pageData.convertData(CardShop.class);
                            // An empty first page hides the whole small-card section and records
                            // that fact for the coupon callback.
                            if (cardShopList.isEmpty()) {
                                cardShopLayout.setVisibility(View.GONE);
                                cardShopListIsNull = true;
                            } else {
                                cardShopListIsNull = false;
                                // The total count comes from the page data, not from the 3 rows
                                // returned. For example, a total of 5 shows "查看全部(5)", while a
                                // total of 3 hides the link because every card already fits.
                                int totalCount = pageData.getTotalCount();
                                if (totalCount > 3) {
                                    cardShopAll.setVisibility(View.VISIBLE);
                                    String allShopString = "查看全部(" + totalCount + ")";
                                    cardShopAll.setText(allShopString);
                                } else {
                                    cardShopAll.setVisibility(View.GONE);
                                }
                                cardShopLayout.setVisibility(View.VISIBLE);
                            }
                            cardShopAdapter.notifyDataSetChanged();
                            // The three lists load in a fixed chain: small cards, then other
                            // cards, then coupons. Each request starts only after the previous one
                            // succeeds. The loading indicator shown in the first request is hidden
                            // by the coupon request, by a failure or by an unsuccessful response.
                            // This order also guarantees cardShopListIsNull is set before the
                            // coupon callback reads it.
                            getCardOtherListForThree();
                        } else {
                            hideLoading();
                            ToastUtil.show(response.getMessage());
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        hideLoading();
                    }
                });
    }

    private void getCardOtherListForThree() {
        // Second link of the chain. It has no loading indicator of its own because the one from
        // the small-card request is still showing.
        request(RequestBuilder.get().
                        url("https://api.service.example/shopIngCard/listShopIngCardOtherInfo").
                        addParameter("pageNo", "1").
                        addParameter("pageSize", "3")
                , new RequestListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(net.bravivan.library.request.Response response) {
                        // This is handled like the small-card list, except that no emptiness flag
                        // is recorded. As a result, the other-card list does not affect whether
                        // the empty layout appears.
                        if (response.isSuccess()) {
                            PageData pageData = response.convertDataToObject(PageData.class);
                            //获取大卡list
                            cardOtherList = pageData.convertData(CardOther.class);
                            if (cardOtherList.isEmpty()) {
                                cardOtherLayout.setVisibility(View.GONE);
                            } else {
                                int totalCount = pageData.getTotalCount();
                                if (totalCount > 3) {
                                    cardOtherAll.setVisibility(View.VISIBLE);
                                    String allOtherString = "查看全部(" + totalCount + ")";
                                    cardOtherAll.setText(allOtherString);
                                } else {
                                    cardOtherAll.setVisibility(View.GONE);
                                }
                                cardOtherLayout.setVisibility(View.VISIBLE);
                            }
                            cardOtherAdapter.notifyDataSetChanged();
                            getCardCouponList();
                        } else {
                            hideLoading();
                            ToastUtil.show(response.getMessage());
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        hideLoading();
                    }
                });
    }

    private void getCardCouponList() {
        // Last link of the chain. It fetches the coupons in one list response with no paging
        // parameters.
        request(RequestBuilder.post().
                        url("https://api.service.example/coupon/findCouponForUserList")
                , new RequestListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(net.bravivan.library.request.Response response) {
                        // Hidden before checking the result, so the loading indicator ends on both
                        // success and server-side failure of this final request.
                        hideLoading();
                        if (response.isSuccess()) {
                            //优惠券卡包list
                            cardCouponList = response.convertDataToList(CardCoupon.class);

                            // The coupon title is only made visible here. An empty coupon list
                            // leaves it in whatever state the layout set.
                            if (!cardCouponList.isEmpty()) {
                                tvCardCoupon.setVisibility(View.VISIBLE);

                            } else {
                                //小卡列表是否为空
                                if (cardShopListIsNull) {
                                    // Reached only when both the coupons and the small cards are
                                    // empty. Other cards are not consulted.
                                    loadingEmpty();
                                }
                            }
                            // Notified in both branches, so an empty coupon list also clears any
                            // rows shown earlier.
                            cardCouponAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.show(response.getMessage());
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        hideLoading();
                    }
                });
    }
}
