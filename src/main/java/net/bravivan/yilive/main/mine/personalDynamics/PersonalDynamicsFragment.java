/*
 * Shows a user's profile page: a header with avatar, nickname and signature, up to six
 * followed-circle avatars plus a "more" icon, an optional store section with up to four goods
 * thumbnails, and below it a child fragment listing dynamics. goIn packs userId and relatedToMe
 * into the arguments. init compares userId with the logged-in user's id to set isSelf, which
 * decides the texts, the click handlers, the child fragment type and when loading runs. onRefresh
 * creates or refreshes the child fragment and requests the header data, and its response fills the
 * views through showUserInfo. Pull-to-refresh works only while the app bar is fully expanded.
 */
package net.bravivan.yilive.main.mine.personalDynamics;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.base.HolderGetter;
import net.bravivan.yilive.circle.CircleInfoFragment;
import net.bravivan.yilive.goods.GoodsDetailFragment;
import net.bravivan.yilive.local.CircleFocusFragment;
import net.bravivan.yilive.main.mine.entity.PersonalDynamicsInfo;
import net.bravivan.yilive.main.mine.setting.SettingFragment;
import net.bravivan.yilive.user.LoginFragment;
import net.bravivan.yilive.user.UserInfoFragment;
import net.bravivan.yilive.utils.ToastUtil;

public class PersonalDynamicsFragment extends BaseNotifyFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, HolderGetter<BaseNotifyFragment> {

    /**
     * Filled from the arguments in init; isSelf holds when it equals the logged-in user's id as a
     * string, and circleId stays null until a response reports that the user owns a store.
     */
    private String userId;
    private boolean isSelf;
    private String circleId;

    private SwipeRefreshLayout refreshLayout;
    private AppBarLayout appBarLayout;
    private ImageView headImageView;
    private TextView nickTextView;
    private TextView signTextView;
    private TextView noStarCircleTextView;
    private LinearLayout staredCirclesLayout;
    private View storeView;
    private TextView goodsCountTextView;
    private LinearLayout goodsLayout;
    /**
     * Created lazily on the first onRefresh and reused afterwards, so later refreshes reload it
     * instead of replacing it.
     */
    private BaseRefreshableFragment dynamicsFragment;

    /**
     * Shortcut that passes relatedToMe as false.
     */
    public static void goIn(Context context, String userId) {
        goIn(context, userId, false);
    }

    /**
     * The bundle is read by init and later forwarded whole to the child dynamics fragment in
     * onRefresh.
     */
    public static void goIn(Context context, String userId, boolean relatedToMe) {
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putBoolean("relatedToMe", relatedToMe);
        JumpUtil.jump(context, PersonalDynamicsFragment.class.getName(), "个人中心", bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before findViews, because findViews and registerViews read isSelf to choose the
        // placeholder text and whether the profile row is clickable.
        init();
        setContentView(R.layout.fragment_personal_dynamics);
        findViews();
    }

    private void init() {
        userId = getArguments().getString("userId");
        // Assumes arguments and userId are non-null; the logged-in id is turned into a string by
        // concatenation, so an id of 42 matches the argument "42".
        isSelf = userId.equals(AppUser.getUser().getId() + "");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ContainerActivity containerActivity = getContainerActivity();
        // The settings button is added only on the user's own page, and only when hosted in a
        // ContainerActivity.
        if (containerActivity != null && isSelf) {
            containerActivity.addImageButton(R.mipmap.mine_setting, "设置", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JumpUtil.jump(containerActivity, SettingFragment.class.getName(), "设置");
                }
            });
        }
        // Another user's page loads once here, while the own page loads in onResume instead, so it
        // is reloaded each time it returns to the foreground without being loaded twice on first
        // display.
        if (!isSelf) {
            onRefresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isSelf) {
            onRefresh();
        }
    }

    @Override
    protected void findViews() {
        refreshLayout = findView(R.id.personal_dynamics_refresh);
        appBarLayout = findView(R.id.personal_dynamics_app_bar);
        headImageView = findView(R.id.personal_dynamics_head);
        nickTextView = findView(R.id.personal_dynamics_nick);
        signTextView = findView(R.id.personal_dynamics_sign);
        noStarCircleTextView = findView(R.id.personal_dynamics_no_star_circles);
        staredCirclesLayout = findView(R.id.personal_dynamics_star_circles);
        storeView = findView(R.id.personal_dynamics_store);
        goodsCountTextView = findView(R.id.personal_dynamics_goods_count);
        goodsLayout = findView(R.id.personal_dynamics_goods);
        // The same empty-state message addresses the viewer on their own page and a third person
        // otherwise.
        if (isSelf) {
            noStarCircleTextView.setText("你很傲娇，一个店铺都没关注！");
        } else {
            noStarCircleTextView.setText("ta很傲娇，一个店铺都没关注！");
        }
        // Listeners are attached right after the views are looked up, so every registered view
        // already exists.
        registerViews();
    }

    @Override
    protected void registerViews() {
        refreshLayout.setColorSchemeColors(Color.rgb(255, 102, 0), Color.rgb(112, 219, 255), Color.rgb(148, 255, 112));
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // An offset of 0 means the app bar is fully expanded and a negative value means it
                // is partly collapsed; disabling the refresh layout then keeps a downward scroll
                // in the list from starting a refresh.
                if (verticalOffset >= 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
            }
        });
        findView(R.id.personal_dynamics_star_circle).setOnClickListener(this);
        findView(R.id.personal_dynamics_store_enter).setOnClickListener(this);
        // The profile-details row is clickable only on the user's own page, so the matching
        // onClick case is reached only there.
        if (isSelf) {
            findView(R.id.personal_dynamics_user).setOnClickListener(this);
        }
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.personal_dynamics_star_circle:
                CircleFocusFragment.Companion.open(getActivity(), userId);
                break;
            case R.id.personal_dynamics_store_enter:
                // Visitors are sent to the visitor login; logged-in users jump to the store only
                // once a response has set circleId.
                if (AppUser.isLogin()) {
                    if (!TextUtils.isEmpty(circleId)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("circleId", circleId);
                        JumpUtil.jump(getActivity(), CircleInfoFragment.class.getName(), "圈子首页", bundle);
                    }
                } else {
                    LoginFragment.loginVisitor(getActivity());
                }
                break;
            case R.id.personal_dynamics_user:
                JumpUtil.jump(getActivity(), UserInfoFragment.class.getName(), "个人资料");
                break;
        }
    }

    /**
     * A resId of -1 means the image is loaded from the URL instead of a resource.
     */
    private ImageView getCircleImageView(String headUrl) {
        return getCircleImageView(headUrl, -1);
    }

    private ImageView getCircleImageView(String headUrl, int resId) {
        ImageView imageView = new ImageView(getActivity());
        // Each avatar is a 28dp square followed by a 12dp gap.
        int size = ScreenUtil.dip2px(getActivity(), 28);
        int margin = ScreenUtil.dip2px(getActivity(), 12);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
        layoutParams.rightMargin = margin;
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (resId == -1) {
            ImageLoadUtils.loadCircleImage(getActivity(), Utils.getSmallImageUrl(headUrl), imageView);
        } else {
            imageView.setImageResource(resId);
        }
        return imageView;
    }

    private ImageView getGoodsImageView(final PersonalDynamicsInfo.Commodity commodity) {
        ImageView imageView = new ImageView(getActivity());
        int margin = ScreenUtil.dip2px(getActivity(), 5);
        // Fits four thumbnails across: screen width minus seven 5dp margins, divided by 4; on a
        // 1080px screen at density 3 the margin is 15px, so (1080 - 105) / 4 = 243.75, truncated
        // to 243px.
        int size = (int) ((ScreenUtil.getScreenWidth(getActivity()) - margin * 7) / 4.0f);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
        layoutParams.rightMargin = margin;
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoadUtils.loadImage(getActivity(), Utils.getMiddleImageUrl(commodity.getCommodityimage()), imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoodsDetailFragment.showGoodsDetail(view.getContext(), "", commodity.getCommodityId());
            }
        });
        return imageView;
    }

    @Override
    public void onRefresh() {
        // On the first call this picks MyDynamicsFragment or OtherDynamicsFragment, hands it these
        // arguments and this fragment as holder getter, and places it in the content container;
        // later calls only refresh it.
        if (dynamicsFragment == null) {
            if (isSelf) {
                dynamicsFragment = new MyDynamicsFragment();
            } else {
                dynamicsFragment = new OtherDynamicsFragment();
            }
            dynamicsFragment.setArguments(getArguments());
            dynamicsFragment.setNotifyFragmentHolderGetter(this);
            getFragmentManager().beginTransaction().replace(R.id.personal_dynamics_content, dynamicsFragment).commit();
        } else {
            dynamicsFragment.refresh();
        }
        // The header request runs alongside the child fragment's own loading, and its start and
        // end callbacks drive the refresh spinner.
        request(RequestBuilder.get()
                        .url("https://api.service.example/liveBooking/indexmyself")
                        .addParameter("userId", userId)
                , new RequestListener() {
                    @Override
                    public void onStart() {
                        refreshLayout.setRefreshing(true);
                    }

                    @Override
                    public void onFail(Throwable e) {
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onSuccess(Response response) {
                        refreshLayout.setRefreshing(false);
                        if (response.isSuccess()) {
                            // showUserInfo does nothing if the conversion yields null.
                            showUserInfo(response.convertDataToObject(PersonalDynamicsInfo.class));
                        } else {
                            ToastUtil.show(response.getMessage());
                        }
                    }
                });
    }

    private void showUserInfo(PersonalDynamicsInfo personalDynamicsInfo) {
        if (personalDynamicsInfo != null) {
            ImageLoadUtils.loadCircleImage(getActivity(), Utils.getMiddleImageUrl(personalDynamicsInfo.getUserHead()), headImageView);
            nickTextView.setText(personalDynamicsInfo.getUserName());
            signTextView.setText(personalDynamicsInfo.getUserStr());
            // When circleHead is null the previous avatars are kept, and the placeholder
            // visibility below follows whatever children remain.
            if (personalDynamicsInfo.getCircleHead() != null) {
                staredCirclesLayout.removeAllViews();
                // At most six avatars are added; whenever six are shown a seventh "more" icon is
                // appended, so a list of 9 gives 6 avatars plus the icon and a list of 6 does too.
                for (int i = 0; i < 6 && personalDynamicsInfo.getCircleHead().size() > i; i++) {
                    staredCirclesLayout.addView(getCircleImageView(personalDynamicsInfo.getCircleHead().get(i)));
                }
                if (staredCirclesLayout.getChildCount() >= 6) {
                    staredCirclesLayout.addView(getCircleImageView("", R.mipmap.personal_dynamics_cicles_more));
                }
            }
            if (staredCirclesLayout.getChildCount() > 0) {
                noStarCircleTextView.setVisibility(View.GONE);
            } else {
                noStarCircleTextView.setVisibility(View.VISIBLE);
            }
            // circleId is updated only when the user has a store; otherwise the store section is
            // hidden and circleId keeps its earlier value.
            if (personalDynamicsInfo.isIscircle()) {
                storeView.setVisibility(View.VISIBLE);
                circleId = personalDynamicsInfo.getCircleId();
                goodsCountTextView.setText("商品 " + personalDynamicsInfo.getCommoditycount());
                if (personalDynamicsInfo.getCommodityimages() != null) {
                    goodsLayout.removeAllViews();
                    // At most four thumbnails are shown, each opening its goods detail on tap.
                    for (int i = 0; i < 4 && personalDynamicsInfo.getCommodityimages().size() > i; i++) {
                        goodsLayout.addView(getGoodsImageView(personalDynamicsInfo.getCommodityimages().get(i)));
                    }
                }
                // The goods row is hidden when no thumbnails were added, for example after an
                // empty list.
                if (goodsLayout.getChildCount() > 0) {
                    goodsLayout.setVisibility(View.VISIBLE);
                } else {
                    goodsLayout.setVisibility(View.GONE);
                }
            } else {
                storeView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Gives the child fragment, which receives this object through setNotifyFragmentHolderGetter,
     * a handle to this fragment.
     */
    @Override
    public BaseNotifyFragment getHolder() {
        return this;
    }
}
