/*
 * Keeps the currently selected circle in a static cache, backed by shared preferences as JSON
 * under the "circleInfo" key. init must be called with a Context before any other method, because
 * every read and write uses the stored context and Gson. getCircle loads and parses the stored
 * copy lazily and caches it. setCircleInfo and clear update the cache and the stored copy
 * together.
 */
package net.bravivan.yilive.circle.entity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.SharedPreferenceUtil;

public class CircleInfo {
    @SuppressLint("StaticFieldLeak")
    private static Context context;
    private static Gson gson;
    private static Circle circle;

    public static void init(Context context) {
        CircleInfo.context = context;
        CircleInfo.gson = GsonUtil.newGson();
    }

    public static Circle getCircle() {
        // Storage is read only while the cache is empty, so when nothing is stored, every call
        // reads the preferences again.
        if(circle == null) {
            String cir = SharedPreferenceUtil.getStringContent(context, "circleInfo", "");
            if(!TextUtils.isEmpty(cir)) {
                circle = gson.fromJson(cir, Circle.class);
            } else {
                circle = null;
            }
        }
        return circle;
    }

    public static int getCircleId() {
        Circle circle = getCircle();
        if(circle != null) {
            return circle.getId();
        }
        // -1 means no circle is available.
        return -1;
    }

    public static void setCircleInfo(Circle cir) {
        circle = cir;
        SharedPreferenceUtil.saveStringContent(context, "circleInfo", gson.toJson(cir));
    }

    public static void clear() {
        circle = null;
        SharedPreferenceUtil.removeContent(context, "circleInfo");
    }
}
