/*
 * Hosts the app's main screen: a bottom menu that swaps tab fragments into one container, a
 * cart-count badge, and the startup work done when the screen is created. Creation runs once per
 * process: a saved preference flag either lets setup proceed or makes the activity schedule a
 * relaunch and end the process. Setup wires views, registers a cart broadcast receiver, starts
 * CommonService and asks for location permission; a granted permission leads to a location fix
 * that is cached and, for a logged-in user, uploaded. The receiver and onResume both refresh the
 * badge through getCartCount, and the refreshCar flag and per-tab initialization map decide what a
 * tab does when shown again.
 */
package net.bravivan.yilive.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.tencent.bugly.crashreport.CrashReport;
import com.xdandroid.hellodaemon.IntentWrapper;
import com.zzhoujay.richtext.RichText;

import java.util.HashMap;
import java.util.Locale;

import net.bravivan.library.base.BaseActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.SharedPreferenceUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.BravivanApp;
import net.bravivan.yilive.base.HolderGetter;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.goods.GoodsDetailFragment;
import net.bravivan.yilive.live.VideoFragment;
import net.bravivan.yilive.local.entity.Location;
import net.bravivan.yilive.main.mine.MineNewFragment;
import net.bravivan.yilive.service.CommonService;
import net.bravivan.yilive.user.LoginFragment;
import net.bravivan.yilive.utils.LocationUtil;
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.view.BottomMenuItemView;
import net.bravivan.yilive.view.BottomMenuView;

import rx.functions.Action1;

public class MainActivity extends BaseActivity implements HolderGetter<BaseActivity> {

    private BroadcastReceiver broadcastReceiver;

    private BottomMenuView bottomMenuView;

    private ImageView tabBack;
    private BottomMenuItemView saleView;
    private BottomMenuItemView storeView;
    private BottomMenuItemView liveView;
    private BottomMenuItemView mineView;
    private BottomMenuItemView cartView;

    private TextView cartCountTextView;

    private Handler handler;

    /**
     * Set by the add-to-cart broadcast and cleared only after the cart fragment is refreshed on a
     * later tab switch, so several additions cause one refresh.
     */
    private boolean refreshCar = false;

    /**
     * Keyed by fragment class name; an entry is written the first time that tab is shown, which
     * lets later shows be told apart from the first.
     */
    private HashMap<String, Boolean> isItemInitialized = new HashMap<>();

    /**
     * Lets any screen ask for a badge refresh; the receiver registered in registerReceiver handles
     * this action by calling getCartCount.
     */
    public static void cartCountChanged(Context context) {
        context.sendBroadcast(new Intent("net.bravivan.yilive.action_cart_count_changed"));
    }

    @Override
    @SuppressLint("HandlerLeak")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RichText.initCacheDir(this);
        try {
            // The flag is written true further down on a normal first creation, so a true value
            // means this activity was already created in this process's saved state; that case is
            // reported to the crash service and the app relaunches instead of building the UI.
            if (SharedPreferenceUtil.getBooleanContent(this, "MainActivity", false)) {
                CrashReport.postCatchedException(new Exception("MainActivity restart"));
                Intent intent = getBaseContext().getPackageManager()
                        .getLaunchIntentForPackage(getBaseContext().getPackageName());

                PendingIntent restartIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                        intent, PendingIntent.FLAG_ONE_SHOT);

                //退出程序
                AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        /* 1秒钟后重启应用 */
                if(mgr != null)
                {
                    // Fires the one-shot launch intent 1000 ms after now, then finishes and kills
                    // the process so the relaunch starts fresh.
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent);
                    finish();
                    System.exit(0);
                }
                // Reached only when no AlarmManager is available; the activity then returns
                // without a layout and without a relaunch.
                return;
            } else {
                SharedPreferenceUtil.saveBooleanContent(this, "MainActivity", true);
            }

            // Layout must be set before findViews, and handler must exist before any back-key
            // press because onKeyDown posts to it.
            setContentView(R.layout.activity_main);
            findViews();
            handler = new Handler();
            registerReceiver();
            startService(new Intent(this, CommonService.class));
            checkPermission();
            // The unfinished-live check and the footprint jump both call user endpoints, so they
            // run only with a logged-in user.
            if (AppUser.isLogin()) {
                checkHasNotFinishedLive();
                // coldStart is cleared right after use, so the footprint jump runs at most once
                // per app start even if this activity is created again.
                if(BravivanApp.coldStart){
                    jumpToPageFromOther();
                    BravivanApp.coldStart = false;
                }
            }
        } catch (Exception e) {
            // Any exception during setup is reported to the crash service rather than crashing,
            // which can leave the screen partly built.
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * Skips the superclass call, so nothing is written to the saved-state bundle by this activity
     * or its superclass.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    protected void onSaveInstanceState(Bundle outState) {
    }

    private void registerReceiver() {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    String action = intent.getAction();
                    // Both checks guard the string switch below, which would throw on a null
                    // action.
                    if (action == null || TextUtils.isEmpty(action)) {
                        return;
                    }
                    switch (action) {
                        case "net.bravivan.yilive.action_cart_count_changed":
                            getCartCount();
                            break;
                        // Only marks the cart stale; the actual refresh waits until the cart tab
                        // is shown again, see onMenuItemShown.
                        case "net.bravivan.yilive.action_cart_add_cart":
                            refreshCar = true;
                            break;
                        default:
                            break;
                    }
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("net.bravivan.yilive.action_cart_count_changed");
        intentFilter.addAction("net.bravivan.yilive.action_cart_add_cart");
        intentFilter.addAction("net.bravivan.yilive.action_login_hx_success");
        intentFilter.addAction("net.bravivan.yilive.service.ChatMessageListener.ACTION_RECEIVE_NEW_MSG");
        // On API 33 and later the receiver is registered as not exported, so only this app and the
        // system can deliver these actions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    /**
     * Refreshes the badge every time the screen returns to the foreground; a logged-out user gets
     * the badge hidden with no request.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!AppUser.isLogin()) {
            cartCountTextView.setVisibility(View.GONE);
        } else {
            getCartCount();
        }
    }

    /**
     * The tab name travels as an extra and is read in onNewIntent when the intent reaches an
     * existing instance.
     */
    public static void goMain(Context context, String tab) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("tab", tab);
        context.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.hasExtra("tab")) {
            String tab = intent.getStringExtra("tab");
            switch (tab) {
                case "home":
                    bottomMenuView.selectMenuItem(0);
                    break;
                case "circle":
                    bottomMenuView.selectMenuItem(1);
                    break;
                case "local":
                    bottomMenuView.selectMenuItem(2);
                    break;
                case "mine":
                    // Index 3 has no name here, so the cart tab cannot be chosen this way; any
                    // unlisted name leaves the current tab unchanged.
                    bottomMenuView.selectMenuItem(4);
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        stopService(new Intent(this, CommonService.class));
        if (broadcastReceiver != null)
            unregisterReceiver(broadcastReceiver);
        // Drops any pending back-press reset posted by onKeyDown so it cannot run after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
        RichText.recycle();
        super.onDestroy();
    }

    /**
     * Returns false for names never recorded instead of unboxing a missing map value.
     */
    private boolean isItemInitialized(String fragmentName) {
        if (isItemInitialized.containsKey(fragmentName)) {
            return isItemInitialized.get(fragmentName);
        }
        return false;
    }

    private void setItemInitialized(String fragmentName) {
        isItemInitialized.put(fragmentName, true);
    }

    @Override
    protected void findViews() {
        tabBack = findView(R.id.main_bottom_tab_back);
        saleView = findView(R.id.main_sale);
        storeView = findView(R.id.main_store);
        liveView = findView(R.id.main_live);
        mineView = findView(R.id.main_mine);
        cartView = findView(R.id.main_cart);
        cartCountTextView = findView(R.id.main_cart_count);
        bottomMenuView = findView(R.id.main_bottom_menu);
        // The menu view needs the fragment manager and container id before any item is selected.
        bottomMenuView.setFragmentManager(getSupportFragmentManager(), R.id.main_fragment);
        bottomMenuView.setOnMenuItemSelectListener(new BottomMenuView.OnMenuItemSelectListener() {
            @Override
            public boolean onMenuItemSelected(BottomMenuItemView view) {
                // Each tab sends its own tracking code, 101 through 501, when chosen.
                switch (view.getFragment()) {
                    case "net.bravivan.yilive.main.home.HomeSaleFragment":
                        saveDataCount("101", "", "");
                        break;
                    case "net.bravivan.yilive.main.farm.FarmHomeFragment":
                        saveDataCount("201", "", "");
                        break;
                    case "net.bravivan.yilive.main.home.HomeLiveFragment":
                        saveDataCount("301", "", "");
                        break;
                    case "net.bravivan.yilive.main.CartNewFragment":
                        // A logged-out user tapping the cart is sent to the login screen and the
                        // listener returns true, the only case that returns true.
                        if (!AppUser.isLogin()) {
                            LoginFragment.loginVisitor(MainActivity.this);
                            return true;
                        } else {
                            saveDataCount("401", "", "");
                        }
                        break;
                    case "net.bravivan.yilive.main.mine.MineNewFragment":
                        saveDataCount("501", "", "");
                        break;
                }
                return false;
            }

            @Override
            public void onMenuItemShown(BottomMenuItemView view) {
                String fragmentName = view.getFragment();
                // The first show of a tab only records it, so refresh logic below runs on switches
                // back to an already created fragment.
                if (!isItemInitialized(fragmentName)) {
                    //do something here if you need when fragment initializing
                    setItemInitialized(fragmentName);
                } else {
                    //do something here if you need when fragment switched
                    switch (fragmentName) {
                        case "net.bravivan.yilive.main.CartNewFragment":
                            // Example: adding two items elsewhere sets refreshCar twice, then
                            // returning to the cart calls refresh once and resets the flag.
                            if (refreshCar) {
                                ((CartNewFragment) bottomMenuView.getFragments().get(fragmentName)).refresh();
                                refreshCar = false;
                            }
                            break;
                        // The mine fragment is told about unpaid submitted orders on every return
                        // to that tab.
                        case "net.bravivan.yilive.main.mine.MineNewFragment":
                            ((MineNewFragment) bottomMenuView.getFragments().get(fragmentName)).orderSubmitSucNotPay();
                            break;
                    }
                }
            }
        });
        // Selected after the listener is set, so the first tab also goes through
        // onMenuItemSelected and onMenuItemShown.
        bottomMenuView.selectMenuItem(0);

        // The alternate theme is applied only when the THEME preference is true; otherwise the
        // layout's default look stays.
        if (SharedPreferenceUtil.getBooleanContent(BravivanApp.getInstance(),"THEME",false)) {
            changeTheme();
        }
    }

    /**
     * Asks the server for a page to reopen on app start and opens it: type 1 opens goods detail,
     * type 2 plays a video, any other type does nothing.
     */
    private void jumpToPageFromOther() {
        request(RequestBuilder.post().url("https://api.shop.example/user/getFootprintToAppOpen"), new RequestListener() {

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()&&response.getData().isJsonObject()) {
                    JsonObject jsonObject = response.getData().getAsJsonObject();
                    JsonElement toAppTypeNull=jsonObject.get("toAppType");
                    // A JSON null type means there is nothing to open, so the method stops before
                    // calling getAsString.
                    if(toAppTypeNull.isJsonNull()){
                        return;
                    }
                    String toAppType = toAppTypeNull.getAsString();
                    if(toAppType==null|| TextUtils.isEmpty(toAppType)){
                        return;
                    }
                    // toAppId is read only after a non-empty type is confirmed, and it is passed
                    // as the id for both page types.
                    String toAppId = jsonObject.get("toAppId").getAsString();
                    if("1".equals(toAppType)){
                        GoodsDetailFragment.showGoodsDetail(MainActivity.this, "", toAppId);
                    }else if("2".equals(toAppType)){
                        VideoFragment.play(MainActivity.this, "", toAppId);
                    }
                }
            }

            @Override
            public void onFail(Throwable throwable) {

            }

            @Override
            public void onStart() {

            }
        });

    }


    /**
     * Looks for a live broadcast the user started that did not finish, and offers to resume it.
     */
    private void checkHasNotFinishedLive() {
        request(RequestBuilder.post().url("https://api.shop.example/live/check"), new RequestListener() {

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    // Only a response object that has meetingId and ispc, with ispc false, leads
                    // to the resume dialog; any other shape is ignored silently.
                    if (response.getData().isJsonObject() && response.getData().getAsJsonObject().has("meetingId")
                            && response.getData().getAsJsonObject().has("ispc")
                            && !response.getData().getAsJsonObject().get("ispc").getAsBoolean()) {
                        final String liveId = response.getData().getAsJsonObject().get("meetingId").getAsString();
                        final String liveName = response.getData().getAsJsonObject().get("meetingName").getAsString();
                        TwoButtonDialog dialog = TwoButtonDialog.newInstance("上次直播异常中断是否继续？", "是", "否");
                        dialog.setOperator(new TwoButtonDialog.Operator() {
                            @Override
                            public void clickNegativeButton() {
                            }

                            @Override
                            public void clickPositiveButton() {
                                // Resumes recording with the meetingName and meetingId read from
                                // the response; choosing no does nothing.
                                VideoFragment.record(MainActivity.this, liveName, liveId);
                            }
                        });
                        dialog.show(getSupportFragmentManager(), null);
                    }
                } else {
                    // A failed check shows the server's message, unlike the other requests here
                    // which stay silent.
                    ToastUtil.show(response.getMessage());
                }
            }

            @Override
            public void onFail(Throwable throwable) {

            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * Reads the cart count from the server and updates the badge; failures leave the badge as it
     * was.
     */
    private void getCartCount() {
        request(RequestBuilder.get().url("https://api.shop.example/collection/count"), new RequestListener() {

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    int count = response.getData().getAsInt();
                    String countText = "" + count;
                    cartCountTextView.setText(countText);
                    // Example: a count of 3 shows "3" and the badge; a count of 0 or below hides
                    // it.
                    cartCountTextView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onFail(Throwable throwable) {
            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * Asks for both location permissions at once; the callback gets one combined result, true only
     * when both are granted.
     */
    private void checkPermission() {
        RxPermissions permissions = new RxPermissions(this);
        permissions.request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            locate();
                        } else {
                            notLocationPermission();
                        }
                    }
                });
    }

    /**
     * Gets one location fix and stores it for later reads.
     */
    private void locate() {
        LocationUtil location = new LocationUtil(this);
        location.locate(new LocationUtil.LocateListener() {
            @Override
            public void onReceive(AMapLocation aMapLocation) {
                // A null fix is ignored, so neither the cache nor the server is updated.
                if (aMapLocation != null) {
                    // The fix is cached as JSON under the location key even when logged out; only
                    // the upload below needs a logged-in user.
                    SharedPreferenceUtil.saveStringContent(MainActivity.this, "location", GsonUtil.newGson().toJson(new Location(aMapLocation.getLongitude(), aMapLocation.getLatitude(), aMapLocation.getCity(), aMapLocation.getDistrict(), aMapLocation.getStreet())));
                    if (AppUser.isLogin()) {
                        uploadLocation(aMapLocation);
                    }
                }
            }
        });
    }

    /**
     * Shown when location permission is denied; clickNegativeButton opens this app's settings page
     * and clickPositiveButton does nothing.
     */
    private void notLocationPermission() {
        TwoButtonDialog dialog = TwoButtonDialog.newInstance("优选商城尚未获得定位权限，请前往应用管理开启定位权限",
                "暂不开启", "去开启");
        dialog.setOperator(new TwoButtonDialog.Operator() {
            @Override
            public void clickNegativeButton() {
                Utils.openAppSettings(MainActivity.this);
            }

            @Override
            public void clickPositiveButton() {
            }
        });
        dialog.show(getSupportFragmentManager(), null);
    }

    private void uploadLocation(final AMapLocation location) {
        // Coordinates are formatted with six decimals in a locale using a period separator, so
        // 116.4074 becomes "116.407400" regardless of device locale.
        request(RequestBuilder.post().url("https://api.shop.example/user/addr")
                .addParameter("province", location.getProvince())
                .addParameter("city", location.getCity())
                .addParameter("county", location.getDistrict())
                .addParameter("lng", String.format(Locale.CANADA, "%.6f", location.getLongitude()))
                .addParameter("lat", String.format(Locale.CANADA, "%.6f", location.getLatitude())), new RequestListener() {

            @Override
            public void onSuccess(Response response) {

            }

            @Override
            public void onFail(Throwable throwable) {

            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * True for two seconds after a first back press; a second press in that window finishes the
     * activity.
     */
    private boolean canExit = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here, so the first press only arms canExit and shows a
        // hint.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (canExit) {
                finish();
            } else {
                canExit = true;
                ToastUtil.show("再按一次返回键退出");
                // Resets the window after 2000 ms; a press at 2.5 seconds arms it again instead of
                // exiting.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        canExit = false;
                    }
                }, 2000);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs the normal back handling, then the keep-alive helper's back hook with this activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        IntentWrapper.onBackPressed(this);
    }

    /**
     * Alternate look: shows the tab back image, makes the menu background transparent, and swaps
     * every tab's icons, sizes and text colors.
     */
    private void changeTheme() {
        tabBack.setVisibility(View.VISIBLE);
        bottomMenuView.setBackgroundColor(Color.TRANSPARENT);
        saleView.setImageResource(R.mipmap.activity_main_sale, R.mipmap.activity_main_sale_selected);
        saleView.setSize();
        storeView.setImageResource(R.mipmap.activity_main_circle, R.mipmap.activity_main_circle_selected);
        storeView.setSize();
        liveView.setImageResource(R.mipmap.activity_main_local, R.mipmap.activity_main_local_selected);
        liveView.setSize();
        cartView.setImageResource(R.mipmap.activity_main_cart, R.mipmap.activity_main_cart_selected);
        cartView.setSize();
        mineView.setImageResource(R.mipmap.activity_main_me, R.mipmap.activity_main_me_selected);
        mineView.setSize();

        // The same normal and selected colors are applied to all five tabs, selected color first.
        int colorN = ContextCompat.getColor(getApplicationContext(), R.color.color_888888);
        int colorS = ContextCompat.getColor(getApplicationContext(), R.color.activity_select_color);
        saleView.setTextResource(colorS, colorN);
        storeView.setTextResource(colorS, colorN);
        liveView.setTextResource(colorS, colorN);
        cartView.setTextResource(colorS, colorN);
        mineView.setTextResource(colorS, colorN);
    }

    /**
     * Gives holders of this interface the activity itself as a BaseActivity.
     */
    @Override
    public BaseActivity getHolder() {
        return this;
    }

}
