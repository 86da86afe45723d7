/*
 * Hosts a tabbed list of purchase or sale orders, with five CommonOrderFragment pages (all,
 * awaiting payment, awaiting shipment, awaiting receipt, and then completed or awaiting review)
 * inside a ViewPager. onCreate runs init, findViews and initViews in that order: init reads the
 * arguments and registers a broadcast receiver, and initViews then builds the pages that the
 * receiver, the countdown timer and search all reach by tab index in mFragmentList. Order-change
 * broadcasts and the timer's ticks and finish refresh selected pages. The title bar controller
 * forwards search text to whichever page is showing.
 */
package net.bravivan.yilive.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.LogUtil;
import net.bravivan.library.utils.SharedPreferenceUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.base.HolderGetter;

/**
 * 采购、销售订单页面
 */

public class OrderMangeFragment extends BaseNotifyFragment implements HolderGetter<OrderMangeFragment>, CommonOrderFragment.runCountDownTimerListener {
    /**
     * Order type constants passed to open and kept in the arguments; they choose the title, the
     * search hint and the fifth tab.
     */
    public static final int ORDER_PURCHASE = 1;
    public static final int ORDER_SALE = 2;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * Counts 2100 ms in 1000 ms steps; each tick makes the first page update its order states, and
     * the finish refreshes the visible list.
     */
    public MyCountDownTimer timer = new MyCountDownTimer(2100, 1000, this);
    /**
     * Index equals tab position: 0 all, 1 awaiting payment, 2 awaiting shipment, 3 awaiting
     * receipt, 4 completed or awaiting review.
     */
    private List<CommonOrderFragment> mFragmentList;
    /**
     * Tab selected on open; stays 0 (the "all" tab) when the arguments carry no position.
     */
    private int tabPosition;
    /**
     * Empty Intent created in createBroadcastReceiver and handed to every page in initViews, so it
     * must exist before initViews runs.
     */
    private Intent intent;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Container activity the receiver is registered on; null means nothing was registered and
     * nothing is unregistered.
     */
    private ContainerActivity activity;
    private int mOrderType;

    /**
     * Any orderType other than ORDER_PURCHASE gets the sales title, and the page opens on the
     * first tab.
     */
    public static void open(Context context, int orderType) {
        Bundle bundle = new Bundle();
        bundle.putInt("orderType", orderType);
        JumpUtil.jump(context, OrderMangeFragment.class.getName(), orderType == ORDER_PURCHASE ? "我的采购订单" : "我的销售订单", bundle);
    }

    /**
     * Same as the other open, but it also stores the tab index that initViews selects after the
     * pager is set up.
     */
    public static void open(Context context, int orderType, int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("tabPosition", position);
        bundle.putInt("orderType", orderType);
        JumpUtil.jump(context, OrderMangeFragment.class.getName(), orderType == ORDER_PURCHASE ? "我的采购订单" : "我的销售订单", bundle);
    }

    @Override
    public void runCountDownTimer() {
        timer.start();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // init must come first, because findViews reads mOrderType for the hint and initViews
        // needs the intent made while registering the receiver.
        super.onCreate(savedInstanceState);
        init();
        setContentView(R.layout.fragment_sales_order);
        findViews();
        initViews();

    }

    @Override
    public void onDestroy() {
        // Unregisters from the same activity used for registration and cancels the timer, so
        // neither fires into this destroyed fragment.
        if (broadcastReceiver != null && activity != null) {
            activity.unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
        timer.cancel();
        super.onDestroy();
    }


    private void init() {
        hideNavigationBar();
        // Missing keys leave mOrderType at 0, which initViews treats like a purchase order (fifth
        // tab status 7).
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("orderType")) {
                mOrderType = bundle.getInt("orderType");
            }
            if (bundle.containsKey("tabPosition")) {
                tabPosition = bundle.getInt("tabPosition");
            }
        }
        createBroadcastReceiver();
    }

    /**
     * Holds the fragment only weakly, so a running countdown does not keep a closed page
     * reachable; each callback first checks the reference.
     */
    static class MyCountDownTimer extends CountDownTimer {
        private WeakReference<OrderMangeFragment> orderFragmentWeakReference;
        MyCountDownTimer(long millisInFuture, long countDownInterval, OrderMangeFragment fragment) {
            super(millisInFuture, countDownInterval);
            orderFragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Logs whole seconds left, for example 2100 ms logs "2" and 1100 ms logs "1".
            LogUtil.logInfo("orderLog", (millisUntilFinished / 1000) + "");
            OrderMangeFragment fragment = orderFragmentWeakReference.get();
            if (fragment != null) {
                // Only the "all" page gets per-tick state updates.
                CommonOrderFragment orderFragment = fragment.mFragmentList.get(0);
                if (orderFragment != null) {
                    orderFragment.runOrderState();
                }
            }
        }

        @Override
        public void onFinish() {
            OrderMangeFragment fragment = orderFragmentWeakReference.get();
            if (fragment == null || fragment.activity == null)
                return;
            // Clears the stored "orderNumber" preference once the countdown ends.
            SharedPreferenceUtil.removeContent(fragment.activity, "orderNumber");
            this.cancel();
            //时间到后刷新当前页面
            int currentTabTab = fragment.mTabLayout.getSelectedTabPosition();
            if (currentTabTab == 0) {
                fragment.mFragmentList.get(0).refresh();
            } else if (1 == currentTabTab) {
                fragment.mFragmentList.get(1).refresh();
            }
        }
    }

    /**
     * Sets activity and intent, then listens for five app actions (pay success, cancel, receive,
     * delete, evaluation) and refreshes pages relative to the tab currently selected.
     */
    private void createBroadcastReceiver() {
        intent = new Intent();
        activity = getContainerActivity();
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    String action = intent.getAction();
                    if (action == null)
                        return;
                    // The tab selected when the broadcast arrives decides which lists reload.
                    int tabLayoutIndex = mTabLayout.getSelectedTabPosition();
                    LogUtil.logInfo("orderLog","tabLayoutIndex--->"+tabLayoutIndex);
                    switch (action) {
                        case "net.bravivan.yilive.action_pay_success":
                            String payFrom = intent.getStringExtra("payFrom");
                            if (activity == null)
                                return;
                            // A payment started from an order closes the whole order screen, while
                            // a payment from a goods page reloads only the "all" list.
                            if ("order".equals(payFrom)) {
                                activity.finish();
                            } else if("good".equals(payFrom)){
                                CommonOrderFragment currentFragment = mFragmentList.get(0);
                                if(currentFragment!=null)
                                    currentFragment.refresh();
                            }
                            break;
                        // Cancelling from one of the first two tabs reloads the other one; the
                        // list being viewed is not reloaded here.
                        case "net.bravivan.yilive.action_order_canceled":
                            if (tabLayoutIndex == 0) {
                                mFragmentList.get(1).refresh();
                            }else if(1 == tabLayoutIndex){
                                mFragmentList.get(0).refresh();
                            }
                            break;
                        // From "all" only that list reloads; from "awaiting receipt" that list,
                        // tab 4 and "all" reload, because a received order moves between them.
                        case "net.bravivan.yilive.action_order_received":
                            if (tabLayoutIndex == 0) {//全部页面刷新
                                mFragmentList.get(0).refresh();
                            } else if(3 == tabLayoutIndex){//待收货页面刷新
                                mFragmentList.get(3).refresh();
                                mFragmentList.get(4).refresh();//刷新已完成页面

                                //刷新全部页面
                                if(mFragmentList.get(0)!=null){
                                    mFragmentList.get(0).refresh();
                                }
                            }
                            break;
                        // Deleting on tab 0 reloads tab 1 and vice versa; on tab 4 only "all"
                        // reloads.
                        case "net.bravivan.yilive.action_order_delete":
                            if (tabLayoutIndex == 0)
                                mFragmentList.get(1).refresh();
                            else if(1 == tabLayoutIndex)
                                mFragmentList.get(0).refresh();
                            else if(4 == tabLayoutIndex){
                                //刷新全部页面
                                if(mFragmentList.get(0)!=null){
                                    mFragmentList.get(0).refresh();
                                }
                            }
                            break;
                        // A new evaluation reloads the list in view when it is tab 0 or 4, plus
                        // "all" when on tab 4.
                        case "mine_add_evaluation":
                            if (tabLayoutIndex == 0)
                                mFragmentList.get(0).refresh();
                            else if(4 == tabLayoutIndex){
                                mFragmentList.get(4).refresh();
                                //刷新全部页面
                                if(mFragmentList.get(0)!=null){
                                    mFragmentList.get(0).refresh();
                                }
                            }
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("net.bravivan.yilive.action_order_received");
        filter.addAction("net.bravivan.yilive.action_pay_success");
        filter.addAction("net.bravivan.yilive.action_order_canceled");
        filter.addAction("mine_add_evaluation");
        filter.addAction("net.bravivan.yilive.action_order_delete");
        if (activity != null)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activity.registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                activity.registerReceiver(broadcastReceiver, filter);
            }
    }

    @Override
    protected void findViews() {
        mTabLayout = (TabLayout) findView(R.id.rv_sales_order_tab);
        mViewPager = (ViewPager) findView(R.id.vp_sales_order);
        TitleBarController titleBarController = new TitleBarController(findViewById(R.id.order_title), this);
        // Only sale orders get the order-number-or-product search hint; purchase orders keep the
        // layout's hint.
        if (ORDER_SALE == mOrderType) {
            titleBarController.searchEditText.setHint("输入订单号/商品名称搜索");
        }
    }

    @Override
    protected void initViews() {
        // Creates the page list in tab order; the status codes are -1, 1, 2, 3 and then 4 for
        // sales or 7 for purchases.
        mFragmentList = new ArrayList<>();
        final List<String> title = new ArrayList<>();
        mFragmentList.add(CommonOrderFragment.newInstance(-1, mOrderType, intent));
        title.add("全部");
        mFragmentList.add(CommonOrderFragment.newInstance(1, mOrderType, intent));
        title.add("待付款");
        mFragmentList.add(CommonOrderFragment.newInstance(2, mOrderType, intent));
        title.add("待发货");
        mFragmentList.add(CommonOrderFragment.newInstance(3, mOrderType, intent));
        title.add("待收货");
        if(mOrderType == ORDER_SALE) {
            mFragmentList.add(CommonOrderFragment.newInstance(4, mOrderType, intent));
            title.add("已完成");
        } else {
            mFragmentList.add(CommonOrderFragment.newInstance(7, mOrderType, intent));
            title.add("待评价");
        }
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragmentList.get(position);
            }

            @Override
            public int getCount() {
                return mFragmentList.size();
            }

            // Left empty so pages that scroll away keep their fragments, which broadcasts and the
            // timer still refresh by index.
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                //页面不销毁
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return title.get(position);
            }
        });
        mTabLayout.setupWithViewPager(mViewPager);
        // getTabAt returns null for an index outside the five tabs, and then the default selection
        // stays.
        TabLayout.Tab tab = mTabLayout.getTabAt(tabPosition);
        if (tab != null)
            tab.select();
        // Registers this fragment as the static countdown listener only after the pages exist,
        // since the timer reads mFragmentList.
        CommonOrderFragment.setRunCountDownTimerListener(this);

    }


    /**
     * Sends the query only to the page currently shown in the pager.
     */
    public void search(String key) {
        mFragmentList.get(mViewPager.getCurrentItem()).search(key);
    }

    @Override
    public OrderMangeFragment getHolder() {
        return this;
    }

    /**
     * Wires the custom title bar's back, search-toggle and search buttons, and reaches the
     * fragment through HolderGetter.
     */
    public static class TitleBarController implements View.OnClickListener {
        private HolderGetter<OrderMangeFragment> holderGetter;
        private TextView titleTextView;
        private View searchBar;
        private EditText searchEditText;

        TitleBarController(View titleBar, HolderGetter<OrderMangeFragment> holderGetter) {
            this.holderGetter = holderGetter;
            titleTextView = (TextView) titleBar.findViewById(R.id.order_title_title);
            searchBar = titleBar.findViewById(R.id.order_title_search_bar);
            searchEditText = (EditText) titleBar.findViewById(R.id.order_search_input);
            // Shows the container activity's title text in the custom bar.
            titleTextView.setText(holderGetter.getHolder().getContainerActivity().getTitleText());
            titleBar.findViewById(R.id.order_title_back).setOnClickListener(this);
            titleBar.findViewById(R.id.order_title_search).setOnClickListener(this);
            titleBar.findViewById(R.id.order_search).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.order_title_back:
                    // Back first closes an open search bar and its keyboard, and only a later
                    // press finishes the activity.
                    if (searchBar.getVisibility() == View.VISIBLE) {
                        Utils.closeInputMethod(searchEditText.getContext(), searchEditText);
                        searchBar.setVisibility(View.GONE);
                        break;
                    }
                    holderGetter.getHolder().getActivity().finish();
                    break;
                case R.id.order_title_search:
                    searchBar.setVisibility(View.VISIBLE);
                    // Focuses the field and opens the keyboard 200 ms after the bar becomes
                    // visible, not in the same step.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            searchEditText.requestFocus();
                            Utils.openInputMethod(searchEditText.getContext(), searchEditText);
                        }
                    }, 200);
                    break;
                case R.id.order_search:
                    Utils.closeInputMethod(searchEditText.getContext(), searchEditText);
                    searchBar.setVisibility(View.GONE);
                    // Hides the bar, passes the typed text to the current page and then clears the
                    // field for the next search.
                    holderGetter.getHolder().search(searchEditText.getText().toString());
                    searchEditText.setText("");
                    break;
            }
        }
    }
}
