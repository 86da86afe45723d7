/*
 * Builds the store owner's management dashboard. Each time the screen resumes it reloads the
 * owner's own store from the server, then shows its avatar, cover, name and fan count. Taps on the
 * menu tiles open other screens. refresh fetches the data, stores the parsed store in CircleInfo
 * and then calls initViews; a response marked unsuccessful closes the hosting activity instead.
 * The circle field stays null until the first successful response, so tiles that need it do
 * nothing before then, while the other tiles open their screens at once.
 */
package net.bravivan.yilive.circle;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.circle.comment.CommodityCommentFragment;
import net.bravivan.yilive.circle.entity.Circle;
import net.bravivan.yilive.circle.entity.CircleInfo;
import net.bravivan.yilive.circle.fans.CircleFansFragment;
import net.bravivan.yilive.goods.CommodityEditFragment;
import net.bravivan.yilive.goods.CommodityFreightFragment;
import net.bravivan.yilive.goods.CommodityManageFragment;
import net.bravivan.yilive.goods.circle.CommodityTypeFragment;
import net.bravivan.yilive.main.LiveFragment;
import net.bravivan.yilive.meeting.create.CreateSaleLiveFragment;
import net.bravivan.yilive.order.OrderMangeFragment;
import net.bravivan.yilive.product.CommodityRecommendFragment;
import net.bravivan.yilive.utils.ToastUtil;

/**
 * 店铺管理
 */
public class CircleNewManageFragment extends BaseNotifyFragment implements View.OnClickListener {

    /**
     * The hosting container, captured once in init. initViews, onClick and the rejected-response
     * branch return early when it is null.
     */
    private ContainerActivity activity;
    /**
     * One Bundle reused for every freight-template jump; in this class only the "onlyShow" key is
     * written to it.
     */
    private Bundle bundle;
    private Gson gson;

    private ImageView circlebg;        //店铺背景
    private ImageView cirIcon;     //头像
    private TextView cirTitle;      //名字
    private TextView circleCount;   //粉丝数

    /**
     * Assigned only from a successful refresh response and null before that.
     */
    private Circle circle;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView and findViews, so the activity reference and the Gson
        // instance exist before any view work.
        init();
        setContentView(R.layout.fragment_circle_manage);
        findViews();
    }

    private void init() {
        bundle = new Bundle();
        gson = GsonUtil.newGson();
        activity = getContainerActivity();
        // The layout has its own back control, which registerViews wires to finish the activity.
        hideNavigationBar();
    }

    @Override
    public void onResume() {
        // Reloads the store on every resume, so the dashboard shows fresh data each time the user
        // comes back to it.
        refresh();
        super.onResume();
    }

    @Override
    protected void findViews() {
        circlebg = (ImageView) findView(R.id.img_circle_bg);
        cirIcon = (ImageView) findView(R.id.fragment_circle_iv_icon);
        cirTitle = (TextView) findView(R.id.fragment_circle_tv_name);
        circleCount = (TextView) findView(R.id.fragment_circle_tv_fans);
        // Click wiring needs the views inflated by setContentView, so it is chained here after the
        // lookups.
        registerViews();
    }

    @Override
    protected void registerViews() {
        findView(R.id.fragment_circle_rel_user).setOnClickListener(this);
        findView(R.id.fragment_circle_va_living_manage).setOnClickListener(this);
        findView(R.id.fragment_circle_va_product_manage).setOnClickListener(this);
        findView(R.id.fragment_circle_va_endStart).setOnClickListener(this);
        findView(R.id.fragment_circle_va_order_manage).setOnClickListener(this);
        findView(R.id.fragment_circle_va_store_manage).setOnClickListener(this);
        findView(R.id.fragment_circle_va_commodify_manage).setOnClickListener(this);
        findView(R.id.fragment_circle_va_category_manage).setOnClickListener(this);
        findView(R.id.fragment_circle_va_recommend_manage).setOnClickListener(this);
        findView(R.id.fragment_circle_va_comment_manage).setOnClickListener(this);
        findView(R.id.fragment_circle_va_fans).setOnClickListener(this);
        findView(R.id.fragment_circle_va_fansgroup_chat).setOnClickListener(this);
        findView(R.id.container_navigation_bar_back).setOnClickListener(this);
    }

    @Override
    protected void initViews() {
        if (activity == null) {
            return;
        }
        // Reads circle without a null check, so this must only run after circle is assigned, as
        // refresh does. An empty head URL falls back to the bundled default avatar; otherwise the
        // small-size variant of the URL is loaded.
        if (TextUtils.isEmpty(circle.getHead())) {
            ImageLoadUtils.loadImage(activity, R.mipmap.icon_default_head_v3, cirIcon);
        } else {
            ImageLoadUtils.loadImage(activity, Utils.getSmallImageUrl(circle.getHead()), cirIcon);
        }
        String bgImg = circle.getCoverImg();
        // A missing cover likewise falls back to the bundled banner image, while a set one goes
        // through the banner loader.
        if (!TextUtils.isEmpty(bgImg)) {
            ImageLoadUtils.loadBannerImage(activity, bgImg, circlebg);
        } else {
            ImageLoadUtils.loadImage(activity, R.mipmap.icon_circle_index_banner, circlebg);
        }
        cirTitle.setText(circle.getName());
        // e.g. a fan count of 128 displays as "粉丝:128".
        String count = "粉丝:" + circle.getFans();
        circleCount.setText(count);
    }

    private void refresh() {
        // Asks for page 1 with page size 1, but the store itself is read from the "myring" field
        // of the response data rather than from a list.
        RequestBuilder builder = RequestBuilder.get().url("https://api.circle-app.example/circle/index")
                .addParameter("pageNo", "1")
                .addParameter("pageSize", "1");
        request(builder, new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable error) {
                // A network failure only hides the spinner and leaves the previous store and views
                // as they were.
                hideLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    // Replaces circle with the "myring" object parsed into a Circle.
                    circle = gson.fromJson(response.getData().getAsJsonObject().get("myring"), Circle.class);
                    // Stores the new store in CircleInfo before the views are filled from it.
                    CircleInfo.setCircleInfo(circle);
                    initViews();
                } else {
                    if (activity == null) {
                        return;
                    }
                    // A response the server marks as unsuccessful closes the whole dashboard; no
                    // error is shown.
                    activity.finish();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (activity == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.container_navigation_bar_back:                    //后退
                activity.finish();
                break;
            case R.id.fragment_circle_rel_user:                         //店铺主页
                // The store-page tile and both live tiles need the loaded store, so they are
                // ignored until the first refresh succeeds.
                if (circle == null) {
                    break;
                }
                JumpUtil.jump(activity, CircleInfoFragment.class.getName(), circle.getName());
                break;
            case R.id.fragment_circle_va_living_manage:                 //直播管理
                if (circle == null) {
                    break;
                }
                // Live creation depends on the store's live-authorization flag; without it only a
                // toast is shown.
                if (circle.isAuthLive()) {
                    CreateSaleLiveFragment.create(activity);
                } else {
                    ToastUtil.show("直播功能暂不开放，详情咨询平台。");
                }
                break;
            case R.id.fragment_circle_va_product_manage:                //添加商品
                CommodityEditFragment.commodityEdit(activity, "添加商品", "");
                break;
            case R.id.fragment_circle_va_order_manage:                  //订单管理
                OrderMangeFragment.open(activity, OrderMangeFragment.ORDER_SALE);
                break;
            case R.id.fragment_circle_va_store_manage:                  //店铺管理
                // Opens the store-creation screen in update mode so the existing store's details
                // can be edited.
                CircleCreateNewFragment.open(activity, CircleCreateNewFragment.CIRCLE_UPDATE, "店铺信息");
                break;
            case R.id.fragment_circle_va_commodify_manage:              //商品管理
                // Opens the goods manager through its Kotlin companion with the argument 0.
                CommodityManageFragment.Companion.open(activity, 0);
                break;
            case R.id.fragment_circle_va_category_manage:               //商品分类
                JumpUtil.jump(activity, CommodityTypeFragment.class.getName(), "商品分类");
                break;
            case R.id.fragment_circle_va_recommend_manage:              //推荐商品
                JumpUtil.jump(activity, CommodityRecommendFragment.class.getName(), "推荐商品");
                break;
            case R.id.fragment_circle_va_comment_manage:                //评价管理
                JumpUtil.jump(activity, CommodityCommentFragment.class.getName(), "订单评价");
                break;
            case R.id.fragment_circle_va_fans:                          //粉丝管理
                JumpUtil.jump(activity, CircleFansFragment.class.getName(), "粉丝管理");
                break;
            case R.id.fragment_circle_va_fansgroup_chat:                //运费模板
                // Sets onlyShow to 1 on the shared bundle before opening the freight-template
                // screen.
                bundle.putInt("onlyShow", 1);
                JumpUtil.jump(activity, CommodityFreightFragment.class.getName(), "运费模板", bundle);
                break;
            case R.id.fragment_circle_va_endStart:                      //直播
                if (circle == null) {
                    break;
                }
                if (circle.isAuthLive()) {
                    // Uses the same authorization gate as the live-management tile but opens the
                    // live screen instead of creating a sale live.
                    LiveFragment.Companion.open(activity);
                } else {
                    ToastUtil.show("直播功能暂不开放，详情咨询平台。");
                }
                break;
        }
    }
}
