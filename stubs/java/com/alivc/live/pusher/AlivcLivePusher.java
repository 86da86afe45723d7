// Stand-in for the Aliyun live pusher SDK (camera capture and stream pushing are a device, not available
// here): keeps config, listeners and settings, and reports each state change to the info listener.
package com.alivc.live.pusher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.alivc.component.custom.AlivcLivePushCustomDetect;
import com.alivc.component.custom.AlivcLivePushCustomFilter;

public class AlivcLivePusher {
    private static final int MAX_ZOOM = 3;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private AlivcLivePushConfig config;
    private AlivcLivePushCustomDetect customDetect;
    private AlivcLivePushCustomFilter customFilter;
    private AlivcLivePushErrorListener errorListener;
    private AlivcLivePushInfoListener infoListener;
    private AlivcLivePushNetworkListener networkListener;
    private SurfaceView previewView;
    private String pushUrl;
    private boolean frontCamera = true;
    private boolean flash;
    private int zoom;
    private boolean previewMirror;
    private boolean pushMirror;
    private boolean beautyOn;
    private int beautyWhite;
    private int beautyBuffing;
    private int beautyRuddy;
    private int beautyCheekPink;
    private int beautySlimFace;
    private int beautyShortenFace;
    private int beautyBigEye;

    public void init(Context context, AlivcLivePushConfig config) {
        this.context = context;
        this.config = config;
    }

    public void setCustomDetect(AlivcLivePushCustomDetect customDetect) {
        this.customDetect = customDetect;
    }

    public void setCustomFilter(AlivcLivePushCustomFilter customFilter) {
        this.customFilter = customFilter;
    }

    public void setLivePushErrorListener(AlivcLivePushErrorListener listener) {
        this.errorListener = listener;
    }

    public void setLivePushInfoListener(AlivcLivePushInfoListener listener) {
        this.infoListener = listener;
    }

    public void setLivePushNetworkListener(AlivcLivePushNetworkListener listener) {
        this.networkListener = listener;
    }

    public void startPreview(SurfaceView view) {
        this.previewView = view;
        // Unlike the SDK, which opens the camera behind the view before reporting, this stub only
        // stores the view and posts onPreviewStarted to the main looper.
        report(l -> l.onPreviewStarted(this));
    }

    public void startPushAysnc(String url) {
        this.pushUrl = url;
        // The SDK connects to the URL and streams before onPushStarted; this stub only records the
        // URL and posts the callback.
        report(l -> l.onPushStarted(this));
    }

    public void pause() {
        report(l -> l.onPushPauesed(this));
    }

    public void resume() {
        report(l -> l.onPushResumed(this));
    }

    public void restartPush() {
        report(l -> l.onPushRestarted(this));
    }

    /**
     * This stub only drops the listeners; the SDK also stops preview and push and frees the
     * pusher.
     */
    public void destroy() {
        errorListener = null;
        infoListener = null;
        networkListener = null;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    public void setFlash(boolean flash) {
        this.flash = flash;
    }

    /**
     * Empty here; the SDK focuses the camera at the given point.
     */
    public void focusCameraAtAdjustedPoint(float x, float y, boolean autoFocus) {
    }

    public int getMaxZoom() {
        // Fixed here; the SDK reports the camera's own maximum zoom.
        return MAX_ZOOM;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    public void setPreviewMirror(boolean mirror) {
        this.previewMirror = mirror;
    }

    public void setPushMirror(boolean mirror) {
        this.pushMirror = mirror;
    }

    public void setBeautyOn(boolean on) {
        this.beautyOn = on;
    }

    public void setBeautyWhite(int value) {
        this.beautyWhite = value;
    }

    public void setBeautyBuffing(int value) {
        this.beautyBuffing = value;
    }

    public void setBeautyRuddy(int value) {
        this.beautyRuddy = value;
    }

    public void setBeautyCheekPink(int value) {
        this.beautyCheekPink = value;
    }

    public void setBeautySlimFace(int value) {
        this.beautySlimFace = value;
    }

    public void setBeautyShortenFace(int value) {
        this.beautyShortenFace = value;
    }

    public void setBeautyBigEye(int value) {
        this.beautyBigEye = value;
    }

    private interface InfoCall {
        void call(AlivcLivePushInfoListener listener);
    }

    private void report(InfoCall call) {
        mainHandler.post(() -> {
            AlivcLivePushInfoListener listener = infoListener;
            if (listener != null) {
                call.call(listener);
            }
        });
    }
}
