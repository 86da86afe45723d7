/*
 * Lets the user pick a nearby point of interest as their location, or pick none, and hands the
 * choice back to the calling fragment. The caller opens it with locateSelect and reads the answer
 * with getResult and getCity. onCreate builds a list whose row 0 is the "none" row and whose other
 * rows are search results. onViewCreated checks the fine-location permission and gets a position
 * fix, then searches a 1000 m circle around it, 20 items per page, loading further pages as the
 * list scrolls. isRefreshing is shared by checkPermission, the location and dialog callbacks and
 * finishLoading, and stops a second check from starting while one is in progress.
 */
package net.bravivan.yilive.local.selector;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.base.PageLoadView;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.utils.LocationUtil;
import net.bravivan.yilive.utils.ParcelableData;
import net.bravivan.yilive.utils.ToastUtil;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

public class LocationSelectorFragment extends BaseNotifyFragment implements PageLoadView,
        PoiSearch.OnPoiSearchListener {

    /**
     * RESULT is the result code set when a row is clicked; SELECT is the request code used by
     * locateSelect. getResult needs both to match.
     */
    private static final int RESULT = 19;
    private static final int SELECT = 20;

    private RefreshableRecyclerView mRecyclerView;
    private EasyAdapter adapter;
    private ArrayList<PoiItem> data;

    private TextView tvLoad;

    private PoiSearch.Query query;
    private PoiSearch poiSearch;
    /**
     * Starts at -1 because getNextPage increments before searching, so the first page requested is
     * page 0.
     */
    private int pageNo = -1;
    private double lng;
    private double lat;
    private String cityCode;
    /**
     * Holds the title of the currently chosen place, or the "none" label, and is compared with
     * each row's title to show the check mark. A click overwrites it with the JSON of the chosen
     * item, or with an empty string for row 0.
     */
    private String defaultLocation;
    private boolean isRefreshing = false;

    /**
     * Passes the current place title under "city" so the matching row opens already checked.
     */
    public static void locateSelect(Fragment fragment, String city) {
        Bundle bundle = new Bundle();
        bundle.putString("city", city);
        JumpUtil.jumpForResult(fragment, LocationSelectorFragment.class.getName(), "所在位置", bundle, SELECT);
    }

    public static PoiItem getCity(Intent data) {
        // An empty extra is what row 0 sends, so "no location" comes back as null; anything else
        // is parsed as a JSON PoiItem.
        if (TextUtils.isEmpty(data.getStringExtra("city"))) {
            return null;
        }
        return ParcelableData.convert(data.getStringExtra("city"), PoiItem.class);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run before the adapter is attached below, because it is what creates adapter
        // and data.
        init();
        setContentView(R.layout.fragment_location_select);
        mRecyclerView = (RefreshableRecyclerView) findView(R.id.refreshable_recycler_view);
        mRecyclerView.setEnabled();
        mRecyclerView.getRecyclerView().setAdapter(adapter);
        tvLoad = (TextView) findView(R.id.fragment_tv_load);
        mRecyclerView.setOnLoadMoreListener(new RefreshableRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getNextPage();
            }
        });
        adapter.notifyDataSetChanged();
        refresh();
    }

    private void init() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            String city = bundle.getString("city");
            // A missing or empty city maps to the "none" label, which makes row 0 show as checked.
            if (TextUtils.isEmpty(city)) {
                defaultLocation = "不显示位置";
            } else {
                defaultLocation = city;
            }
        }
        data = new ArrayList<>();
        adapter = new EasyAdapter(getActivity()) {
            @Override
            public int getItemLayout(int viewType) {
                return viewType;
            }

            @Override
            public void onBindViewHolder(final EasyViewHolder holder, final int position) {
                // Rows are shifted by one for the "none" row, e.g. position 3 shows data.get(2).
                if (position > 0) {
                    holder.getTextView(R.id.item_location_name).setText(data.get(position - 1).getTitle());
                    holder.getTextView(R.id.item_location_desc).setText(data.get(position - 1).getSnippet());
                }
                if (position == 0 && defaultLocation.equals("不显示位置")) {
                    holder.getImageView(R.id.item_iv_select_true).setVisibility(View.VISIBLE);
                } else if (position > 0 && defaultLocation.equals(data.get(position - 1).getTitle())) {
                    holder.getImageView(R.id.item_iv_select_true).setVisibility(View.VISIBLE);
                } else {
                    holder.getImageView(R.id.item_iv_select_true).setVisibility(View.GONE);
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (position == 0) {
                            // The empty string is turned into null by getCity on the caller's
                            // side.
                            defaultLocation = "";
                        } else {
                            defaultLocation = GsonUtil.newGson().toJson(data.get(position - 1));
                        }
                        Intent intent = new Intent();
                        intent.putExtra("city", defaultLocation);
                        getActivity().setResult(RESULT, intent);
                        getActivity().finish();
                    }
                });
            }

            @Override
            public int getItemViewType(int position) {

                if (position == 0) {
                    return R.layout.item_location_none;
                } else {
                    return R.layout.item_location_select;
                }
            }

            @Override
            public int getItemCount() {
                // The extra row is the "none" row, so the list shows one row even before any
                // results arrive.
                return data.size() + 1;
            }
        };
    }

    @Override
    public void onViewCreated(@Nullable View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        checkPermission();
    }

    private void checkPermission() {
        // Ignores repeat calls until a locate failure, a dialog button or finishLoading clears the
        // flag.
        if (isRefreshing) {
            return;
        }
        isRefreshing = true;
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            locate();
        } else {
            noLocationPermission();
        }
    }

    private void locate() {
        tvLoad.setVisibility(View.VISIBLE);
        LocationUtil locationUtil = new LocationUtil(getActivity());
        locationUtil.locate(new LocationUtil.LocateListener() {
            @Override
            public void onReceive(AMapLocation aMapLocation) {
                // A fix stores its coordinates and city code, then refresh restarts paging from
                // page 0 around the new point.
                if (aMapLocation != null) {
                    lng = aMapLocation.getLongitude();
                    lat = aMapLocation.getLatitude();
                    cityCode = aMapLocation.getCityCode();
                    refresh();
                } else {
                    // On failure the flag is cleared so a later permission check can run again.
                    isRefreshing = false;
                    ToastUtil.show(
                            "定位失败，可能是未授予APP定位权限，或者手机没有开启定位服务，请检查相关设置", Toast.LENGTH_LONG);
                }
            }
        });
    }

    private void noLocationPermission() {
        TwoButtonDialog dialog = TwoButtonDialog.newInstance("易田e家尚未获得定位权限，请前往应用管理开启定位权限", "暂不开启", "去开启");
        dialog.setCancelable(false);
        dialog.setOperator(new TwoButtonDialog.Operator() {
            // Both buttons clear the flag; only clickNegativeButton also opens the app settings
            // screen.
            @Override
            public void clickPositiveButton() {
                isRefreshing = false;
            }

            @Override
            public void clickNegativeButton() {
                isRefreshing = false;
                Utils.openAppSettings(getActivity());
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    @Override
    public void refresh() {
        // Resets paging and empties the list before fetching, so results from the previous
        // position do not mix with new ones.
        pageNo = -1;
        data.clear();
        adapter.notifyDataSetChanged();
        getNextPage();
    }

    @Override
    public void getNextPage() {

        pageNo++;
        searchPoi();
    }

    @Override
    public void startLoading() {

    }

    @Override
    public void finishLoading() {
        isRefreshing = false;
        mRecyclerView.complete();
        mRecyclerView.setEnabled();
    }

    private void searchPoi() {
        // The query is kept in a field so onPoiSearched can drop results from any earlier search.
        // It has an empty keyword, the type from R.string.poi and the current cityCode.
        query = new PoiSearch.Query("", getResources().getString(R.string.poi), cityCode);
        query.setPageSize(20);
        query.setPageNum(pageNo);

        poiSearch = new PoiSearch(getActivity(), query);
        // LatLonPoint takes latitude first; the search is limited to 1000 around that point.
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(lat, lng), 1000));
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int i) {
        // Runs before the checks below, so the loading state and isRefreshing are reset even when
        // the result is dropped.
        finishLoading();
        // A null result, or one whose query differs from the latest query field, is ignored; this
        // drops late answers from a search replaced by refresh.
        if (poiResult == null || !query.equals(poiResult.getQuery())) {
            return;
        }
        ArrayList<PoiItem> list = new ArrayList<>();
        list.addAll(poiResult.getPois());
        data.addAll(list);
        // A page shorter than the page size of 20 is treated as the last, e.g. 13 results turns
        // load-more off.
        if (list.size() < 20) {
            mRecyclerView.setCanLoadMore(false);
        } else {
            mRecyclerView.setCanLoadMore(true);
        }
        // The loading text is hidden only once a page has brought at least one item.
        if (list.size() > 0) {
            adapter.notifyDataSetChanged();
            tvLoad.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public static boolean getResult(int requestCode, int resultCode, Intent data) {
        return requestCode == SELECT && resultCode == RESULT;
    }
}
