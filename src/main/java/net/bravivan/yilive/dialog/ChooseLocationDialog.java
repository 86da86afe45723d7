/*
 * The coordinates and address travel in the arguments and are read into fields in onCreate, where
 * the address is also shown. Each map button builds that app's own URI scheme, with the address
 * URL-encoded and the app's package name as the source. open then checks that the app is
 * installed, starts it restricted to that package, and dismisses.
 */
package net.bravivan.yilive.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.utils.ToastUtil;

/**
 * Bottom sheet that shows a place (AMap coordinates and its address) in a map app the user picks:
 * AMap, Baidu Maps or Tencent Maps.
 */
public class ChooseLocationDialog extends BaseDialogFragment implements View.OnClickListener {

    private double lat;
    private double lng;
    private String address;

    public static ChooseLocationDialog newInstance(double lat, double lng, String address) {
        Bundle bundle = new Bundle();
        bundle.putDouble("lat", lat);
        bundle.putDouble("lng", lng);
        bundle.putString("address", address);
        ChooseLocationDialog dialog = new ChooseLocationDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // getArguments is used without a null check, so the dialog must be created through
        // newInstance.
        lat = bundle.getDouble("lat");
        lng = bundle.getDouble("lng");
        // The default "" covers a missing or null address, so the text view and encodeURL always
        // get a string.
        address = bundle.getString("address", "");
        setContentView(R.layout.dialog_choose_location);
        ((TextView) findView(R.id.choose_location_address)).setText(address);
        findView(R.id.choose_location_amap).setOnClickListener(this);
        findView(R.id.choose_location_baidu).setOnClickListener(this);
        findView(R.id.choose_location_tencent).setOnClickListener(this);
        findView(R.id.choose_location_cancel).setOnClickListener(this);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setWindowAnimations(R.style.BottomWindowAnimation);
        }
        return dialog;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return new ViewGroup.LayoutParams(ScreenUtil.getScreenWidth(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public void onClick(View v) {
        // Encoded once and used as the place name in all three URIs.
        String name = Utils.encodeURL(address);
        switch (v.getId()) {
            case R.id.choose_location_amap:
                open("com.autonavi.minimap", "高德地图", "androidamap://viewMap?sourceApplication="
                        + getActivity().getPackageName() + "&poiname=" + name + "&lat=" + lat + "&lon=" + lng + "&dev=0");
                break;
            case R.id.choose_location_baidu:
                // coord_type=gcj02 tells Baidu Maps the coordinates are GCJ-02, the system AMap
                // coordinates use, so it converts them instead of reading them as its own.
                open("com.baidu.BaiduMap", "百度地图", "baidumap://map/marker?location=" + lat + "," + lng
                        + "&title=" + name + "&content=" + name + "&coord_type=gcj02&src=" + getActivity().getPackageName());
                break;
            case R.id.choose_location_tencent:
                // Tencent takes the coordinates and title inside one marker parameter, separated
                // by ";".
                open("com.tencent.map", "腾讯地图", "qqmap://map/marker?marker=coord:" + lat + "," + lng
                        + ";title:" + name + "&referer=" + getActivity().getPackageName());
                break;
            case R.id.choose_location_cancel:
                dismiss();
                break;
        }
    }

    private void open(String packageName, String appName, String uri) {
        // When the app is missing, a toast names it and the sheet stays open so another app can be
        // chosen.
        if (!Utils.isInstalled(getActivity(), packageName)) {
            ToastUtil.show("您尚未安装" + appName);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Restricts the intent to the checked package, so no other app registered for the scheme
        // can take it.
        intent.setPackage(packageName);
        startActivity(intent);
        dismiss();
    }
}
