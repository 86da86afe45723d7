/*
 * Shows paged goods search results in a one- or two-column list, with sort tabs and a price and
 * region filter panel above it. Each step reads the fragment's farmAreaStoreDetail flag to choose
 * between two result lists, two endpoints and two item types, so the rows on screen always come
 * from the list that matches the flag's current value. refresh() clears that list and asks for
 * page 1, and getNextPage() asks for the next page of 20; each answer is appended to the list and
 * the adapter is told to redraw. ConditionController supplies the sort parameter and FilterView
 * the extra request parameters, and both call back into refresh() when the user applies a change.
 */
package net.bravivan.yilive.search

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import net.bravivan.library.request.RequestBuilder
import net.bravivan.library.request.RequestListener
import net.bravivan.library.request.Response
import net.bravivan.library.utils.ImageLoadUtils
import net.bravivan.library.utils.ScreenUtil
import net.bravivan.library.utils.Utils
import net.bravivan.library.view.RefreshableRecyclerView
import net.bravivan.yilive.R
import net.bravivan.yilive.address.model.ModelArea
import net.bravivan.yilive.base.HolderGetter
import net.bravivan.yilive.base.PageLoadView
import net.bravivan.yilive.goods.GoodsDetailFragment
import net.bravivan.yilive.main.farm.entity.AreaGoods
import net.bravivan.yilive.main.home.entity.SpannableStringUtil
import net.bravivan.yilive.utils.ToastUtil
import net.bravivan.yilive.view.FixedGridRecyclerView
import win.smartown.library.easyAdapter.EasyAdapter
import win.smartown.library.easyAdapter.EasyViewHolder
import java.util.Locale

/**
 * Implements PageLoadView: the swipe and load-more listeners set in init drive refresh and
 * getNextPage, and the request callbacks drive startLoading and finishLoading.
 */
class SearchResultView(val view: View, val holderGetter: HolderGetter<SearchFragment>) : PageLoadView {

    val recyclerView: RefreshableRecyclerView by lazy {
        view.findViewById<RefreshableRecyclerView>(R.id.search_result_list)
    }
    /**
     * Holds AreaGoods rows while farmAreaStoreDetail is true, and normalResult holds SearchResult
     * rows otherwise; refresh() clears only the list for the current mode.
     */
    val tempResult: MutableList<AreaGoods> by lazy { mutableListOf<AreaGoods>() }
    val normalResult: MutableList<SearchResult> by lazy { mutableListOf<SearchResult>() }

    val adapter: GoodsAdapter by lazy { GoodsAdapter(view.context) }
    /**
     * Number of the page most recently asked for. getNextPage raises it before the request and a
     * failure lowers it again, so between requests it equals the count of pages held, and 0 means
     * nothing is loaded.
     */
    var pageNo = 0
    /**
     * Raised by refresh(), so answers still in flight for an earlier search are dropped.
     */
    private var searchGeneration = 0
    /**
     * Extra request parameters from FilterView; it is set to null when the filter is reset.
     */
    var conditions: Map<String, String>? = null
    /**
     * Side of the square image in a grid cell: half the screen width after 8dp is taken off.
     * Example: on a 1080-pixel screen where 8dp comes to 24 pixels, each image is (1080 − 24) / 2
     * = 528 pixels square.
     */
    val gridItemWidth: Int by lazy {
        val width = ScreenUtil.getScreenWidth(view.context).toFloat() - ScreenUtil.dip2px(view.context, 8.0f)
        (width / 2).toInt()
    }

    /**
     * Setting it rebuilds the layout manager with the new span count; getItemViewType gives the
     * left and right grid layouts only when it is 2, and the linear layout for any other value.
     */
    var columnCount = 1
        set(value) {
            field = value
            switchLayout()
        }

    /**
     * init runs after the declarations above it, so columnCount is still 1 here and the list
     * starts in one column; the property's initial value does not run its setter.
     */
    init {
        recyclerView.swipeRefreshLayout.setOnRefreshListener { refresh() }
        recyclerView.setOnLoadMoreListener { getNextPage() }
        recyclerView.recyclerView.layoutManager = GridLayoutManager(view.context, columnCount)
        recyclerView.recyclerView.adapter = adapter
    }

    val noDataView: View by lazy { view.findViewById<LinearLayout>(R.id.search_no_data) }

    /**
     * Lazily built, and its first use is getSortType() while the first request is being built,
     * which is when the tabs get their click listeners and "all" is marked selected.
     */
    private val conditionController: ConditionController by lazy {
        ConditionController(view.findViewById(R.id.search_result_condition), object : ConditionController.Callback {
            // The filter panel is hidden before page 1 reloads, so the list is visible while the
            // new sort loads.
            override fun applyConditions() {
                filterView.hide()
                refresh()
            }

            override fun clickFilter() {
                filterView.switchVisibility()
            }

        })
    }
    /**
     * Built on first use, which in normal mode also requests the province list; that first use may
     * be hide(), switchLayout() or a tap on the filter button.
     */
    val filterView: FilterView by lazy {
        FilterView(view.findViewById(R.id.search_result_filter), holderGetter.holder, object : FilterView.Callback {
            override fun onComplete(conditions: Map<String, String>?) {
                // Stored before refresh() because the request builders read conditions when the
                // request is made.
                this@SearchResultView.conditions = conditions
                refresh()
            }
        })
    }

    /**
     * A fresh GridLayoutManager carries no span lookup, so the footer takes one column until
     * ifGridLayoutManager runs again; binding the footer row does that.
     */
    private fun switchLayout() {
        //刷新列表
        filterView.hide()
        recyclerView.recyclerView.layoutManager = GridLayoutManager(view.context, columnCount)
        adapter.notifyDataSetChanged()
    }

    fun show() {
        view.visibility = View.VISIBLE
    }

    fun hide() {
        filterView.hide()
        view.visibility = View.GONE
    }

    /**
     * searchGeneration is raised before page 1 is requested, so an answer from the previous search
     * finds a different generation and is dropped instead of adding old rows to the cleared list.
     */
    override fun refresh() {
        noDataView.visibility = View.GONE
        pageNo = 0
        searchGeneration++
        if (holderGetter.holder.farmAreaStoreDetail) {
            tempResult.clear()
        } else {
            normalResult.clear()
        }
        adapter.notifyDataSetChanged()
        // Turned back on here because a short or empty last page of the previous search turned
        // load-more off.
        recyclerView.canLoadMore = true
        getNextPage()
    }

    /**
     * pageNo is raised before the request is built, so it goes out as the page being asked for;
     * after refresh() that is 1.
     */
    override fun getNextPage() {
        pageNo++
        if (holderGetter.holder.farmAreaStoreDetail) {
            tempGoodsSearch()
        } else {
            normalGoodsSearch()
        }

    }

    //普通商品
    private fun normalGoodsSearch() {
        // Captured when the request is made and compared in onFail and onSuccess; onStart does not
        // check it.
        val generation = searchGeneration
        holderGetter.holder.request(RequestBuilder.get()
                .url("https://api.shop.example/index/commodity/search")
                .addParameters(conditions)
                .addParameter("pageNo", pageNo.toString())
                .addParameter("pageSize", "20")
                .addParameter("sort", conditionController.getSortType())
                .addParameter("name", holderGetter.holder.words), object : RequestListener() {
            override fun onStart() {
                startLoading()
            }

            override fun onFail(e: Throwable?) {
                if (generation != searchGeneration) return
                finishLoading()
                pageNo--
            }

            // pageNo is stepped back on failure, so the next load-more asks for the same page again.
            override fun onSuccess(result: Response?) {
                if (generation != searchGeneration) return
                finishLoading()
                // result is forced non-null, so a null answer throws here.
                if (result!!.isSuccess) {
                    val data = result.convertDataToList(SearchResult::class.java)
                    normalResult.addAll(data)
                    // The empty test is on the whole list, not on this page, so only a first page
                    // with no rows shows the no-data view. Example: 20 rows held and page 2
                    // returns none, so the list stays at 20, the footer is added and load-more is
                    // turned off.
                    if (normalResult.isEmpty()) {
                        noDataView.visibility = View.VISIBLE
                        recyclerView.canLoadMore = false
                    } else {
                        adapter.notifyDataSetChanged()
                        // A page shorter than 20 counts as the last one: the footer row is added
                        // and load-more stops. A page of exactly 20 leaves paging on, so a final
                        // page of exactly 20 is followed by one more request.
                        adapter.setHaveFooter(data.size < 20, recyclerView.recyclerView)
                        recyclerView.canLoadMore = data.size == 20
                    }
                } else {
                    // A server-side error shows its message; on page 1 the no-data view also
                    // appears and paging stops.
                    ToastUtil.show(result.message)
                    if (pageNo == 1) {
                        noDataView.visibility = View.VISIBLE
                        recyclerView.canLoadMore = false
                    }
                    // Lowered so that pageNo keeps counting only the pages that actually arrived.
                    pageNo--
                }
            }

        })

    }


    // 暂存商品
    private fun tempGoodsSearch() {
        // Same flow as normalGoodsSearch, but against the area shop list: it sends the store id
        // and commodityName, and parses rows as AreaGoods into tempResult.
        val generation = searchGeneration
        holderGetter.holder.request(RequestBuilder.get()
                .url("https://api.shop.example/areaShop/findAreaShopCommodityList")
                .addParameters(conditions)
                .addParameter("pageNo", pageNo.toString())
                .addParameter("id", holderGetter.holder.areaStoreId)
                .addParameter("pageSize", "20")
                .addParameter("sort", conditionController.getSortType())
                .addParameter("commodityName", holderGetter.holder.words), object : RequestListener() {
            override fun onStart() {
                startLoading()
            }

            override fun onFail(e: Throwable?) {
                if (generation != searchGeneration) return
                finishLoading()
                pageNo--
            }

            override fun onSuccess(result: Response?) {
                if (generation != searchGeneration) return
                finishLoading()
                if (result!!.isSuccess) {
                    val data = result.convertDataToList(AreaGoods::class.java)
                    tempResult.addAll(data)
                    if (tempResult.isEmpty()) {
                        noDataView.visibility = View.VISIBLE
                        recyclerView.canLoadMore = false
                    } else {
                        adapter.notifyDataSetChanged()
                        adapter.setHaveFooter(data.size < 20, recyclerView.recyclerView)
                        recyclerView.canLoadMore = data.size == 20
                    }
                } else {
                    ToastUtil.show(result.message)
                    if (pageNo == 1) {
                        noDataView.visibility = View.VISIBLE
                        recyclerView.canLoadMore = false
                    }
                    pageNo--
                }
            }

        })

    }

    /**
     * Only page 1 shows the fragment's loading view and the swipe spinner; later pages show
     * neither.
     */
    override fun startLoading() {
        if (pageNo == 1) {
            holderGetter.holder.showLoading()
            recyclerView.swipeRefreshLayout.isRefreshing = true
        }
    }

    override fun finishLoading() {
        if (pageNo == 1) {
            holderGetter.holder.hideLoading()
        }
        // Called for every page, not only page 1.
        recyclerView.complete()
    }


    /**
     * Uses the layout resource id itself as the view type, so getItemLayout returns it unchanged;
     * all rows are read from the enclosing view's lists, and the adapter keeps no data of its own.
     */
    inner class GoodsAdapter(mContext: Context) : EasyAdapter(mContext) {

        override fun getItemLayout(viewType: Int): Int {
            return viewType
        }

        /**
         * Adds one position for the "no more data" footer while haveFooter is set. Example: 13
         * rows with a footer give 14 positions, and position 13 is the footer.
         */
        override fun getItemCount(): Int {
            return if (holderGetter.holder.farmAreaStoreDetail) {
                when {
                    haveFooter -> tempResult.size + 1
                    else -> tempResult.size
                }
            } else {
                when {
                    haveFooter -> normalResult.size + 1
                    else -> normalResult.size
                }
            }
        }

        /**
         * The position equal to the list size is the footer. In two columns, even positions get
         * the left layout and odd ones the right, so positions 0 and 1 share a row as left and
         * right.
         */
        override fun getItemViewType(position: Int): Int {
            return if (holderGetter.holder.farmAreaStoreDetail) {
                when {
                    position == tempResult.size -> R.layout.view_no_more_data
                    columnCount == 2 -> when {
                        position % 2 == 0 -> R.layout.item_goods_grid_left_v30
                        else -> R.layout.item_goods_grid_right_v30
                    }
                    else -> R.layout.item_goods_linear_v30
                }
            } else {
                when {
                    position == normalResult.size -> R.layout.view_no_more_data
                    columnCount == 2 -> when {
                        position % 2 == 0 -> R.layout.item_goods_grid_left_v30
                        else -> R.layout.item_goods_grid_right_v30
                    }
                    else -> R.layout.item_goods_linear_v30
                }
            }

        }

        override fun onBindViewHolder(holder: EasyViewHolder, position: Int) {
            if (holderGetter.holder.farmAreaStoreDetail) {
                // Binding the footer only reinstalls the span lookup, so the footer stays full
                // width after switchLayout replaced the layout manager.
                if (position == tempResult.size) {
                    //显示到底了
                    ifGridLayoutManager()
                    return
                }
                val data = tempResult[position]
                when (getItemViewType(position)) {
                    R.layout.item_goods_grid_left_v30,
                    R.layout.item_goods_grid_right_v30 -> {
                        // Grid images are forced square at gridItemWidth. Grid rows show the price
                        // through getRMBMoneyString, and linear rows through setStepPrice with
                        // getMoneyString.
                        holder.getImageView(R.id.goods_image)?.layoutParams = RelativeLayout.LayoutParams(gridItemWidth, gridItemWidth)
                        holder.getTextView(R.id.goods_price)?.text = Utils.getRMBMoneyString(data.minPrice)
                    }
                    R.layout.item_goods_linear_v30 -> {
                        // Joins the full area name and areaother, and drops each part when it is
                        // empty or the literal text "null". Example: "A" and "null" give "A".
                        holder.getTextView(R.id.goods_area)?.text = ((if (TextUtils.isEmpty(data.areaFullName) || "null" == data.areaFullName) "" else data.areaFullName) + (if (TextUtils.isEmpty(data.areaother) || "null" == data.areaother) "" else data.areaother))
                        holder.getTextView(R.id.tv_rule)?.text = data.norm
                        // The linear layout must contain goods_price; if it is missing, this
                        // throws instead of skipping the price.
                        SpannableStringUtil.setStepPrice(holder.getTextView(R.id.goods_price)
                                ?: throw NullPointerException(), Utils.getMoneyString(data.minPrice))
                    }
                }
                ImageLoadUtils.loadImage(context, Utils.getMiddleImageUrl(data.imageList[0]), holder.getImageView(R.id.goods_image))
                holder.getTextView(R.id.goods_name)?.text = data.name
                val saleCount = holder.getTextView(R.id.goods_sale_count)
                val count = data.payFalseCount
                // Counts above 9999 are shown in units of ten thousand with one decimal: 12345
                // becomes "1.2", and 99999 rounds to "10.0".
                if (count > 9999) {
                    //大于一万
                    val result = String.format(Locale.CHINA, "%.1f", count.toDouble() / 10000)
                    saleCount.text = "已售" + result + "万件"
                } else {
                    saleCount.text = "已售" + count.toString() + "件"
                }
                // Each bind sets a new click listener, so a recycled row opens the goods it shows
                // now.
                holder.itemView?.setOnClickListener { GoodsDetailFragment.showGoodsDetail(context, "", data.id) }
            } else {
                if (position == normalResult.size) {
                    //显示到底了
                    ifGridLayoutManager()
                    return
                }
                val data = normalResult[position]
                when (getItemViewType(position)) {
                    R.layout.item_goods_grid_left_v30,
                    R.layout.item_goods_grid_right_v30 -> {
                        holder.getImageView(R.id.goods_image)?.layoutParams = RelativeLayout.LayoutParams(gridItemWidth, gridItemWidth)
                        holder.getTextView(R.id.goods_price)?.text = Utils.getRMBMoneyString(data.minprice)
                    }
                    R.layout.item_goods_linear_v30 -> {
                        holder.getTextView(R.id.goods_area)?.text = ((if (TextUtils.isEmpty(data.areafullname) || "null" == data.areafullname) "" else data.areafullname) +
                                (if (TextUtils.isEmpty(data.areaother) || "null" == data.areaother) "" else data.areaother))
                        holder.getTextView(R.id.tv_rule)?.text = data.norm
                        SpannableStringUtil.setStepPrice(holder.getTextView(R.id.goods_price)
                                ?: throw NullPointerException(), Utils.getMoneyString(data.minprice))
                    }
                }
                ImageLoadUtils.loadImage(context, Utils.getMiddleImageUrl(data.image), holder.getImageView(R.id.goods_image))
                // Normal results set the name through setNameLivingLabel, passing 14 and
                // isOnlineLive; area goods set plain text instead.
                GoodsDetailFragment.setNameLivingLabel(holder.getTextView(R.id.goods_name), 14, data.isOnlineLive, data.name)
                val saleCount = holder.getTextView(R.id.goods_sale_count)
                val count = data.payFalseCount
                if (count > 9999) {
                    //大于一万
                    val result = String.format(Locale.CHINA, "%.1f", count.toDouble() / 10000)
                    saleCount.text = "已售" + result + "万件"
                } else {
                    saleCount.text = "已售" + count.toString() + "件"
                }
                holder.itemView?.setOnClickListener { GoodsDetailFragment.showGoodsDetail(context, "", data.id) }
            }
        }

        /**
         * Set by setHaveFooter after each answer that leaves the list non-empty; refresh() leaves
         * it unchanged.
         */
        private var haveFooter = false
        /**
         * Kept so that binding the footer can reinstall the span lookup without being handed the
         * RecyclerView again.
         */
        private var mRecycler: RecyclerView? = null

        fun setHaveFooter(flag: Boolean, recyclerView: RecyclerView) {
            haveFooter = flag
            mRecycler = recyclerView
            ifGridLayoutManager()
        }

        /**
         * Does nothing before the first setHaveFooter call. The lookup reads haveFooter and
         * itemCount each time it is asked, not when it is installed, so it keeps up with later
         * pages.
         */
        private fun ifGridLayoutManager() {
            if (mRecycler == null) {
                return
            }
            val layoutManager = mRecycler!!.layoutManager
            if (layoutManager is GridLayoutManager) {
                layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        // With a footer, the last position takes the whole row, so the footer sits
                        // alone under a two-column grid.
                        return if (haveFooter && position == itemCount - 1) layoutManager.spanCount else 1
                    }
                }
            }
        }


    }

    /**
     * Row of sort tabs (all, sales and price) plus a button that opens the filter panel; at most
     * one tab is selected at a time, and getSortType reads that selection.
     */
    class ConditionController(val view: View, val callback: Callback) : View.OnClickListener {

        private val allView: View by lazy { view.findViewById<TextView>(R.id.search_result_condition_all) }
        private val saleView: View by lazy { view.findViewById<TextView>(R.id.search_result_condition_sale) }
        private val priceView: PriceView by lazy { PriceView(view.findViewById<View>(R.id.search_result_condition_price)) }

        init {
            allView.isSelected = true

            allView.setOnClickListener(this)
            saleView.setOnClickListener(this)
            priceView.view.setOnClickListener(this)
            view.findViewById<LinearLayout>(R.id.search_result_condition_filter).setOnClickListener(this)
        }

        /**
         * Every tap except the filter button ends in applyConditions and reloads page 1, including
         * a tap on the "all" or sales tab that is already selected.
         */
        override fun onClick(v: View?) {
            val id = v?.id
            when {
                id == R.id.search_result_condition_filter -> {
                    callback.clickFilter()
                }
                id == R.id.search_result_condition_price -> {
                    // The first tap on price selects it with sortType 2, and each later tap flips
                    // it between 2 and 1.
                    if (v!!.isSelected) {
                        priceView.switchState()
                    } else {
                        allView.isSelected = false
                        saleView.isSelected = false
                        priceView.view.isSelected = true
                        priceView.sortType = 2
                    }
                    callback.applyConditions()
                }
                else -> {
                    // Setting sortType to 0 also puts the price icon back to its neutral image, so
                    // the next tap on price starts again at 2.
                    priceView.view.isSelected = false
                    priceView.sortType = 0
                    listOf(allView, saleView).forEach {
                        // Only the tapped tab stays selected; if no view was passed, id is null
                        // and both tabs are cleared.
                        it.isSelected = id != null && it.id == id
                    }
                    callback.applyConditions()
                }

            }

        }

        // "-1" 所有商品, "0" 按销量, 否则为价格排序方式
        fun getSortType(): String {
            return if (saleView.isSelected) "0"
            else if (priceView.view.isSelected) priceView.sortType.toString()
            else "-1"
        }

        /**
         * Wraps the price tab: sortType is both the value sent as sort and the icon shown, with
         * one image for 1, one for 2 and one for any other value.
         */
        class PriceView(val view: View) {
            private val sortView: ImageView by lazy { view.findViewById<ImageView>(R.id.search_result_condition_price_sort) }
            var sortType = 0
                set(value) {
                    field = value
                    sortView.setImageResource(when (value) {
                        1 -> R.mipmap.home_sousuo_shaixuan2_30
                        2 -> R.mipmap.home_sousuo_shaixuan1_30
                        else -> R.mipmap.home_sousuo_shaixuan3_30
                    })
                }

            /**
             * Goes from 1 to 2, and from 2 or any other value to 1.
             */
            fun switchState() {
                sortType = if (sortType == 1) 2 else 1
            }
        }


        /**
         * In SearchResultView, applyConditions hides the filter panel and reloads, and clickFilter
         * toggles the panel.
         */
        interface Callback {
            fun applyConditions()
            fun clickFilter()
        }


    }

    /**
     * Panel with a price range and province and city pickers. Complete turns the inputs into
     * request parameters and Reset clears them; both pass the result to Callback.onComplete.
     * Region lists are loaded from the area service only when the fragment is not in
     * farmAreaStoreDetail mode.
     */
    class FilterView(val view: View, val holder: SearchFragment, val callback: Callback) : View.OnClickListener {

        private val minPrice: EditText by lazy { view.findViewById<EditText>(R.id.search_result_filter_price_min) }
        private val maxPrice: EditText by lazy { view.findViewById<EditText>(R.id.search_result_filter_price_max) }
        private val cityList: FixedGridRecyclerView by lazy { view.findViewById<FixedGridRecyclerView>(R.id.search_result_filter_city) }
        private val provinceList: FixedGridRecyclerView by lazy { view.findViewById<FixedGridRecyclerView>(R.id.search_result_filter_province) }
        private val resetButton: View by lazy { view.findViewById<TextView>(R.id.search_result_filter_reset) }
        private val completeButton: View by lazy { view.findViewById<TextView>(R.id.search_result_filter_complete) }
        private val loadingView: View by lazy { view.findViewById<RelativeLayout>(R.id.search_result_filter_loading) }

        /**
         * An id of -1 marks the "all" entry for province and city, and onClick leaves such a value
         * out of the parameters.
         */
        private var province: ModelArea = ModelArea(0, "所有省", -1)
        private var city: ModelArea = ModelArea(0, "所有城市", -1)
        private var provinces: MutableList<ModelArea> = mutableListOf()
        private var cities: MutableList<ModelArea> = mutableListOf()


        /**
         * Cities follow the province: the list is emptied at once, then holds only "all cities"
         * for the all-province entry, or is filled from the server for a real province.
         */
        private fun setProvince(value: ModelArea) {
            province = value
            provinceAdapter.notifyDataSetChanged()
            //清空城市列表
            cities.clear()
            cityAdapter.notifyDataSetChanged()
            if (value.id == -1) {
                //id为-1为所有省
                cities.add(ModelArea(0, "所有城市", -1))
                setCity(cities[0])
            } else {
                //查询城市
                getCity()
            }
        }

        private fun setCity(value: ModelArea) {
            city = value
            cityAdapter.notifyDataSetChanged()
        }


        /**
         * Rows compare ids with the current province to show selection. Tapping the row that is
         * already selected does nothing, so the same city list is not requested again.
         */
        private val provinceAdapter: EasyAdapter by lazy {
            object : EasyAdapter(holder.activity) {
                override fun getItemCount(): Int {
                    return provinces.size
                }

                override fun onBindViewHolder(holder: EasyViewHolder, position: Int) {
                    val item = provinces[position]
                    (holder.itemView as TextView).also {
                        it.text = item.name
                        it.isSelected = item.id == province.id
                        it.setOnClickListener {
                            if (item.id != province.id) {
                                setProvince(item)
                            }
                        }
                    }
                }

                override fun getItemLayout(viewType: Int): Int {
                    return R.layout.item_sarch_province
                }
            }
        }
        /**
         * Works like provinceAdapter, but against cities and the current city, and a change of
         * city sends no request.
         */
        private val cityAdapter: EasyAdapter by lazy {
            object : EasyAdapter(holder.activity) {
                override fun getItemCount(): Int {
                    return cities.size
                }

                override fun onBindViewHolder(holder: EasyViewHolder, position: Int) {
                    val item = cities[position]
                    (holder.itemView as TextView).also {
                        it.text = item.name
                        it.isSelected = item.id == city.id
                        it.setOnClickListener {
                            if (item.id != city.id) {
                                setCity(item)
                            }
                        }
                    }
                }

                override fun getItemLayout(viewType: Int): Int {
                    return R.layout.item_sarch_province
                }
            }
        }

        init {
            resetButton.setOnClickListener(this)
            completeButton.setOnClickListener(this)
            provinceList.adapter = provinceAdapter
            cityList.adapter = cityAdapter
            //查询省份
            if (!holder.farmAreaStoreDetail)
                getProvince()
        }

        /**
         * Also closes the soft keyboard each time, so price entry ends when the panel opens or
         * closes.
         */
        fun switchVisibility() {
            if (view.visibility == View.VISIBLE) {
                //隐藏
                view.visibility = View.GONE
            } else {
                view.visibility = View.VISIBLE
            }
            Utils.closeAllInputMethod(holder.activity)
        }

        fun hide() {
            if (view.visibility == View.VISIBLE) {
                //隐藏
                view.visibility = View.GONE
            }
        }

        // 获取省列表
        private fun getProvince() {
            // The all-province entry is inserted at index 0 after the server list and then
            // selected, which in turn sets the city list to just "all cities".
            holder.request(RequestBuilder.post()
                    .url("https://api.shop.example/area/getarea")
                    .addParameter("onid", "-1"), object : RequestListener() {
                override fun onStart() {
                    startLoading()
                }

                override fun onFail(e: Throwable) {
                    finishLoading()
                }

                override fun onSuccess(result: Response) {
                    finishLoading()
                    if (result.isSuccess) {
                        provinces.addAll(result.convertDataToList(ModelArea::class.java))
                        //首位添加所有省
                        provinces.add(0, ModelArea(0, "所有省", -1))

                        setProvince(provinces[0])
                    }
                }

            })
        }

        // 获取城市列表
        private fun getCity() {
            // Sends the current province id as onid; an "all cities" entry goes in at index 0 of
            // the returned cities and becomes the selected city.
            holder.request(RequestBuilder.post()
                    .url("https://api.shop.example/area/getarea")
                    .addParameter("onid", province.id.toString()), object : RequestListener() {
                override fun onStart() {
                    startLoading()
                }

                override fun onFail(e: Throwable) {
                    finishLoading()
                }

                override fun onSuccess(result: Response) {
                    finishLoading()
                    if (result.isSuccess) {
                        cities.addAll(result.convertDataToList(ModelArea::class.java))
                        //首位添加所有城市
                        cities.add(0, ModelArea(0, "所有城市", -1))

                        setCity(cities[0])
                    }
                }

            })

        }

        /**
         * Both area requests share this overlay without counting them, so whichever request
         * finishes first hides it.
         */
        private fun startLoading() {
            loadingView.visibility = View.VISIBLE
        }

        private fun finishLoading() {
            loadingView.visibility = View.GONE
        }

        override fun onClick(v: View?) {
            val id = v?.id
            // Reset passes null instead of an empty map, and setProvince with the all entry also
            // resets the city.
            if (id == R.id.search_result_filter_reset) {
                minPrice.setText("")
                maxPrice.setText("")
                setProvince(ModelArea(0, "所有省", -1))
                callback.onComplete(null)
                switchVisibility()
            } else if (id == R.id.search_result_filter_complete) {
                // Price keys depend on the mode: minPrice and maxPrice for area shop goods, min
                // and max otherwise. Example in normal mode: min "10", max empty, province 5 and
                // city "all" give {min=10, province=5}.
                val conditions = mutableMapOf<String, String>()
                if (minPrice.length() > 0) {
                    if (holder.farmAreaStoreDetail) {
                        conditions["minPrice"] = minPrice.text.toString()
                    } else {
                        conditions["min"] = minPrice.text.toString()
                    }


                }
                if (maxPrice.length() > 0) {
                    if (holder.farmAreaStoreDetail) {
                        conditions["maxPrice"] = maxPrice.text.toString()
                    } else {
                        conditions["max"] = maxPrice.text.toString()
                    }

                }
                if (province.id != -1) {
                    conditions["province"] = province.id.toString()
                }
                if (city.id != -1) {
                    conditions["city"] = city.id.toString()
                }
                // onComplete runs while the panel is still open, so the reload starts first, and
                // switchVisibility then hides the panel.
                callback.onComplete(conditions)
                switchVisibility()
            }
        }

        interface Callback {
            fun onComplete(conditions: Map<String, String>?)
        }

    }

}
