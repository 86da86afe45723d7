/*
 * Hosts a full-screen, screen-on video screen whose content is a VideoFragment, and keeps a
 * companion VideoBackgroundService in step with it through broadcasts. onCreate starts the service
 * and registers a receiver. onResume sends the foreground action, onPause sends the background
 * action with the head image and record flag, and finish sends the exit action. The receiver
 * closes the screen on exit, login or token-out actions and forwards one login action to the
 * fragment. setHeadImage and setRecord must be called before onPause for their values to reach the
 * service.
 */
package net.bravivan.yilive.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.WindowManager;

import net.bravivan.library.base.BaseActivity;
import net.bravivan.library.base.OnKeyDownListener;
import net.bravivan.yilive.Manifest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.live.fragments.RecorderFragment;

public class VideoActivity extends BaseActivity {

    /**
     * Created in init; the receiver and finish both use it, and finish checks it for null.
     */
    private VideoFragment videoFragment;
    /**
     * Optional hook that gets the first chance at every key press in onKeyDown.
     */
    private OnKeyDownListener onKeyDownListener;
    /**
     * Last values pushed in by the hosted screen; onPause copies this and isRecord into the
     * background broadcast for the floating view.
     */
    private String mHeadImage;
    private BroadcastReceiver mBroadcastReceiver;
    private boolean isRecord;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        // Runs on the main thread after onCreate returns, so init has already set videoFragment
        // before any case here uses it.
        mBroadcastReceiver = new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    switch (intent.getAction()) {
                        case VideoBackgroundService.action_video_exit:
                        case "net.bravivan.yilive.action_login_success":
                        case "net.bravivan.net.action_token_out":
                            // Exit is also sent by this activity's own finish, which unregisters
                            // first so this case cannot call finish a second time.
                            finish();
                            break;
                        case "net.bravivan.yilive.action_login_hx_success":
                            videoFragment.onLoginHx();
                            break;
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter(VideoBackgroundService.action_video_exit);
        filter.addAction("net.bravivan.yilive.action_login_success");
        filter.addAction("net.bravivan.net.action_token_out");
        filter.addAction("net.bravivan.yilive.action_login_hx_success");
        // From Android 13 the receiver is marked not exported; older versions instead accept only
        // senders holding the app's BROADCAST permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver, filter, Manifest.permission.BROADCAST, null);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Started here so its own receiver can answer the foreground, background and exit
        // broadcasts this activity sends.
        startService(new Intent(this, VideoBackgroundService.class));
        setContentView(R.layout.activity_video);
        checkAlertWindowPermission();
        init();
    }

    /**
     * On Android 6 and later, when overlay drawing is not granted, shows a two-button dialog. Its
     * negative callback opens the system overlay settings for this package, and its positive
     * callback does nothing. Without the grant, onPause never sends the background broadcast, so
     * no floating view appears.
     */
    public void checkAlertWindowPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                TwoButtonDialog dialog = TwoButtonDialog.newInstance("请开启悬浮窗权限", "不开启", "开启");
                dialog.setOperator(new TwoButtonDialog.Operator() {
                    @Override
                    public void clickNegativeButton() {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, 0);
                    }

                    @Override
                    public void clickPositiveButton() {
                    }
                });
                dialog.show(getSupportFragmentManager(), null);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The service relaunches this activity with finish set to true when its stop action is
        // used during recording; without the extra the new intent is ignored.
        if (intent.getBooleanExtra("finish", false)) {
            // The live session is stopped only when the fragment in the video_player container is
            // a RecorderFragment; any other fragment, or none, leaves the intent ignored.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.video_player);
            if (fragment == null) {
                return;
            }
            if (fragment instanceof RecorderFragment) {
                ((RecorderFragment) fragment).stopLive();
            }
        }
    }

    private void init() {
        Bundle args;
        Intent intent = getIntent();
        // The optional arguments bundle is passed on unchanged to VideoFragment; without it the
        // fragment gets no arguments.
        if (intent.hasExtra("arguments")) {
            args = intent.getBundleExtra("arguments");
        } else {
            args = null;
        }
        videoFragment = new VideoFragment();
        if (args != null) {
            videoFragment.setArguments(args);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.video_container, videoFragment).commit();
    }

    public void setHeadImage(String headImage) {
        mHeadImage = headImage;
    }

    public void setRecord(boolean isRecord) {
        this.isRecord = isRecord;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tells the service to hide its floating view now that the screen is visible again.
        sendBroadcast(new Intent(VideoBackgroundService.action_video_foreground));
    }

    @Override
    protected void onPause() {
        // Only show the floating window when overlay drawing is allowed
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) {
            // The service shows the floating view with this head image and keeps isRecord to
            // decide what its stop action does.
            Intent intent = new Intent(VideoBackgroundService.action_video_background);
            intent.putExtra("head", mHeadImage);
            intent.putExtra("isRecord", isRecord);
            sendBroadcast(intent);
        }
        super.onPause();
    }

    @Override
    public void finish() {
        // Releases the fragment, then unregisters before sending exit so the activity's own
        // receiver cannot call finish again. The exit broadcast also makes the service hide the
        // floating view and stop.
        if (videoFragment != null) {
            videoFragment.release();
        }
        unregister();
        sendBroadcast(new Intent(VideoBackgroundService.action_video_exit));
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Covers destruction without finish. After finish has run the receiver is already gone,
        // and the resulting exception is caught in unregister.
        unregister();
        super.onDestroy();
    }

    private void unregister() {
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // which happens when both finish and onDestroy run; catching it keeps teardown going.
        try {
            unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnKeyDownListener(OnKeyDownListener onKeyDownListener) {
        this.onKeyDownListener = onKeyDownListener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A listener that returns true consumes the key. Otherwise Back goes through finish, which
        // also stops the service, and other keys get default handling.
        if (onKeyDownListener != null && onKeyDownListener.onKeyDown(keyCode, event)) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
