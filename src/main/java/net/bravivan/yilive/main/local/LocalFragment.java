package net.bravivan.yilive.main.local;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.stx.xhb.xbanner.XBanner;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.DateUtils;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.SharedPreferenceUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.base.HolderGetter;
import net.bravivan.yilive.circle.BaseCircleFragment;
import net.bravivan.yilive.local.DynamicDetailFragment;
import net.bravivan.yilive.main.local.entity.BannerManager;
import net.bravivan.yilive.main.local.entity.NewMsgInfo;
import net.bravivan.yilive.main.mine.personalDynamics.PersonalDynamicsFragment;
import net.bravivan.yilive.message.MessageFragment;
import net.bravivan.yilive.user.LoginFragment;
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.view.RefreshableWithViewPager;

/**
 * 本地
 */

public class LocalFragment extends BaseNotifyFragment implements HolderGetter<BaseNotifyFragment>, View.OnClickListener {


    private List<BaseCircleFragment> fragments;
    private RefreshableWithViewPager mRefresh;
    private TextView newCountTextView;
    private ViewPager localViewPager;
    private FragmentPagerAdapter pagerAdapter;

    private XBanner xBanner;
    private BannerManager bannerManager;
    private View msgView;
    private ImageView msgHead;
    private TextView msgCount;
    private int screenWidth;
    private int bannerHeight;

    private AppBarLayout appBarLayout;
    // message 1 hides the "new dynamics" hint
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                newCountTextView.setVisibility(View.GONE);
            }
        }
    };
    private ImageView msgButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_main_local);
        screenWidth = ScreenUtil.getScreenWidth(getActivity());
        // The banner keeps a 3:1 ratio, so a 1080 px wide screen gives a 360 px high banner; the
        // float divide is truncated back to int.
        bannerHeight = (int) (screenWidth / 3f);
        bannerManager = new BannerManager();
        // Views must be found before init, because init ends in registerViews, which uses them.
        findViews();
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen always reloads the banner and the
        // new-dynamics count.
        refresh();
        // The message button appears only for a logged-in user who has unread messages;
        // refreshMsgState decides its visibility.
        if (AppUser.isLogin()) {
            refreshMsgState();
        } else {
            msgButton.setVisibility(View.GONE);
        }
    }

    private void init() {
        fragments = new ArrayList<>();
        LocalAllFragment allFragment = new LocalAllFragment();
        fragments.add(allFragment);
        // The adapter reads the fragments list directly, so it holds a single page titled "动态".
        pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // pages are kept, never destroyed
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return "动态";
            }
        };
        registerViews();
    }

    @Override
    protected void findViews() {
        msgButton = findView(R.id.action_msg);
        appBarLayout = findView(R.id.localAppBar);
        mRefresh = findView(R.id.swipe_layout);
        localViewPager = findView(R.id.localViewPager);
        newCountTextView = findView(R.id.local_new);
        xBanner = findView(R.id.local_banner);
        msgView = findView(R.id.local_new_msg);
        msgHead = findView(R.id.local_new_msg_head);
        msgCount = findView(R.id.local_new_msg_count);
    }

    @Override
    protected void registerViews() {
        findView(R.id.local).setOnClickListener(this);
        findView(R.id.yxt).setOnClickListener(this);
        findView(R.id.local_msg).setOnClickListener(this);
        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refresh();
            }
        });
        mRefresh.setProgressViewOffset(true, -20, 80);
        mRefresh.setColorSchemeColors(Color.rgb(0xff, 0x66, 0x00), Color.rgb(0x70, 0xDB, 0xff),
                Color.rgb(0x94, 0xFF, 0x70));
        localViewPager.setAdapter(pagerAdapter);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Pull-to-refresh works only while the app bar is fully expanded (offset 0); once
                // it starts collapsing, the swipe is left to scrolling.
                mRefresh.setEnabled(verticalOffset >= 0);
            }
        });
    }

    public void refresh() {
        // Both requests run on every refresh, and each callback calls refreshView on its own, so
        // the views show whatever data has arrived so far.
        getBanner();
        getNewCount();
    }

    private void refreshView() {
        // Each call rebuilds the banner and the message row from bannerManager's current state. An
        // empty banner list hides the banner entirely.
        if (bannerManager.getBanners().isEmpty()) {
            xBanner.setVisibility(View.GONE);
        } else {
            xBanner.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams bannerLayoutParmas = new LinearLayout.LayoutParams(screenWidth, bannerHeight);
            xBanner.setLayoutParams(bannerLayoutParmas);
            xBanner.setData(bannerManager.getBanners(), null);
            xBanner.loadImage(new XBanner.XBannerAdapter() {
                @Override
                public void loadBanner(XBanner banner, Object model, View view, int position) {
                    // Position indexes straight into bannerManager's list, so that list must stay
                    // the one passed to setData.
                    String image = bannerManager.getBanners().get(position).getBannerImage();
                    ImageView imageView = (ImageView) view;
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ImageLoadUtils.loadBannerImage(view.getContext(), image, imageView);
                }
            });
            xBanner.setOnItemClickListener(new XBanner.OnItemClickListener() {
                @Override
                public void onItemClick(XBanner banner, Object model, View view, int position) {
                    getBannerInfo(bannerManager.getBanners().get(position).getId());
                }
            });
        }
        // The new-message row shows only when newcount is above zero. A logged-out tap goes to
        // visitor login instead of the personal dynamics page.
        if (bannerManager.getNewMsgInfo().getNewcount() > 0) {
            msgView.setVisibility(View.VISIBLE);
            ImageLoadUtils.loadCircleImage(
                    getContext(),
                    Utils.getSmallImageUrl(bannerManager.getNewMsgInfo().getNewuserHead()),
                    msgHead);
            msgCount.setText(bannerManager.getNewMsgInfo().getNewcount() + "条新消息");
            msgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUser.isLogin()) {
                        PersonalDynamicsFragment.goIn(v.getContext(), AppUser.getUser().getId() + "", true);
                    } else {
                        LoginFragment.loginVisitor(getActivity());
                    }

                }
            });
        } else {
            msgView.setVisibility(View.GONE);
        }
    }

    private void getBanner() {
        request(RequestBuilder.get().url("https://api.streamapp.example/funnybanner/findbylist"), new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFail(Throwable e) {

            }

            @Override
            public void onSuccess(Response result) {
                if (result.isSuccess()) {
                    bannerManager.setBanners(result.convertDataToList(BannerManager.Banner.class));
                    refreshView();
                } else {
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }

    private void getBannerInfo(String id) {
        request(RequestBuilder.get().url("https://api.streamapp.example/funnybanner/info").addParameter("id", id), new RequestListener() {
            @Override
            public void onStart() {
                // The loading indicator shown here is hidden on both failure and success.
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
                    BannerManager.BannerInfo info = result.convertDataToObject(BannerManager.BannerInfo.class);
                    String artId = info.getBannerSource().getSrcId();
                    // Only a non-empty source id opens the detail page. Otherwise the tap does
                    // nothing after the loading indicator closes.
                    if (!TextUtils.isEmpty(artId)) {
                        DynamicDetailFragment.showDetail(getActivity(), artId, false);
                    }
                } else {
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }

    private void getNewCount() {
        // With no stored time, the current time is used, so the first load counts nothing from
        // before this moment.
        String lastTime = SharedPreferenceUtil.getStringContent(getActivity(), "lastLocalRefreshTime",
                DateUtils.getTimeString(System.currentTimeMillis()));
        request(RequestBuilder.get().url("https://api.streamapp.example/article/findrelatetoothercount").addParameter("time", lastTime),
                new RequestListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFail(Throwable e) {
                        // The spinner is stopped on both failure and success, because only this
                        // request ends the refresh; the banner request never touches it.
                        mRefresh.setRefreshing(false);
                    }

                    @Override
                    public void onSuccess(Response result) {
                        mRefresh.setRefreshing(false);
                        if (result.isSuccess()) {
                            bannerManager.setNewMsgInfo(result.convertDataToObject(NewMsgInfo.class));
                            // The server's newTime becomes the baseline for the next count, so
                            // each refresh only counts dynamics after the previous one.
                            SharedPreferenceUtil.saveStringContent(getActivity(), "lastLocalRefreshTime",
                                    DateUtils.getTimeString(bannerManager.getNewMsgInfo().getNewTime()));
                            // newendcont drives the top hint text, while newcount in refreshView
                            // drives the new-message row; they are separate fields.
                            int newCount = bannerManager.getNewMsgInfo().getNewendcont();
                            // Drop any pending hide message first, so the 2 s timer restarts from
                            // this result and an earlier timer cannot hide the new hint too soon.
                            handler.removeCallbacksAndMessages(null);
                            if (newCount > 0) {
                                newCountTextView.setText("已为您更新" + newCount + "条动态");
                            } else {
                                newCountTextView.setText("没有新的动态");
                            }
                            refreshView();
                            newCountTextView.setVisibility(View.VISIBLE);
                            // Message 1 hides the hint again after 2000 ms; a later refresh resets
                            // this timer through removeCallbacksAndMessages above.
                            handler.sendEmptyMessageDelayed(1, 2000);
                        }
                    }
                });
    }

    @Override
    public BaseNotifyFragment getHolder() {
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.local:
                if (AppUser.isLogin()) {
                    PersonalDynamicsFragment.goIn(getActivity(), AppUser.getUser().getId() + "");
                } else {
                    LoginFragment.loginVisitor(getActivity());
                }
                break;
            case R.id.local_msg:
                if (AppUser.isLogin()) {
                    JumpUtil.jump(getContext(), MessageFragment.class.getName(), "");
                } else {
                    LoginFragment.loginVisitor(getActivity());
                }

                break;
        }
    }

    private void refreshMsgState() {
        request(RequestBuilder.get().url("https://api.streamapp.example/message/countnew"), new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFail(Throwable e) {

            }

            @Override
            public void onSuccess(Response result) {
                if (result.isSuccess()) {
                    // Any count above zero shows the button, and zero hides it. A failed response
                    // leaves the button as it was and shows a toast.
                    int msg = result.getData().getAsInt();
                    if (msg > 0) {
                        msgButton.setVisibility(View.VISIBLE);
                    } else {
                        msgButton.setVisibility(View.GONE);
                    }
                } else {
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }
}
