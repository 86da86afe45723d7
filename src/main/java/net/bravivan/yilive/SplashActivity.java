/*
 * Launch screen that, once the network is available, asks for location permission, loads a boot
 * image and counts down before opening MainActivity. onResume runs checkConnection until one check
 * succeeds. That check starts location, the theme-flag fetch, and either the plain splash fetch
 * or, when the launching Intent carries a data query parameter, a login request that fetches the
 * splash only on success. The splash image is preloaded with Glide and shown after a delay, while
 * a Handler counts seconds on the skip label. The timer, the skip click and onDestroy all act on
 * that one handler, and the stored drawable lets either exit path stop a running GIF.
 */
package net.bravivan.yilive;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.Target;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.tbruyelle.rxpermissions.RxPermissions;

import net.bravivan.library.base.BaseActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.entity.User;
import net.bravivan.library.request.BaseRequestListener;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.SharedPreferenceUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.main.MainActivity;
import net.bravivan.yilive.utils.LocationUtil;
import net.bravivan.yilive.utils.Thumbnail;
import net.bravivan.yilive.utils.ToastUtil;

import rx.functions.Action1;

/**
 * 启动页
 */
public class SplashActivity extends BaseActivity implements View.OnClickListener {

    private ImageView imageView;

    private TextView timerTextView;

    /**
     * Drawable loaded for the splash, kept so the countdown end or the skip click can stop it if
     * it is a running GIF; null until a load succeeds.
     */
    private GlideDrawable resource;

    /**
     * Countdown value shown on the skip label; message 12 decrements it once per second.
     */
    private int seconds = 3;

    /**
     * Set once the network check passes, so later onResume calls do not restart the requests and
     * timer.
     */
    private boolean started = false;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 12) {
                if (seconds < 0) {
                    if (resource != null && resource instanceof GifDrawable && resource.isRunning()) {
                        resource.stop();
                    }
                    jumpToMain();
                } else {
                    String text = "跳过 " + seconds;
                    timerTextView.setText(text);
                    seconds--;
                    handler.sendEmptyMessageDelayed(12, 1000);
                }
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores false under the MainActivity key on every launch, before the layout is set.
        SharedPreferenceUtil.saveBooleanContent(this,"MainActivity",false);
        setContentView(R.layout.activity_splash);
        imageView = (ImageView) findView(R.id.splash_image);
        timerTextView = (TextView) findView(R.id.splash_jump);
        timerTextView.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume. While no check has passed, each return to the screen, such
        // as from the settings page opened by the dialog, checks the connection again.
        if (!started) {
            checkConnection();
        }
        super.onResume();
    }

    private void checkConnection() {
        if (isConnected()) {
            started = true;
            checkGPSPermission();
            getSchemeData();
            updateTheme();
        } else {
            // Without a connection, the positive callback closes the screen and the negative one
            // opens system settings. started stays false, so the next onResume retries.
            TwoButtonDialog dialog = TwoButtonDialog.newInstance("网络不可用，请检查网络设置", "取消", "确定");
            dialog.setOperator(new TwoButtonDialog.Operator() {
                @Override
                public void clickPositiveButton() {
                    finish();
                }

                @Override
                public void clickNegativeButton() {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    startActivity(intent);
                }
            });
            dialog.show(getSupportFragmentManager(), null);
        }
    }

    private void getSchemeData() {
        // A deep-link URI's data query parameter is stored in BravivanApp.eAppData before login;
        // without a URI, only the splash is fetched.
        Uri uri = getIntent().getData();
        if (uri != null) {
            String data = uri.getQueryParameter("data");
            BravivanApp.eAppData = data;
            eAppLogin();
        } else {
            getSplash();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes pending countdown messages and the delayed image runnable, so neither fires
        // after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes every key, so the back key cannot leave the splash. The only exits are the
        // countdown, the skip label and the finish calls.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.splash_jump:
                // Clears pending countdown messages and the delayed show runnable first, so the
                // timer cannot call jumpToMain a second time.
                handler.removeCallbacksAndMessages(null);
                if (resource != null && resource instanceof GifDrawable && resource.isRunning()) {
                    resource.stop();
                }
                jumpToMain();
                break;
        }
    }


    private void getSplash() {
        RequestBuilder requestBuilder = RequestBuilder.get().url("https://api.live.example/bootpage/pull");
        request(requestBuilder, new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    // Reads data.resource as the image URL and passes it to getHWThumb with 1920
                    // and 1080.
                    String url = response.getData().getAsJsonObject().get("resource").getAsString();
                    url = Thumbnail.getHWThumb(url, 1920, 1080);
                    // preload fetches into Glide's cache without a view target, and the listener
                    // decides what happens next. Returning false keeps Glide's default handling.
                    Glide.with(SplashActivity.this)
                            .load(url)
                            .crossFade()
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .listener(new com.bumptech.glide.request.RequestListener<String, GlideDrawable>() {
                                @Override
                                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                    // A failed image load still starts the countdown, so the
                                    // screen still moves on to MainActivity.
                                    startTimer();
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    startResource(resource);
                                    return false;
                                }
                            })
                            .preload();
                } else {
                    // An unsuccessful response, like a request error, falls back to the countdown
                    // with no image.
                    startTimer();
                }
            }

            @Override
            public void onFail(Throwable throwable) {
                startTimer();
            }
        });
    }

    /**
     * Waits 2 seconds on the shared handler before showing the image. A skip click or onDestroy in
     * that window removes the runnable.
     */
    private void startResource(final GlideDrawable resource) {
        this.resource = resource;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A GIF must be started explicitly after being set, while a static drawable is
                // only set. Both paths then start the countdown.
                if (resource instanceof GifDrawable) {
                    imageView.setImageDrawable(resource);
                    resource.start();
                    startTimer();
                } else {
                    imageView.setImageDrawable(resource);
                    startTimer();
                }
            }
        }, 2000);
    }

    private void startTimer() {
        // Runs only when there is no deep-link data or its login has succeeded. sendEmptyMessage
        // delivers the first tick at once, so the initial count shows immediately. Each call
        // starts its own message chain.
        if (TextUtils.isEmpty(BravivanApp.eAppData) || BravivanApp.eAppLogin) {
            handler.sendEmptyMessage(12);
            timerTextView.setVisibility(View.VISIBLE);
        }
    }

    private void jumpToMain() {
        // Finishes after starting MainActivity, so pressing back there does not return to the
        // splash.
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        finish();
    }

    /**
     * Sends eAppData as the concent parameter. On success it logs in the returned User and sets
     * eAppLogin so startTimer is allowed, then fetches the splash. A failed response shows its
     * message and closes; a request error closes silently.
     */
    private void eAppLogin() {
        RequestBuilder requestBuilder = RequestBuilder.get()
                .url("https://api.live.example/liveBooking/active_showcircle_addreg")
                .addParameter("concent", BravivanApp.eAppData)
                .addParameter("isApp", "true");
        request(requestBuilder, new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    AppUser.login(response.convertDataToObject(User.class));
                    BravivanApp.eAppLogin = true;
                    getSplash();
                } else {
                    ToastUtil.show(response.getMessage());
                    SplashActivity.this.finish();
                }
            }

            @Override
            public void onFail(Throwable throwable) {
                SplashActivity.this.finish();
            }
        });
    }

    private void updateTheme() {
        RequestBuilder request = RequestBuilder.get().url("https://update.live.example/ios/phone/app/version.js");
        // convert returns the raw body unchanged, so onSuccess parses it itself as a JSON array.
        request(request, new BaseRequestListener<Object>() {
            @Override
            public Object convert(String rawResponse) {
                return rawResponse;
            }

            @Override
            public void onSuccess(Object response) {
                JsonParser parser = new JsonParser();
                JsonArray array = parser.parse((String) response).getAsJsonArray();
                if (array != null && array.isJsonArray()) {
                    // Only the first element's NewYearTheme is read. A value of 1 stores true
                    // under THEME in app-wide preferences; any other value stores false.
                    boolean newYearTheme = array.get(0).getAsJsonObject().get("NewYearTheme").getAsInt() == 1;
                    SharedPreferenceUtil.saveBooleanContent(BravivanApp.getInstance(), "THEME", newYearTheme);
                }
            }

            // A request failure leaves the stored THEME flag as it was.
            @Override
            public void onFail(Throwable throwable) {

            }

            @Override
            public void onStart() {

            }
        });
    }

    private void checkGPSPermission() {
        RxPermissions rxPermissions = new RxPermissions(this);
        // request emits a single Boolean that is true only when both location permissions are
        // granted.
        rxPermissions.request(android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION).subscribe(new Action1<Boolean>() {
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

    private void locate() {
        LocationUtil locationUtil = new LocationUtil(this);
        locationUtil.locate(new LocationUtil.LocateListener() {
            @Override
            public void onReceive(AMapLocation aMapLocation) {
                // Stores the resolved address under location, or the fixed unknown-address text
                // when the callback receives null.
                if (null != aMapLocation) {
                    String location = aMapLocation.getAddress();
                    SharedPreferenceUtil.saveStringContent(BravivanApp.getInstance(), "location", location);
                } else {
                    SharedPreferenceUtil.saveStringContent(BravivanApp.getInstance(), "location", "未知地址");
                }
            }
        });
    }

    /*
    * 没有开启权限
    * */
    private void notLocationPermission() {
        // The positive button only dismisses; the negative button opens this app's system settings
        // page through Utils.openAppSettings.
        TwoButtonDialog fragment = TwoButtonDialog.newInstance("示例应用尚未获得定位权限，请前往应用管理开启定位权限", "暂不开启", "去开启");
        fragment.setOperator(new TwoButtonDialog.Operator() {
            @Override
            public void clickPositiveButton() {

            }

            @Override
            public void clickNegativeButton() {
                Utils.openAppSettings(BravivanApp.getInstance());
            }
        });
        fragment.show(getSupportFragmentManager(), null);
    }
}
