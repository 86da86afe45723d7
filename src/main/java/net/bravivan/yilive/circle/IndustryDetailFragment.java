/*
 * Shows a pull-to-refresh list of stores for one industry, passed in through the arguments that
 * detail() packs, and lets the user sort the list and narrow it by province and city. onCreate
 * reads the arguments and builds the store adapter, findViews wires two inner controllers, and
 * initViews attaches the list and runs refresh(). refresh() empties the list and calls
 * getNextPage(), which sends industry, sort, cityId and provinceId as request parameters and
 * appends the stores it gets back. ConditionController turns sort and filter taps into CallBack
 * calls on this fragment. FilterController loads province and city choices and reports the chosen
 * pair through onCityFilterd(), which stores it and refreshes.
 */
package net.bravivan.yilive.circle;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.address.model.ModelArea;
import net.bravivan.yilive.base.PageLoadView;
import net.bravivan.yilive.circle.inter.CallBack;
import net.bravivan.yilive.goods.GoodsDetailFragment;
import net.bravivan.yilive.main.circle.entity.BestStore;
import net.bravivan.yilive.view.FixedGridRecyclerView;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

/**
 * Description：商家行业列表
 */
public class IndustryDetailFragment extends BaseNotifyFragment implements PageLoadView, CallBack {

    /**
     * Wraps a RecyclerView together with its SwipeRefreshLayout and a load-more hook; initViews
     * reaches the inner views through getRecyclerView() and getSwipeRefreshLayout().
     */
    private RefreshableRecyclerView recyclerView;

    /**
     * Read from the arguments in init() and sent as the "industry" parameter of every store
     * request.
     */
    private String industryId;

    /**
     * Also read from the arguments; every store row shows this same text in its industry field,
     * whatever the store.
     */
    private String industryName;

    /**
     * Backing list for the store adapter; refresh() empties it and each successful response
     * appends to it.
     */
    private List<BestStore> storeList;

    private EasyAdapter adapter;

    /**
     * Sent as the "sort" parameter; onComprehensive() sets 1 and onSale() sets 2, and 1 matches
     * the tab that ConditionController marks selected at start.
     */
    private int sort = 1;

    private View noDataView;

    private View filterView;

    // 屏幕宽度
    private int mScreenWidth;

    /**
     * Side length of each commodity image in pixels, computed in init() from the screen width.
     */
    private int mCommodityWidth;

    /**
     * Width of each commodity cell, image plus side margins, computed in init().
     */
    private int mCommodityOuterWith;

    private ConditionController conditionController;

    private FilterController filterController;

    /**
     * An empty value is still sent as a parameter; onCityFilterd() stores "" in place of "-1" for
     * the all-cities choice.
     */
    private String cityId = "";

    private String provinceId = "";

    /**
     * Set to 0 by refresh(); startLoading() and finishLoading() do their first-page extras only
     * when it equals 1.
     */
    private int pageNo = 0;

    @Deprecated
    public IndustryDetailFragment() {}

    /**
     * Packs both values under the keys that init() reads back and opens this fragment through
     * JumpUtil, using the industry name as the title.
     */
    public static void detail(Context context, String industryName, String industryId){
        Bundle bundle = new Bundle();
        bundle.putString("industryId", industryId);
        bundle.putString("industryName", industryName);
        JumpUtil.jump(context, IndustryDetailFragment.class.getName(), industryName, bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init() has to run first: initViews() attaches the adapter it creates and calls
        // refresh(), which uses storeList.
        init();
        setContentView(R.layout.fragment_industry_detail);
        findViews();
        initViews();
    }

    private void init(){
        // getArguments() is used without a null check, so the fragment must be opened with a
        // Bundle such as the one detail() builds.
        industryId = getArguments().getString("industryId");
        industryName = getArguments().getString("industryName");
        storeList = new ArrayList<>();
        adapter = new EasyAdapter(getContext()) {
            @Override
            public int getItemLayout(int viewTyep) {
                return R.layout.item_store_display;
            }

            @Override
            public void onBindViewHolder(EasyViewHolder holder, final int position) {
                final BestStore store = storeList.get(position);
                ImageLoadUtils.loadImage(getContext(), Utils.getMiddleImageUrl(store.getImg()), holder.getImageView(R.id.shop_image));
                holder.getTextView(R.id.shop_name).setText(store.getName());
                holder.getTextView(R.id.shop_industry).setText(industryName);
                LinearLayout layout = (LinearLayout) holder.getView(R.id.content);
                // At most four commodities are shown: a store with 6 gets the first 4, one with 2
                // gets both.
                if (store.getComm().size() > 0) {
                    int max = 4;
                    if (store.getComm().size() < max) max = store.getComm().size();
                    // Without this, a recycled row would keep the commodity views of the store it
                    // showed before.
                    layout.removeAllViews();
                    layout.setVisibility(View.VISIBLE);
                    for (int i = 0; i < max; i++) {
                        layout.addView(createCommodity(store.getComm().get(i)));
                    }
                } else {
                    layout.setVisibility(View.GONE);
                }

                // The store image area and the enter button open the same circle page, keyed by
                // the store id taken from storeList at click time.
                holder.getView(R.id.shop_go).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle params = new Bundle();
                        params.putString("circleId", storeList.get(position).getId() + "");
                        JumpUtil.jump(getActivity(), CircleInfoFragment.class.getName(), "圈子首页", params);
                    }
                });

                holder.getView(R.id.shop_in).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle params = new Bundle();
                        params.putString("circleId", storeList.get(position).getId() + "");
                        JumpUtil.jump(getActivity(), CircleInfoFragment.class.getName(), "圈子首页", params);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return storeList.size();
            }

            // Builds one cell in code, so the image size can come from the widths computed in
            // init().
            private View createCommodity(final BestStore.Commodity commodity) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.item_commodity_inner, null);
                RecyclerView.LayoutParams outerParams = new RecyclerView.LayoutParams(
                        mCommodityOuterWith, ViewGroup.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(outerParams);
                ImageView commodityImage = (ImageView) view.findViewById(R.id.store_commodity_image);
                LinearLayout.LayoutParams commodityParams = new LinearLayout.LayoutParams(
                        mCommodityWidth, mCommodityWidth);
                // Margins of 4dp on each side of the image, matching the 8dp per cell subtracted
                // in the width formula.
                commodityParams.setMargins(ScreenUtil.dip2px(getContext(), 4), 0, ScreenUtil.dip2px(getContext(), 4), 0);
                commodityImage.setLayoutParams(commodityParams);
                ImageLoadUtils.loadImage(getContext(), Utils.getMiddleImageUrl(commodity.getImg()), commodityImage);
                TextView commodityName = (TextView) view.findViewById(R.id.store_commodity_name);
                commodityName.setText(Utils.getRMBMoneyString(commodity.getPrice()));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GoodsDetailFragment.showGoodsDetail(getContext(), "", commodity.getId());
                    }
                });
                return view;
            }

        };

        // Computed after the adapter is created but before any bind; createCommodity() reads these
        // fields only when rows are bound.
        mScreenWidth = ScreenUtil.getScreenWidth(getContext());
        // Four images per row, with six 8dp gaps taken off the screen width; for example, a 1080px
        // screen where dip2px(8) returns 24 gives (1080 - 144) / 4 = 234px.
        mCommodityWidth = (mScreenWidth - ScreenUtil.dip2px(getContext(), 8) * 6) / 4;
        // Only two 8dp gaps are subtracted, so each cell is wider than its image; with the same
        // numbers, (1080 - 48) / 4 = 258px.
        mCommodityOuterWith = (mScreenWidth - ScreenUtil.dip2px(getContext(), 8) * 2) / 4;
    }

    @Override
    protected void findViews() {
        super.findViews();
        recyclerView = (RefreshableRecyclerView) findView(R.id.search_result_list);
        filterView = findView(R.id.search_result_filter);
        noDataView = findView(R.id.store_search_no_data);
        // Both controllers get this fragment as their CallBack; building FilterController also
        // starts the province request at once.
        conditionController = new ConditionController(findView(R.id.search_result_condition), this);
        filterController = new FilterController(filterView, this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        recyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false));

        // Pull-to-refresh and load-more both go through this fragment's paging methods.
        recyclerView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        recyclerView.setOnLoadMoreListener(new RefreshableRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getNextPage();
            }
        });
        recyclerView.getRecyclerView().setAdapter(adapter);
        // The first load starts here, with sort 1 and no city or province filter.
        refresh();
    }

    @Override
    public void refresh() {
        // Clearing the data, turning load-more back on and hiding the empty view come before the
        // request, so a new sort or filter never mixes with old rows.
        pageNo = 0;
        storeList.clear();
        adapter.notifyDataSetChanged();
        recyclerView.clear();
        recyclerView.setCanLoadMore(true);
        noDataView.setVisibility(View.GONE);
        getNextPage();
    }

    @Override
    public void getNextPage() {
        request(RequestBuilder.get()
                .url("https://api.shopcircle.example/best/category/store")
                .addParameter("cityId", cityId)
                .addParameter("provinceId", provinceId)
                .addParameter("industry", industryId)
                .addParameter("sort", "" + sort), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            // Only the spinner and refresh indicator are cleared; rows loaded earlier stay in
            // place.
            @Override
            public void onFail(Throwable e) {
                hideLoading();
                recyclerView.getSwipeRefreshLayout().setRefreshing(false);
                if (storeList.isEmpty()) {
                    noDataView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(Response result) {
                hideLoading();
                // When the response reports failure, the spinner is hidden but the refresh
                // indicator and the empty view are left as they were.
                if (result.isSuccess()) {
                    List<BestStore> list = result.convertDataToList(BestStore.class);
                    storeList.addAll(list);
                    recyclerView.getSwipeRefreshLayout().setRefreshing(false);
                    // Load-more is switched off after each successful response, so one refresh
                    // shows the stores from a single request.
                    recyclerView.setCanLoadMore(false);
                    adapter.notifyDataSetChanged();
                    // An empty list after a successful response shows the no-data view; a failed
                    // request with an empty list shows it too.
                    if (storeList.isEmpty()) {
                        noDataView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void startLoading() {
        // Shows the blocking spinner and the refresh indicator together, but only when pageNo is
        // 1.
        if (pageNo == 1) {
            showLoading();
            recyclerView.getSwipeRefreshLayout().setRefreshing(true);
        }
    }

    @Override
    public void finishLoading() {
        if (pageNo == 1) {
            hideLoading();
        }
        // Always tells the list that loading has ended, whatever the page number.
        recyclerView.complete();
    }

    @Override
    public void onComprehensive() {
        sort = 1;
        // Choosing a sort closes the filter panel before reloading.
        filterView.setVisibility(View.GONE);
        refresh();
    }

    @Override
    public void onSale() {
        sort = 2;
        filterView.setVisibility(View.GONE);
        refresh();
    }

    @Override
    public void onFilter() {
        // Only toggles the panel; the list reloads when the panel's complete button calls
        // onCityFilterd().
        filterView.setVisibility(filterView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onCityFilterd(String cityId, String provinceId) {
        // Called from the panel's complete button while the panel is open, so the toggle closes
        // it.
        filterView.setVisibility(filterView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        // "-1" is the value the panel sends for the all-provinces or all-cities choice; mapping it
        // to "" drops that filter from the request.
        this.cityId = cityId.equals("-1") ? "" : cityId;
        this.provinceId = provinceId.equals("-1") ? "" : provinceId;
        refresh();
    }

    /**
     * Runs the province and city picker in the filter panel; defaultProvince and defaultCity hold
     * the current choice, and each adapter marks the row whose id matches it as selected.
     */
    class FilterController implements View.OnClickListener {

        private FixedGridRecyclerView cityList;

        private FixedGridRecyclerView provinceList;

        private EasyAdapter provinceAdapter;

        private EasyAdapter cityAdapter;

        private View provinceSelect;

        private View citySelect;

        private View view;

        private ImageView provinceImage;

        private ImageView cityImage;

        private TextView cityText;

        private TextView provinceText;

        private TextView resetButton;

        private TextView completeButton;

        private View loadingView;

        /**
         * defaultCity is set by resetCity() while the panel is built; defaultProvince stays null
         * until the province request succeeds.
         */
        private ModelArea defaultProvince, defaultCity;

        private List<ModelArea> citys = new ArrayList<>();

        private List<ModelArea> provinces = new ArrayList<>();

        private CallBack callBack;

        /**
         * Both sections start expanded; tapping a section header flips its flag, swaps the arrow
         * icon and shows or hides its grid.
         */
        private boolean provinceExpand = true;

        private boolean cityExpand = true;

        public FilterController(View view, CallBack callBack) {
            this.view = view;
            cityList = (FixedGridRecyclerView) view.findViewById(R.id.search_result_filter_city);
            provinceList = (FixedGridRecyclerView) view.findViewById(R.id.search_result_filter_province);
            provinceSelect = view.findViewById(R.id.province_select);
            citySelect = view.findViewById(R.id.city_select);
            provinceImage = (ImageView) view.findViewById(R.id.province_iv_expand);
            cityImage = (ImageView) view.findViewById(R.id.city_iv_expand);
            cityText = (TextView) view.findViewById(R.id.city_tv_expand);
            provinceText = (TextView) view.findViewById(R.id.province_tv_expand);
            resetButton = (TextView) view.findViewById(R.id.search_result_filter_reset);
            completeButton = (TextView) view.findViewById(R.id.search_result_filter_complete);
            loadingView = view.findViewById(R.id.search_result_filter_loading);
            this.callBack = callBack;
            register();
            // Listeners go on first, then initial() builds the adapters and starts loading.
            initial();
        }

        private void register() {
            provinceSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    provinceExpand = !provinceExpand;
                    provinceImage.setImageResource(provinceExpand ? R.mipmap.icon_city_expand : R.mipmap.icon_city_closed);
                    provinceList.setVisibility(provinceExpand ? View.VISIBLE : View.GONE);
                }
            });

            citySelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cityExpand = !cityExpand;
                    cityImage.setImageResource(cityExpand ? R.mipmap.icon_city_expand : R.mipmap.icon_city_closed);
                    cityList.setVisibility(cityExpand ? View.VISIBLE : View.GONE);
                }
            });
        }

        /**
         * Redraws every city row so the selected state moves to the new choice.
         */
        private void setCity(ModelArea city) {
            defaultCity = city;
            cityAdapter.notifyDataSetChanged();
        }

        private void setProvince(ModelArea province) {
            defaultProvince = province;
            // The city list is about to be replaced, so its label goes back to all cities.
            cityText.setText("所有城市");
            // The placeholder entry is told apart from real provinces by an id of -1; choosing it
            // clears the city list instead of requesting cities.
            if (province.getId() != -1) {
                getCity();
            } else {
                resetCity();
            }
            provinceAdapter.notifyDataSetChanged();
        }

        private void initial() {
            cityAdapter = new EasyAdapter(getContext()) {
                @Override
                public int getItemLayout(int viewType) {
                    return R.layout.item_sarch_province;
                }

                @Override
                public void onBindViewHolder(EasyViewHolder holder, final int position) {
                    final ModelArea city = citys.get(position);
                    TextView cityTextView = (TextView) holder.itemView;
                    cityTextView.setText(city.getName());
                    // Relies on defaultCity being set before the first bind, which resetCity()
                    // does in initial().
                    holder.itemView.setSelected(city.getId() == defaultCity.getId());
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cityText.setText(city.getName());
                            // Tapping the city that is already chosen only updates the label.
                            if (city.getId() != defaultCity.getId()) {
                                setCity(city);
                            }
                        }
                    });
                }

                @Override
                public int getItemCount() {
                    return citys.size();
                }
            };

            provinceAdapter = new EasyAdapter(getContext()) {
                @Override
                public int getItemLayout(int viewType) {
                    return R.layout.item_sarch_province;
                }

                @Override
                public void onBindViewHolder(EasyViewHolder holder, final int position) {
                    final ModelArea province = provinces.get(position);
                    TextView cityTextView = (TextView) holder.itemView;
                    cityTextView.setText(province.getName());
                    // Rows exist only after the province request succeeds, and that same success
                    // sets defaultProvince, so it is set by the time this runs.
                    holder.itemView.setSelected(province.getId() == defaultProvince.getId());
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            provinceText.setText(province.getName());
                            // Tapping a different province triggers setProvince() and a city
                            // reload; tapping the current one only updates the label.
                            if (province.getId() != defaultProvince.getId()) setProvince(province);
                        }
                    });
                }

                @Override
                public int getItemCount() {
                    return provinces.size();
                }
            };
            provinceList.setAdapter(provinceAdapter);
            cityList.setAdapter(cityAdapter);
            completeButton.setOnClickListener(this);
            resetButton.setOnClickListener(this);
            getProvince();
            // Seeds the city list with its all-cities entry so the panel has a city choice before
            // any province is picked.
            resetCity();
        }

        private void startLoading() {
            loadingView.setVisibility(View.VISIBLE);
        }

        private void finishLoading() {
            loadingView.setVisibility(View.GONE);
        }

        /**
         * Leaves exactly one entry, the all-cities placeholder, and makes it the current city.
         */
        private void resetCity() {
            citys.clear();
            citys.add(0, new ModelArea(0, "所有城市", -1));
            defaultCity = citys.get(0);
            cityAdapter.notifyDataSetChanged();
        }

        private void getCity() {
            // The list is cut back to the placeholder first, so cities of the previous province do
            // not show while the request runs.
            resetCity();
            request(RequestBuilder.post().url("https://api.shopcircle.example/area/getarea")
                    .addParameter("onid", "" + defaultProvince.getId()), new RequestListener() {
                @Override
                public void onStart() {
                    startLoading();
                }

                @Override
                public void onFail(Throwable e) {
                    finishLoading();
                }

                @Override
                public void onSuccess(Response result) {
                    finishLoading();
                    if (result.isSuccess()) {
                        // Rebuilds from scratch with the placeholder at index 0 followed by the
                        // server list, and selects the placeholder again.
                        citys.clear();
                        citys.add(0, new ModelArea(0, "所有城市", -1));
                        citys.addAll(result.convertDataToList(ModelArea.class));
                        defaultCity = citys.get(0);
                        cityAdapter.notifyDataSetChanged();
                    }
                }
            });
        }

        private void getProvince() {
            // Provinces are requested with "-1" as the parent id.
            request(RequestBuilder.post().url("https://api.shopcircle.example/area/getarea")
                    .addParameter("onid", "-1"), new RequestListener() {
                @Override
                public void onStart() {
                    startLoading();
                }

                @Override
                public void onFail(Throwable e) {
                    finishLoading();
                }

                @Override
                public void onSuccess(Response result) {
                    finishLoading();
                    if (result.isSuccess()) {
                        // The server list is added first and the placeholder is then inserted at
                        // index 0, so it always leads the list.
                        provinces.addAll(result.convertDataToList(ModelArea.class));
                        provinces.add(0, new ModelArea(0, "所有省", -1));
                        defaultProvince = provinces.get(0);
                        provinceAdapter.notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.search_result_filter_reset:
                    // Index 0 is the "all provinces" entry added by getProvince(); before that
                    // succeeds there is no province to select.
                    if (!provinces.isEmpty()) {
                        defaultProvince = provinces.get(0);
                        provinceAdapter.notifyDataSetChanged();
                    }
                    // Reset only changes the panel; the list keeps its current filter until
                    // complete is pressed.
                    resetCity();
                    provinceText.setText("所有省份");
                    cityText.setText("所有城市");
                    break;
                case R.id.search_result_filter_complete:
                    // A province that never loaded is sent as "-1", which onCityFilterd() turns
                    // into no province filter.
                    callBack.onCityFilterd(defaultCity.getId() + "", defaultProvince == null ? "-1" : defaultProvince.getId() + "");
                    break;
            }
        }
    }

    /**
     * Turns taps on the three condition tabs into CallBack calls and keeps the two sort tabs
     * showing which one is selected.
     */
    private class ConditionController implements View.OnClickListener {

        private View allView;

        private View saleView;

        private View filterView;

        private CallBack callBack;

        public ConditionController(View view, CallBack callBack) {
            allView = view.findViewById(R.id.search_result_condition_all);
            saleView = view.findViewById(R.id.search_result_condition_sale);
            filterView = view.findViewById(R.id.search_result_condition_filter);
            this.callBack = callBack;
            // Matches the starting sort of 1.
            allView.setSelected(true);
            register();
        }

        public void register() {
            allView.setOnClickListener(this);
            saleView.setOnClickListener(this);
            filterView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.search_result_condition_all:
                    saleView.setSelected(false);
                    allView.setSelected(true);
                    callBack.onComprehensive();
                    break;
                case R.id.search_result_condition_sale:
                    saleView.setSelected(true);
                    allView.setSelected(false);
                    callBack.onSale();
                    break;
                // The filter tab changes no selection state; it only asks the fragment to toggle
                // the panel.
                case R.id.search_result_condition_filter:
                    callBack.onFilter();
                    break;
            }
        }

        /**
         * Replaces the listener the constructor set.
         */
        public void setCallBack(CallBack callBack) {
            this.callBack = callBack;
        }
    }

}
