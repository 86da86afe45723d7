package net.bravivan.yilive.utils;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * One-shot location through the AMap location SDK. The listener gets the fix, or null when the
 * SDK reports an error (no permission, no location service, no key, ...).
 */
public class LocationUtil {

    private final Context context;

    public LocationUtil(Context context) {
        this.context = context.getApplicationContext();
    }

    public void locate(final LocateListener listener) {
        final AMapLocationClient client = new AMapLocationClient(context);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setOnceLocation(true);
        option.setNeedAddress(true);
        client.setLocationOption(option);
        client.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                client.stopLocation();
                client.onDestroy();
                if (listener != null) {
                    listener.onReceive(location != null && location.getErrorCode() == 0 ? location : null);
                }
            }
        });
        client.startLocation();
    }

    public static abstract class LocateListener {
        /**
         * @param location the fix, or null when locating failed
         */
        public abstract void onReceive(AMapLocation location);
    }
}
