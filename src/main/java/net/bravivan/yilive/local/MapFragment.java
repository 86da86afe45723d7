/*
 * Shows one location on a 2D AMap map with a marker and labels for its name and address. showPoint
 * packs the LatLng, name and address into arguments. onCreate reads them, sets the labels, drops
 * the marker and centres the camera on the point. Each lifecycle override forwards the matching
 * callback to the MapView, which AMap's MapView relies on to run its own lifecycle.
 */
package net.bravivan.yilive.local;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;

import net.bravivan.library.base.BaseFragment;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.yilive.R;

public class MapFragment extends BaseFragment {

    public static void showPoint(Context context, LatLng latLng, String name, String address) {
        Bundle args = new Bundle();
        args.putParcelable("latLng", latLng);
        args.putString("name", name);
        args.putString("address", address);
        JumpUtil.jump(context, MapFragment.class.getName(), "地址", args);
    }

    private MapView mapView;

    private LatLng latLng;

    private String name;

    private String address;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_map);
        Bundle args = getArguments();
        if (args != null) {
            latLng = (LatLng) args.getParcelable("latLng");
            name = args.getString("name");
            address = args.getString("address");
        }
        mapView = (MapView) findView(R.id.map);
        // mapView.onCreate receives the saved state that onSaveInstanceState fills, and it runs
        // before getMap asks for the map.
        mapView.onCreate(savedInstanceState);
        mapView.setEnabled(false);
        ((TextView) findView(R.id.map_location_name)).setText(name);
        ((TextView) findView(R.id.map_location_address)).setText(address);
        AMap aMap = mapView.getMap();
        aMap.addMarker(new MarkerOptions().position(latLng).title(name).snippet("DefaultMarker"));
        // The camera targets the point at zoom 19 with tilt 0 and bearing 0, which gives a close
        // top-down view.
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                latLng, 19, 0, 0)));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the map's own state in the same Bundle that onCreate later hands back to
        // mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }
}
