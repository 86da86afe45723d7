/*
 * Lists stores near the device. It checks the location permission, gets a location fix, then loads
 * the nearby-stores endpoint page by page, twenty at a time, into the list behind the adapter. The
 * isRefreshing flag blocks a second permission check while one locate-and-load cycle runs. It is
 * cleared when a page finishes, when locating fails, or when a button in the permission dialog is
 * pressed. refresh resets paging and the list before loading page one; load-more appends further
 * pages until a short page arrives. update restarts the whole cycle, including a new location fix.
 */
package net.bravivan.yilive.circle;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.base.PageLoadView;
import net.bravivan.yilive.circle.adapter.CircleAdapter;
import net.bravivan.yilive.circle.entity.Circle;
import net.bravivan.yilive.clientele.adapter.DividerItem;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.utils.LocationUtil;
import net.bravivan.yilive.utils.ToastUtil;

/**
 * 附近店铺
 */

public class NearbyCircleFragment extends BaseCircleFragment implements PageLoadView {
    private RefreshableRecyclerView mRecyclerView;
    /**
     * Set by checkPermission; cleared by finishLoading, the failed-location branch and both
     * buttons of the permission dialog.
     */
    private boolean isRefreshing = false;   //正在刷新
    /**
     * Number of the last page requested; 0 means none yet, so the first request asks for page 1.
     */
    private int mPageNo;
    private List<Circle> mNearbyCircles;
    private CircleAdapter mCircleAdapter;
    /**
     * Coordinates as text with six decimals, taken from the last successful fix and sent with
     * every page request.
     */
    private String lng;
    private String lat;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        setContentView(R.layout.fragment_refreshable_recycler_view);
        mRecyclerView = (RefreshableRecyclerView) findView(R.id.refreshable_recycler_view);
        mRecyclerView.getRecyclerView().addItemDecoration(new DividerItem(getActivity(), LinearLayoutManager.VERTICAL, R.drawable.divider_shape,
                ScreenUtil.dip2px(getActivity(), 82f), true));
        mRecyclerView.setEnabled();
        mRecyclerView.setOnLoadMoreListener(new RefreshableRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getNextPage();
            }
        });
        // The adapter is created in init, which runs above, so init must come before this line.
        mRecyclerView.getRecyclerView().setAdapter(mCircleAdapter);
    }

    @Override
    public void onViewCreated(@Nullable View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        checkPermission();
    }

    private void init() {
        mNearbyCircles = new ArrayList<>();
        // The adapter reads its items and its count directly from mNearbyCircles, so every change
        // to that list is followed by notifyDataSetChanged.
        mCircleAdapter = new CircleAdapter(getActivity()) {
            @Override
            public Circle getCircle(int position) {
                return mNearbyCircles.get(position);
            }

            @Override
            public void onItemClick(int position) {
                Bundle bundle = new Bundle();
                // Passes the store id as text under "circleId" to the store page.
                bundle.putString("circleId", mNearbyCircles.get(position).getId() + "");
                JumpUtil.jump(getActivity(), CircleInfoFragment.class.getName(), "圈子首页", bundle);
            }

            @Override
            public int getItemCount() {
                return mNearbyCircles.size();
            }

            @Override
            public boolean isNearby() {
                return true;
            }
        };
    }

    private void checkPermission() {
        // A call made while a cycle is still running is ignored, e.g. update fired during an
        // in-flight request.
        if (isRefreshing) {
            return;
        }
        isRefreshing = true;
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locate();
        } else {
            noLocationPermission();
        }
    }

    private void locate() {
        new LocationUtil(getActivity()).locate(new LocationUtil.LocateListener() {
            @Override
            public void onReceive(AMapLocation amapLocation) {
                if (amapLocation != null) {
                    // Locale.US keeps a dot as the decimal separator on any device language, e.g.
                    // longitude 116.3971284 becomes "116.397128".
                    lng = String.format(Locale.US, "%.6f", amapLocation.getLongitude());
                    lat = String.format(Locale.US, "%.6f", amapLocation.getLatitude());
                    refresh();
                } else {
                    // No fix means no request, so finishLoading will not run and the flag is
                    // cleared here instead.
                    isRefreshing = false;
                    ToastUtil.show("定位失败，可能是未授予APP定位权限，或者手机没有开启定位服务，请检查相关设置", Toast.LENGTH_LONG);
                }
            }
        });
    }

    private void noLocationPermission() {
        TwoButtonDialog dialog = TwoButtonDialog.newInstance("易田e家尚未获得定位权限，请前往应用管理开启定位权限", "暂不开启", "去开启");
        // Not cancelable, so the dialog closes only through one of its buttons, and each button
        // clears isRefreshing.
        dialog.setCancelable(false);
        dialog.setOperator(new TwoButtonDialog.Operator() {
            @Override
            public void clickPositiveButton() {
                isRefreshing = false;
            }

            @Override
            public void clickNegativeButton() {
                isRefreshing = false;
                // This button also opens the app's system settings page.
                Utils.openAppSettings(getActivity());
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    @Override
    public void refresh() {
        // Set to zero so that the increment in getNextPage asks for page 1. Load-more is
        // re-enabled and old items are dropped before the request goes out.
        mPageNo = 0;
        mRecyclerView.setCanLoadMore(true);
        mNearbyCircles.clear();
        mCircleAdapter.notifyDataSetChanged();
        getNextPage();
    }

    @Override
    public void getNextPage() {
        // Incremented before the request and rolled back on failure, so the next load asks for
        // the same page again.
        mPageNo++;
        try {
            // Searches a 30000-meter radius around lat/lng with a page size of 20.
            RequestBuilder builder = RequestBuilder.get().url("https://api.circle-app.example/circle/surround")
                    .addParameter("pageNo", mPageNo + "")
                    .addParameter("pageSize", "20")
                    .addParameter("lng", lng)
                    .addParameter("lat", lat)
                    .addParameter("meters", "30000");
            request(builder, new RequestListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFail(Throwable error) {
                    mPageNo--;
                    finishLoading();
                }

                @Override
                public void onSuccess(Response response) {
                    finishLoading();
                    if (response.isSuccess()) {
                        List<Circle> list = response.convertDataToList(Circle.class);
                        mNearbyCircles.addAll(list);
                        mCircleAdapter.notifyDataSetChanged();
                        // A page shorter than the page size ends paging, e.g. pages of 20 then 7
                        // items stop load-more after page 2. If the last page has exactly 20
                        // items, one more request is made, and its shorter result stops paging.
                        if (list.size() < 20) {
                            mRecyclerView.setCanLoadMore(false);
                        }
                    } else {
                        // A server-side rejection is rolled back the same way as a network
                        // failure.
                        mPageNo--;
                    }
                }
            });
        } catch (Exception e) {
            // An exception while building or sending the request is reported to Bugly and not
            // rethrown.
            CrashReport.postCatchedException(e);
        }
    }

    @Override
    public void finishLoading() {
        // Clears the refresh guard on success and failure alike, then tells the list view the load
        // is complete.
        isRefreshing = false;
        mRecyclerView.complete();
        mRecyclerView.setEnabled();
    }

    @Override
    public void startLoading() {
    }

    @Override
    public void update() {
        // Reruns the whole permission, location and first-page cycle, so the coordinates are
        // refreshed too.
        checkPermission();
    }
}
