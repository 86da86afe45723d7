/*
 * Builder-style entry point that gathers picker options and opens MultiFolderSelectorFragment with
 * them. create returns one shared instance held in a static field, so options set in an earlier
 * use remain unless set again, and the setters return that instance for chaining. start checks the
 * read-storage permission and packs the options into a Bundle under the EXTRA_ keys the picker
 * screens read. It then opens the folder screen either without a result (RELEASE) or for a result
 * with the given request code (SELECT).
 */
package net.bravivan.yilive.local.selector;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.ArrayList;

import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.utils.ToastUtil;

public class MultiImageSelector {

    private static final int DEFAULT_IMAGE_SIZE = 10;
    static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    static final String EXTRA_SELECT_CLASS = "select_class";
    static final String EXTRA_SELECT_TITLE = "input_title";
    static final String EXTRA_DURATION = "input_duration";
    static final String EXTRA_RADIO = "input_radio";
    static final String EXTRA_QUALITY = "input_quality";
    static final String EXTRA_SELECT_TYPE = "select_type";

    public static final String EXTRA_RESULT = "select_result";
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";

    public static final int MODE_IMAGE = 0;
    public static final int MODE_VIDEO = 1;
    /**
     * SELECT_FOLDER is the result that sends a folder list back to the folder screen;
     * SELECT_SUCCESS marks a finished pick and is also what a caller using SELECT mode receives.
     */
    static final int SELECT_FOLDER = 256;
    public static final int SELECT_SUCCESS = 257;

    /**
     * In RELEASE mode the folder screen goes on to the class set with selectClass; in SELECT mode
     * it returns the pick to the caller.
     */
    public static final int RELEASE = 0;
    public static final int SELECT = 1;

    private int mMaxCount = DEFAULT_IMAGE_SIZE;
    private int mMode = MODE_IMAGE;
    private String className = "";
    private String title = "";
    private int maxDuration = 300;
    private int radio = -1024;
    private int quality = 0;
    /**
     * Defaults to SELECT.
     */
    private int mSelect = SELECT;

    private static MultiImageSelector sSelector;

    private ArrayList<String> mOriginData;

    private MultiImageSelector() {
    }

    /**
     * Singleton mode
     *
     * @return {@link MultiImageSelector}
     */
    public static MultiImageSelector create() {
        // Created on the first call only; later calls return the same object with its earlier
        // settings.
        if (sSelector == null) {
            sSelector = new MultiImageSelector();
        }
        return sSelector;
    }

    /**
     * Set max image size for select, default value is 10.
     *
     * @param count Max select count
     * @return {@link #sSelector}
     */
    public MultiImageSelector count(int count) {
        mMaxCount = count;
        return sSelector;
    }

    public MultiImageSelector selectClass(String name) {
        className = name;
        return sSelector;
    }

    public MultiImageSelector setTitle(String name) {
        title = name;
        return sSelector;
    }

    public MultiImageSelector setDuration(int duration) {
        maxDuration = duration;
        return this;
    }

    public MultiImageSelector imageSelect() {
        mMode = MODE_IMAGE;
        return sSelector;
    }

    public MultiImageSelector vedioSelect() {
        mMode = MODE_VIDEO;
        return sSelector;
    }

    /**
     * set origin data list
     *
     * @param resultList origin data list
     * @return {@link #sSelector}
     */
    public MultiImageSelector orign(ArrayList<String> resultList) {
        mOriginData = resultList;
        return sSelector;
    }

    public MultiImageSelector typeRelease(int type) {
        mSelect = type;
        return sSelector;
    }

    public MultiImageSelector setRadio(int radio) {
        this.radio = radio;
        return sSelector;
    }

    public MultiImageSelector setQuality(int quality) {
        this.quality = quality;
        return sSelector;
    }

    /**
     * Opens the folder selector, or asks for the storage permission if it is missing.
     *
     * @param fragment    The fragment.
     * @param requestCode Request code for onActivityResult; not used in release mode.
     */
    public void start(final Fragment fragment,
                      final int requestCode) {
        if (hasPermission(fragment.getContext())) {
            // In RELEASE mode requestCode is unused and the caller gets no result back.
            if (mSelect == RELEASE) {
                JumpUtil.jump(fragment.getContext(), MultiFolderSelectorFragment.class.getName(),
                        "选择文件", createBundle());
            } else {
                JumpUtil.jumpForResult(fragment, MultiFolderSelectorFragment.class.getName(),
                        "选择文件", createBundle(), requestCode);
            }
        } else {
            // Without the permission the picker is not opened; the user is sent to the app
            // settings screen instead.
            ToastUtil.show("请开启本地权限");
            Utils.openAppSettings(fragment.getContext());
        }
    }

    private Bundle createBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_SELECT_COUNT, mMaxCount);
        // The earlier selection is sent only after orign was called; className and title are sent
        // only when non-empty, so the folder screen keeps its own empty defaults.
        if (mOriginData != null) {
            bundle.putString(EXTRA_DEFAULT_SELECTED_LIST, GsonUtil.newGson().toJson(mOriginData));
        }
        if (!TextUtils.isEmpty(className)) {
            bundle.putString(EXTRA_SELECT_CLASS, className);
        }
        if (!TextUtils.isEmpty(title)) {
            bundle.putString(EXTRA_SELECT_TITLE, title);
        }
        bundle.putInt(EXTRA_DURATION, maxDuration);
        bundle.putInt(EXTRA_RADIO, radio);
        bundle.putInt(EXTRA_QUALITY, quality);
        // MultiFolderSelectorFragment reads this key as its releaseType.
        bundle.putInt(EXTRA_SELECT_TYPE, mSelect);
        bundle.putInt(EXTRA_SELECT_MODE, mMode);
        return bundle;
    }

    /**
     * Check permission
     *
     * @param context context
     * @return has permission
     */
    private static boolean hasPermission(Context context) {
        // Only READ_EXTERNAL_STORAGE is checked, for both image and video mode.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

}
