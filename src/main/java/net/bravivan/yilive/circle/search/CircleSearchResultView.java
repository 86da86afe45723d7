/*
 * Shows the paged, filterable search results for a circle, as a two-column grid or a single-column
 * list. ConditionController owns the sort tabs, the price direction and the column count, and its
 * callback either reloads from page one (refresh) or only rebuilds the layout manager
 * (switchLayouts). getNextPage builds the search request from the controller's state and the
 * holder fragment's circleId, classId and words, then appends each page to searchResult, which the
 * anonymous EasyAdapter reads for both count and binding. setCallBack must be called before any
 * refresh, pull or tab tap, because every request and loading call goes through
 * callBack.getHolder().
 */
package net.bravivan.yilive.circle.search;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.bravivan.library.request.PageData;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.base.PageLoadView;
import net.bravivan.yilive.goods.GoodsDetailFragment;
import net.bravivan.yilive.main.home.entity.SpannableStringUtil;
import net.bravivan.yilive.search.SearchResult;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

public class CircleSearchResultView implements PageLoadView {
    /**
     * Accumulates every loaded page and is cleared only by refresh; the adapter and the request
     * listener share this one list.
     */
    private List<SearchResult> searchResult = new ArrayList<>();
    /**
     * Number of the last requested page, 0 meaning none yet; getNextPage raises it before sending
     * and onFail lowers it so the same page is asked for again.
     */
    private int pageNo = 0;
    public CallBack callBack;
    private RefreshableRecyclerView recyclerView;
    private EasyAdapter adapter;
    private ConditionController mConditionController;

    private View view;
    /**
     * Side of the square grid image: half the screen width after 8dp of spacing, e.g. 1080px wide
     * at 3x density gives (1080 - 24) / 2 = 528px.
     */
    private int gridItemWidth;

    public void show() {
        view.setVisibility(View.VISIBLE);
    }

    public void hide() {
        view.setVisibility(View.GONE);
    }

    CircleSearchResultView(View view) {
        this.view = view;
        gridItemWidth = (int) ((ScreenUtil.getScreenWidth(view.getContext()) - ScreenUtil.dip2px(view.getContext(), 8)) / 2f);
        mConditionController = new ConditionController(view.findViewById(R.id.search_result_condition));
        recyclerView = view.findViewById(R.id.search_result_list);
        // The adapter must exist before initial(), which attaches it to the list.
        initialAdapter();
        initial();
    }

    private void initialAdapter() {
        adapter = new EasyAdapter(view.getContext()) {
            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                final SearchResult commodity = searchResult.get(position);
                final int type = getItemViewType(position);
                // getItemViewType returns layout ids, so the switch picks the binding by layout.
                switch (type){
                    case R.layout.item_goods_grid_left:
                    case R.layout.item_goods_grid_right:
                        // Forces a square image of gridItemWidth in both grid columns; the linear
                        // layout keeps its own image size.
                        holder.getImageView(R.id.goods_image)
                                .setLayoutParams(new RelativeLayout.LayoutParams(gridItemWidth, gridItemWidth));
                        holder.getTextView(R.id.goods_price).setText(Utils.getRMBMoneyString(commodity.getMinPrice()));
                        break;
                    case R.layout.item_goods_linear:
                        SpannableStringUtil.INSTANCE.setStepPrice(holder.getTextView(R.id.goods_price), Utils.getMoneyString(commodity.getMinPrice()));
                        break;
                }
                ImageLoadUtils.loadImage(getContext(), Utils.getMiddleImageUrl(commodity.getImage()), holder.getImageView(R.id.goods_image));
                GoodsDetailFragment.setNameLivingLabel(holder.getTextView(R.id.goods_name), 14, commodity.isOnlineLive(), commodity.getName());
                TextView saleCountTextView = holder.getTextView(R.id.goods_sale_count);
                int saleCount = commodity.getPayFalseCount();
                // Counts above 9999 are shown in units of ten thousand with one decimal, e.g.
                // 12345 gives 1.2345, printed as "已售1.2万件"; Locale.CHINA fixes the decimal point
                // as a dot.
                if (saleCount > 9999) {
                    saleCountTextView.setText("已售" + String.format(Locale.CHINA, "%.1f", saleCount / 10000.) + "万件");
                } else {
                    saleCountTextView.setText("已售" + saleCount + "件");
                }
                holder.getTextView(R.id.goods_area).setText(commodity.getCircleCity());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GoodsDetailFragment.showGoodsDetail(view.getContext(),"",commodity.getId());
                    }
                });
            }

            @Override
            public int getItemViewType(int position) {
                // With two columns each item fills one span, so even positions land in the left
                // column and odd ones in the right, e.g. position 0 left, 1 right, 2 left.
                if (mConditionController.getColumnCount() == 2) {
                    if (position % 2 == 0) {
                        return R.layout.item_goods_grid_left;
                    } else {
                        return R.layout.item_goods_grid_right;
                    }
                }
                return R.layout.item_goods_linear;
            }

            @Override
            public int getItemCount() {
                return searchResult.size();
            }

            // Returns its argument unchanged, so the value EasyAdapter passes in is used as the
            // layout.
            @Override
            public int getItemLayout(int position) {
                return position;
            }
        };
    }

    private void initial() {
        // A tab change reloads from page one, while a layout switch keeps the loaded items and
        // only redraws them.
        mConditionController.setCallBack(new ConditionController.CallBack() {
            @Override
            public void applyConditions() {
                refresh();
            }

            @Override
            public void switchLayout() {
                switchLayouts();
            }
        });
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

        // The starting span count comes from the controller, which defaults to two columns.
        recyclerView.getRecyclerView()
                .setLayoutManager(new GridLayoutManager(view.getContext(), mConditionController.getColumnCount()));
        recyclerView.getRecyclerView().setAdapter(adapter);
    }

    private void switchLayouts() {
        // A fresh GridLayoutManager applies the new span count, and notifyDataSetChanged rebinds
        // every row so getItemViewType picks grid or linear layouts.
        recyclerView.getRecyclerView()
                .setLayoutManager(new GridLayoutManager(view.getContext(), mConditionController.getColumnCount()));
        adapter.notifyDataSetChanged();
    }

    /**
     * Only updates the tab selection; no request is sent until refresh is called.
     */
    void setRecommendSelect(int recommendSelect) {
        mConditionController.setTypeSelect(recommendSelect);
    }


    @Override
    public void refresh() {
        // Resetting to 0 makes getNextPage ask for page 1, and the list is cleared and notified
        // first so stale items never show beside new ones; setCanLoadMore(true) re-enables paging
        // that a short last page had turned off.
        pageNo = 0;
        searchResult.clear();
        adapter.notifyDataSetChanged();
        recyclerView.clear();
        recyclerView.setCanLoadMore(true);
        callBack.getHolder().resetLoading();
        getNextPage();
    }

    @Override
    public void getNextPage() {
        pageNo++;
        // pageSize 20 here must match the 20 checked in onSuccess to detect the last page.
        callBack.getHolder().request(RequestBuilder.post()
                .url("https://api.shop-service.example/commodity/findCommoditySearchInfo")
                .addParameter("circleId", callBack.getHolder().circleId)
                .addParameter("type", mConditionController.getSortType())
                .addParameter("classId", callBack.getHolder().classId)
                .addParameter("maxPrice", "")
                .addParameter("minPrice", "")
                .addParameter("isRecommend", String.valueOf(mConditionController.isRecommend))
                .addParameter("commodityName", callBack.getHolder().words)
                .addParameter("isWholesale", "0")
                .addParameter("pageNo", "" + pageNo)
                .addParameter("pageSize", "20"), new RequestListener() {
            @Override
            public void onStart() {
                startLoading();
            }

            @Override
            public void onFail(Throwable e) {
                finishLoading();
                // Undoes the increment so the next load-more or retry asks for the same page.
                pageNo--;
            }

            @Override
            public void onSuccess(Response response) {
                finishLoading();
                // Only a success response touches the list or the empty state.
                if (response.isSuccess()) {
                    List<SearchResult> pageData = response.convertDataToObject(PageData.class).convertData(SearchResult.class);
                    searchResult.addAll(pageData);
                    // Tests the whole list, not the page, so noData appears only when page 1 is
                    // empty; an empty later page falls to the else branch and just stops paging.
                    if (searchResult.isEmpty()) {
                        callBack.noData();
                        recyclerView.setCanLoadMore(false);
                    } else {
                        callBack.listData();
                        adapter.notifyDataSetChanged();
                        // A short page is taken as the last one, e.g. 45 results arrive as 20, 20
                        // and 5, and the third turns off load-more.
                        if (pageData.size() < 20) {
                            recyclerView.setCanLoadMore(false);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void startLoading() {
        // Only the first page shows the holder's loading view and the swipe spinner.
        if (pageNo == 1) {
            callBack.getHolder().showLoading();
            recyclerView.getSwipeRefreshLayout().setRefreshing(true);
        }
    }

    @Override
    public void finishLoading() {
        // The holder's loading view is hidden only for page 1, but complete() runs after every
        // page.
        if (pageNo == 1) {
            callBack.getHolder().hideLoading();
        }
        recyclerView.complete();
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Lets the result view report empty or non-empty results and reach the fragment that sends
     * requests and shows loading.
     */
    interface CallBack {
        void noData();

        void listData();

        CircleSearchFragment getHolder();
    }

    /**
     * Keeps which of the four tabs (all, recommended, sales, price) is selected, the price
     * direction and the column count, and turns taps into CallBack calls.
     */
    static class ConditionController implements View.OnClickListener {
        View allView, recView, saleView;
        boolean isRecommend = false;
        PriceView priceView;
        ImageView switchView;
        private CallBack callBack;

        ConditionController(View view) {
            allView = view.findViewById(R.id.search_result_condition_all);
            recView = view.findViewById(R.id.search_result_condition_rec);
            saleView = view.findViewById(R.id.search_result_condition_sale);
            priceView = new PriceView(view.findViewById(R.id.search_result_condition_price));
            switchView = (ImageView) view.findViewById(R.id.search_result_condition_switch);

            recView.setOnClickListener(this);
            allView.setOnClickListener(this);
            saleView.setOnClickListener(this);
            priceView.view.setOnClickListener(this);
            switchView.setOnClickListener(this);
        }

        /**
         * 0 selects all, 1 recommended, 2 sales and 3 price; every tab is cleared and the price
         * direction reset to 0 first, so any other value leaves no tab selected.
         */
        void setTypeSelect(int typeSelect) {
            recView.setSelected(false);
            allView.setSelected(false);
            saleView.setSelected(false);
            priceView.view.setSelected(false);
            priceView.setSortType(0);

            switch (typeSelect) {
                case 0:
                    allView.setSelected(true);
                    isRecommend = false;
                    getSortType();
                    break;
                case 1:
                    recView.setSelected(true);
                    // recView was just selected, so isRecommend becomes true.
                    getRecommendType();
                    break;
                case 2:
                    saleView.setSelected(true);
                    isRecommend = false;
                    getSortType();
                    break;
                case 3:
                    priceView.view.setSelected(true);
                    isRecommend = false;
                    getSortType();
                    break;
            }

        }

        @Override
        public void onClick(View v) {
            // The first tap on price selects it with direction 2; later taps while it is selected
            // toggle between 1 and 2.
            if (v.getId() == R.id.search_result_condition_price) {
                if (priceView.view.isSelected()) {
                    priceView.switchData();
                } else {
                    allView.setSelected(false);
                    saleView.setSelected(false);
                    priceView.view.setSelected(true);
                    priceView.setSortType(2);
                    recView.setSelected(false);
                    // recView was just deselected, so this sets isRecommend to false.
                    getRecommendType();
                }
                callBack.applyConditions();
            } else if (v.getId() == R.id.search_result_condition_switch) {
                // Toggles between one and two columns and swaps the icon; it sends no request,
                // only switchLayout.
                if (columnCount == 1) {
                    columnCount = 2;
                    switchView.setImageResource(R.mipmap.search_list_grid);
                } else {
                    columnCount = 1;
                    switchView.setImageResource(R.mipmap.search_list_linear);
                }
                callBack.switchLayout();
            } else {
                // The all, recommended and sales tabs share this path: clear everything, select
                // the tapped view, and set isRecommend only when it is the recommended tab.
                priceView.view.setSelected(false);
                priceView.setSortType(0);
                allView.setSelected(false);
                saleView.setSelected(false);
                recView.setSelected(false);
                isRecommend = false;

                v.setSelected(true);
                if (v.getId() == R.id.search_result_condition_rec) {
                    getRecommendType();
                }
                callBack.applyConditions();
            }
        }

        void getRecommendType() {
            isRecommend = recView.isSelected();
        }

        /**
         * Sales gives "0", price gives its direction as text ("1" or "2" after a tap), and all or
         * recommended give an empty string.
         */
        String getSortType() {
            if (saleView.isSelected()) {
                return "0";
            }
            if (priceView.view.isSelected()) {
                return priceView.sortType + "";
            }
            return "";
        }

        /**
         * Starts at 2, so the first tap on the switch goes to the linear list.
         */
        public int columnCount = 2;

        public int getColumnCount() {
            return columnCount;
        }

        public void setCallBack(CallBack callBack) {
            this.callBack = callBack;
        }

        class PriceView {
            private View view;
            private ImageView sortView;
            int sortType = 0;

            PriceView(View view) {
                this.view = view;
                sortView = (ImageView) view.findViewById(R.id.search_result_condition_price_sort);
            }

            /**
             * Stores the direction and shows its icon; 0 and any unknown value share one icon.
             */
            void setSortType(int sortType) {
                this.sortType = sortType;
                switch (sortType) {
                    case 1:
                        sortView.setImageResource(R.mipmap.home_sousuo_shaixuan2_30);
                        break;
                    case 2:
                        sortView.setImageResource(R.mipmap.home_sousuo_shaixuan1_30);
                        break;
                    case 0:
                    default:
                        sortView.setImageResource(R.mipmap.home_sousuo_shaixuan3_30);
                        break;
                }
            }

            /**
             * Any value other than 1 goes to 1, so a price tab selected through setTypeSelect
             * (direction 0) moves to 1 on its first tap, then alternates 2, 1, 2.
             */
            void switchData() {
                if (sortType == 1) {
                    sortType = 2;
                } else {
                    sortType = 1;
                }
                setSortType(sortType);
            }
        }

        interface CallBack {
            void applyConditions();

            void switchLayout();
        }
    }
}
