/*
 * Shows a paged, sortable list of wholesale commodities for a circle, either as a one-column list
 * or as a two-column grid. The constructor connects a ConditionController bar to a
 * RefreshableRecyclerView. Sort taps call refresh, layout taps call switchLayouts, and
 * pull-to-refresh and load-more call refresh and getNextPage. Each page request sends the current
 * sort type plus the holder fragment's circle and class ids, then appends the results to the
 * searchResult list that the adapter reads. setCallBack must be called before any refresh, because
 * every request and loading indicator goes through callBack.getHolder().
 */
package net.bravivan.yilive.circle.wholesale;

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
import net.bravivan.yilive.utils.ToastUtil;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

public class WholeSaleResultView implements PageLoadView {

    private View view;
    private RefreshableRecyclerView recyclerView;
    private EasyAdapter adapter;
    /**
     * Holds every loaded page in order. The adapter binds straight from this list, so each change
     * to it is followed by a notify call.
     */
    private List<SearchResult> searchResult = new ArrayList<>();
    private ConditionController mCondtionController;
    /**
     * Zero means nothing is loaded yet. getNextPage increments before it requests, so the first
     * request asks for page 1, and startLoading and finishLoading treat pageNo == 1 as the initial
     * load.
     */
    int pageNo = 0;
    public int gridItemWidth;

    public WholeSaleResultView(View view) {
        this.view = view;
        // Half of the screen width minus 8dp, used as the side of each square grid image. For
        // example, a 1080px screen at density 3 gives (1080 - 24) / 2 = 528px.
        gridItemWidth = (int) ((ScreenUtil.getScreenWidth(view.getContext()) - ScreenUtil.dip2px(view.getContext(), 8)) / 2f);

        // The condition bar is built before initialAdapter and inital, because the adapter's
        // getItemViewType and the first layout manager both read its column count.
        mCondtionController = new ConditionController(view.findViewById(R.id.search_result_condition));
        recyclerView = view.findViewById(R.id.search_result_list);
        initialAdapter();
        inital();
    }

    public void show() {
        view.setVisibility(View.VISIBLE);
    }

    public void hide() {
        view.setVisibility(View.GONE);
    }

    private void initialAdapter() {
        adapter = new EasyAdapter(view.getContext()) {
            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                final SearchResult commodity = searchResult.get(position);
                switch (getItemViewType(position)) {
                    case R.layout.item_commodity_linear:
                        SpannableStringUtil.INSTANCE.setStepPrice(holder.getTextView(R.id.goods_price), Utils.getMoneyString(commodity.getMinPrice()));
                        break;
                    case R.layout.item_commodity_grid_left:
                    case R.layout.item_commodity_grid_right:
                        // Grid rows force the image to a square of gridItemWidth; the linear
                        // layout keeps the image size from its XML.
                        holder.getImageView(R.id.goods_image).setLayoutParams(new RelativeLayout.LayoutParams(gridItemWidth, gridItemWidth));
                        holder.getTextView(R.id.goods_price).setText(Utils.getRMBMoneyString(commodity.getMinprice()));
                        break;
                }
                ImageLoadUtils.loadImage(getContext(), Utils.getMiddleImageUrl(commodity.getImage()), holder.getImageView(R.id.goods_image));
                GoodsDetailFragment.setNameLivingLabel(holder.getTextView(R.id.goods_name), 14, commodity.isOnlineLive(), commodity.getName());
                TextView textView = holder.getTextView(R.id.goods_sale_count);
                long payFalseCount = commodity.getPayFalseCount();
                // Counts above 9999 are shown in units of ten thousand with one decimal, so 12345
                // becomes 1.2345 and is formatted as 1.2. Locale.CHINA keeps the decimal separator
                // a point.
                if (payFalseCount > 9999) {
                    textView.setText("已售" + String.format(Locale.CHINA, "%.1f", ((double) payFalseCount) / 10000d) + "万件");
                } else {
                    textView.setText("已售" + payFalseCount + "件");
                }
                // The add-to-cart button is hidden for commodities whose isOwner is true and shown
                // again otherwise, because a recycled row may still carry the previous item's
                // visibility.
                if (commodity.isOwner()) {
                    holder.getView(R.id.goods_add_cart).setVisibility(View.GONE);
                } else {
                    holder.getView(R.id.goods_add_cart).setVisibility(View.VISIBLE);
                }

                // Listeners are reassigned on every bind because holders are recycled; without
                // this, a reused row would act on the commodity it showed before.
                holder.getView(R.id.goods_add_cart).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addCart(commodity);
                    }
                });
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GoodsDetailFragment.showGoodsDetail(v.getContext(), "", commodity.getId());
                    }
                });
            }

            @Override
            public int getItemViewType(int position) {
                // In two-column mode, even positions get the left grid layout and odd positions
                // the right, so position 3 gets the right layout. Any other column count uses the
                // linear layout.
                if (mCondtionController.getColumnCount() == 2) {
                    if (position % 2 == 0) {
                        return R.layout.item_commodity_grid_left;
                    } else {
                        return R.layout.item_commodity_grid_right;
                    }
                } else {
                    return R.layout.item_commodity_linear;
                }
            }

            @Override
            public int getItemCount() {
                return searchResult.size();
            }

            // the view type is already the layout resource id
            @Override
            public int getItemLayout(int position) {
                return position;
            }
        };
    }

    private void inital() {
        // Sort changes reload from page one, while layout toggles only rebind the rows already
        // loaded.
        mCondtionController.setCallBack(new ConditionController.CallBack() {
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
        // The span count comes from the condition bar, which starts at 2, so the list first
        // appears as a grid.
        recyclerView.getRecyclerView().setLayoutManager(new GridLayoutManager(view.getContext(), mCondtionController.getColumnCount()));
        recyclerView.getRecyclerView().setAdapter(adapter);
    }

    private void switchLayouts() {
        recyclerView.getRecyclerView().setLayoutManager(new GridLayoutManager(view.getContext(), mCondtionController.getColumnCount()));
        // A new layout manager alone does not re-run getItemViewType for rows already bound. The
        // full notify rebinds every item with the layout that matches the new column count.
        adapter.notifyDataSetChanged();
    }

    public CallBack callBack;

    public void setRecommendSelect(int tabSelected) {
        mCondtionController.setTypeSelect(tabSelected);
    }

    @Override
    public void refresh() {
        // The page number and list are cleared and the adapter notified before the recycler view
        // is cleared, so it never binds an index past the emptied list. Load-more is turned back
        // on because an earlier short page may have turned it off.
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
        // The page number advances before the request and onFail steps it back, so the next
        // load-more retries the same page. The page size of 20 sent here is the same threshold
        // onSuccess uses to decide whether more pages exist.
        pageNo++;
        callBack.getHolder().request(
                RequestBuilder.post()
                        .url("https://api.shop-host.example/commodity/findCommoditySearchInfo")
                        .addParameter("circleId", callBack.getHolder().circleId)
                        .addParameter("type", mCondtionController.getSortType())
                        .addParameter("classId", callBack.getHolder().classId)
                        .addParameter("isWholesale","1")
                        .addParameter("maxPrice", "")
                        .addParameter("minPrice", "")
                        .addParameter("commodityName", "")//搜索条件(商品标题)
                        .addParameter("pageNo", "" + pageNo)
                        .addParameter("pageSize", "" + 20),
                new RequestListener() {
                    @Override
                    public void onStart() {
                        startLoading();
                    }

                    @Override
                    public void onFail(Throwable e) {
                        finishLoading();
                        pageNo--;
                    }

                    @Override
                    public void onSuccess(Response response) {
                        finishLoading();
                        if (response.isSuccess()) {
                            PageData data = response.convertDataToObject(PageData.class);
                            List<SearchResult> results = data.convertData(SearchResult.class);
                            // Results are appended before the empty check, so noData fires only
                            // while the whole list is still empty. A later empty page leaves the
                            // listed items in place and only stops load-more, since 0 < 20.
                            searchResult.addAll(results);
                            if (searchResult.isEmpty()) {
                                callBack.noData();
                                recyclerView.setCanLoadMore(false);
                            } else {
                                callBack.listData();
                                adapter.notifyDataSetChanged();
                                // A page shorter than 20 items is taken as the last one.
                                if (results.size() < 20) {
                                    recyclerView.setCanLoadMore(false);
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public void startLoading() {
        // Only the first page shows the holder's loading overlay and the swipe spinner; later
        // pages show neither.
        if (pageNo == 1) {
            callBack.getHolder().showLoading();
            recyclerView.getSwipeRefreshLayout().setRefreshing(true);
        }
    }

    @Override
    public void finishLoading() {
        if (pageNo == 1) {
            callBack.getHolder().hideLoading();
        }
        // complete runs after every page, whether or not the overlay was shown, so the recycler
        // view's refresh and load-more state always ends.
        recyclerView.complete();
    }

    private void addCart(SearchResult commodity) {
        // The quantity added is the commodity's minimum batch number, and the loading overlay
        // covers the request from start until success or failure.
        callBack.getHolder().request(
                RequestBuilder.post()
                        .url("https://api.shop-host.example/collection/addShopCart")
                        .addParameter("spuId", commodity.getId())
                        .addParameter("number", "" + commodity.getMinbatchnumber())
                        .addParameter("meetingId", commodity.getMeetingId()),
                new RequestListener() {
                    @Override
                    public void onStart() {
                        callBack.getHolder().showLoading();
                    }

                    @Override
                    public void onFail(Throwable e) {
                        callBack.getHolder().hideLoading();
                        ToastUtil.show("发生未知错误，请重试！");
                    }

                    @Override
                    public void onSuccess(Response response) {
                        callBack.getHolder().hideLoading();
                        // A successful response shows a fixed confirmation toast; an unsuccessful
                        // one shows the server's own message.
                        if (response.isSuccess()) {
                            ToastUtil.show("成功加入购物车");
                        } else {
                            ToastUtil.show(response.getMessage());
                        }
                    }
                });
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Implemented by the owner of this view. getHolder supplies request execution, the loading
     * overlay and the circle and class ids, while noData and listData let the owner switch between
     * its empty and list states.
     */
    interface CallBack {
        WholeSaleFragment getHolder();

        void noData();

        void listData();
    }

    /**
     * Runs the sort-and-layout bar. Sort state lives in the views' selected flags and the price
     * sort type, which getSortType reads each time a request is built.
     */
    static class ConditionController implements View.OnClickListener {

        public static final int TYPE_ALL = 0;
        public static final int TYPE_REC = 1;
        public static final int TYPE_SALE = 2;
        public static final int TYPE_PRICE = 4;
        View allView;
        View saleView;
        PriceView priceView;
        ImageView switchView;

        public ConditionController(View view) {
            allView = view.findViewById(R.id.search_result_condition_all);
            saleView = view.findViewById(R.id.search_result_condition_sale);
            priceView = new PriceView(view.findViewById(R.id.search_result_condition_price));
            switchView = view.findViewById(R.id.search_result_condition_switch);
            allView.setOnClickListener(this);
            saleView.setOnClickListener(this);
            priceView.view.setOnClickListener(this);
            switchView.setOnClickListener(this);
        }

        /**
         * Sets the selection from outside without calling the callback, so the caller must trigger
         * its own reload. It first clears every selection and resets the price sort to 0; TYPE_REC
         * then leaves nothing selected, so getSortType returns an empty string.
         */
        public void setTypeSelect(int type) {
            allView.setSelected(false);
            saleView.setSelected(false);
            priceView.view.setSelected(false);
            priceView.setSortType(0);
            switch (type) {
                case TYPE_ALL:
                    allView.setSelected(true);
                    getSortType();
                    break;
                case TYPE_REC:
                    break;
                case TYPE_SALE:
                    saleView.setSelected(true);
                    getSortType();
                    break;
                case 3:
                    priceView.view.setSelected(true);
                    getSortType();
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // The first tap on price selects it with sortType 2, and later taps flip between 1 and
            // 2 through switchData; either way the list reloads.
            if (v.getId() == R.id.search_result_condition_price) {
                if (priceView.view.isSelected()) {
                    priceView.switchData();
                } else {
                    allView.setSelected(false);
                    saleView.setSelected(false);
                    priceView.view.setSelected(true);
                    priceView.setSortType(2);
                }
                callBack.applyConditions();
            } else if (v.getId() == R.id.search_result_condition_switch) {
                // Toggles between one and two columns, updates the switch icon to match, and asks
                // only for a rebind.
                if (columnCount == 1) {
                    columnCount = 2;
                    switchView.setImageResource(R.mipmap.search_list_grid);
                } else {
                    columnCount = 1;
                    switchView.setImageResource(R.mipmap.search_list_linear);
                }
                callBack.switchLayout();
            } else {
                // The remaining clickable views are all and sale. The code clears every selection,
                // resets the price sort, then marks the tapped view as selected.
                priceView.view.setSelected(false);
                priceView.setSortType(0);
                allView.setSelected(false);
                saleView.setSelected(false);
                v.setSelected(true);
                callBack.applyConditions();
            }
        }

        /**
         * Sale selected maps to "0", price selected to its sortType as text ("1" or "2" after a
         * tap), and nothing selected to an empty string. Sale is checked first, so it wins if both
         * flags are set.
         */
        public String getSortType() {
            if (saleView.isSelected()) {
                return "0";
            } else if (priceView.view.isSelected()) {
                return "" + priceView.sortType;
            }
            return "";
        }

        /**
         * Wraps the price button and its arrow icon. sortType 0 shows the neutral icon, 1 the
         * higher-to-lower icon and 2 the lower-to-higher icon.
         */
        class PriceView {
            private View view;
            private ImageView sortView;
            public int sortType = 0;

            public PriceView(View view) {
                this.view = view;
                sortView = view.findViewById(R.id.search_result_condition_price_sort);
            }

            public void setSortType(int sortType) {
                this.sortType = sortType;
                // Any value other than 1 or 2 shows the neutral icon.
                switch (sortType) {
                    case 1:
                        sortView.setImageResource(R.mipmap.search_price_higher_lower);
                        break;
                    case 2:
                        sortView.setImageResource(R.mipmap.search_price_lower_higher);
                        break;
                    default:
                        sortView.setImageResource(R.mipmap.search_price_none);
                }
            }

            public void switchData() {
                // Goes from 0 or 2 to 1 and from 1 to 2, so tapping never returns to unsorted;
                // only setSortType(0) does that.
                if (sortType == 1) {
                    sortType = 2;
                } else {
                    sortType = 1;
                }
                setSortType(sortType);
            }
        }

        /**
         * Starts at 2, so the list opens as a grid; both the adapter and each new layout manager
         * read it.
         */
        public int columnCount = 2;

        public int getColumnCount() {
            return columnCount;
        }

        /**
         * Set by WholeSaleResultView's constructor through inital, before any tap can reach
         * onClick.
         */
        private CallBack callBack;

        public void setCallBack(CallBack callBack) {
            this.callBack = callBack;
        }

        interface CallBack {

            void applyConditions();

            void switchLayout();
        }
    }

}
