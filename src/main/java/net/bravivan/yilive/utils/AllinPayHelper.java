/*
 * Launches an external payment plugin app and reads its result, installing or upgrading that
 * plugin from an APK bundled in assets when needed. Each pay overload builds a path in the
 * external cache directory and checks whether the plugin is installed. If it is, it compares the
 * installed version with the bundled APK. When the installed copy is current, it starts the plugin
 * for a result using requestCode and returns true. Otherwise it shows an install dialog and
 * returns false. The caller must match requestCode in onActivityResult and hand the returned
 * Intent to isPaySuccess.
 */
package net.bravivan.yilive.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class AllinPayHelper {

    //通联支付插件包名
    private static final String pluginPackageName = "com.allinpay.appayassistex";

    private static final String payAction = "intent.allinpay.appayassistex";

    /**
     * Both pay overloads send this request code, so onActivityResult should compare against it
     * before reading a payment result.
     */
    public static final int requestCode = 29845;

    private static final String apkName = "APPayAssistEx.apk";

    public static boolean pay(Activity activity, String payData, String mode) {
        return pay(activity, payData, mode, null);
    }

    public static boolean pay(Activity activity, String payData, String mode, String hostAddress) {
        try {
            // If external storage is unavailable, getExternalCacheDir returns null. The resulting
            // exception lands in the catch below, and pay returns false.
            String releaseFile = activity.getExternalCacheDir().getAbsolutePath() + "/" + apkName;
            if (isPluginInstalled(activity)) {
                // isPluginLatestVersion copies the bundled APK to releaseFile as a side effect, so
                // the upgrade branch can install from that path without copying again.
                if (isPluginLatestVersion(activity, releaseFile)) { //已安装即是最新版
                    Intent intent = new Intent(payAction);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("payData", payData);
                    intent.putExtra("mode", mode);
                    intent.putExtra("hostAddress", hostAddress);//默认为空，可不填
                    intent.putExtra("merchBundleId", activity.getPackageName()); //传入合作者包名
                    // A true return only means the plugin was launched; whether payment succeeded
                    // is known only from isPaySuccess on the result Intent.
                    activity.startActivityForResult(intent, requestCode);
                    return true;
                } else { //有新版
                    installPlugin(activity, "发现新版本通联支付插件，是否安装？", releaseFile);
                }
            } else {
                // This branch never calls isPluginLatestVersion, so the APK must be copied out
                // explicitly before the install dialog can point at it.
                copyApkFileToCache(activity, releaseFile);
                installPlugin(activity, "尚未安装通联支付插件，是否安装？", releaseFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after an install dialog was shown or after any exception, so false means payment
        // was not started.
        return false;
    }

    public static boolean pay(Fragment fragment, String payData, String mode) {
        return pay(fragment, payData, mode, null);
    }

    public static boolean pay(Fragment fragment, String payData, String mode, String hostAddress) {
        try {
            // getActivity returns null for a detached fragment, which throws here and ends in the
            // catch with a false result.
            String releaseFile = fragment.getActivity().getExternalCacheDir().getAbsolutePath() + "/" + apkName;
            if (isPluginInstalled(fragment.getActivity())) {
                if (isPluginLatestVersion(fragment.getActivity(), releaseFile)) { //已安装即是最新版
                    Intent intent = new Intent(payAction);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("payData", payData);
                    intent.putExtra("mode", mode);
                    intent.putExtra("hostAddress", hostAddress);//默认为空，可不填
                    intent.putExtra("merchBundleId", fragment.getActivity().getPackageName()); //传入合作者包名
                    // Started through the fragment rather than its activity, so the result arrives
                    // in the fragment's own onActivityResult.
                    fragment.startActivityForResult(intent, requestCode);
                    return true;
                } else { //有新版
                    installPlugin(fragment.getActivity(), "发现新版本通联支付插件，是否安装？", releaseFile);
                }
            } else {
                copyApkFileToCache(fragment.getActivity(), releaseFile);
                installPlugin(fragment.getActivity(), "尚未安装通联支付插件，是否安装？", releaseFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Expects a JSON string in the "result" extra. For example,
     * {"allinpay_pay_res":"allinpay_pay_success"} gives true, and any other value of that key
     * gives false.
     */
    public static boolean isPaySuccess(Intent data) {
        if (data != null) {
            String payResult = data.getStringExtra("result");
            try {
                JSONObject jsonObj = new JSONObject(payResult);
                // optString returns an empty string when the key is missing, so the comparison
                // below simply yields false rather than failing.
                String result = jsonObj.optString("allinpay_pay_res");
                if (result.equals("allinpay_pay_success")) {
                    return true;
                } else {
                    return false;
                }
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }
        return false;
    }

    public static boolean isPluginInstalled(Context context) {
        return isAppInstalled(context, pluginPackageName);
    }

    /**
     * getPackageInfo throws when the package is not installed; that exception is caught and turned
     * into false.
     */
    public static boolean isAppInstalled(Context context, String packagename) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager()
                                 .getPackageInfo(packagename, 0);
        } catch (Exception e) {
            e.printStackTrace();
            packageInfo = null;
        }
        return (packageInfo != null);
    }

    /**
     * Overwrites releaseFile with the bundled APK on every call, then compares versionCode values.
     * An equal code counts as latest: installed 5 against bundled 5 gives true, installed 4 gives
     * false. If the archive cannot be parsed, info is null and the exception propagates to pay.
     */
    public static boolean isPluginLatestVersion(Context context, String releaseFile) throws Exception {
        copyApkFileToCache(context, releaseFile);
        PackageManager manager = context.getPackageManager();
        PackageInfo info = manager.getPackageArchiveInfo(releaseFile, 0);
        int latestCode = info.versionCode;

        PackageInfo exinfo = context.getPackageManager().getPackageInfo(pluginPackageName, 0);
        int exCode = exinfo.versionCode;
        return exCode >= latestCode;
    }

    /**
     * 将assets下的插件apk复制到缓存目录中去
     */
    public static void copyApkFileToCache(Context context, String releaseFile) throws Exception {
        InputStream ins = context.getAssets().open(apkName);
        File file = new File(releaseFile);
        // If the file already exists, createNewFile does nothing; the FileOutputStream then
        // truncates it, so each copy replaces the old content completely.
        file.createNewFile();
        FileOutputStream fos = new FileOutputStream(file);
        byte[] buffer = new byte[1024];
        int count;
        // read returns -1 at end of stream, which ends the loop; each pass writes only the count
        // bytes actually read.
        while ((count = ins.read(buffer)) > 0) {
            fos.write(buffer, 0, count);
        }
        fos.close();
        ins.close();
    }

    /**
     * 安装
     */
    public static void installPlugin(final Context context, String message, final String releaseFile) {
        // Shows a confirm dialog whose positive button opens the system package installer on
        // releaseFile; the cancel button only dismisses it.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        File file = new File(releaseFile);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Uri authority = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
                            intent.setDataAndType(authority, "application/vnd.android.package-archive");
                        } else {
                            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                            // setFlags replaces all flags, so this branch carries only NEW_TASK
                            // and the N+ branch carries only the read grant.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

}
