/*
 * Shows a paged list of the current circle's on-shelf commodities and lets the user take items off
 * the shelf, delete, edit, share, reprice them or apply for recommendation. refresh resets pageNo,
 * getNextPage advances it and getData fetches 20 rows per page into data, which the anonymous
 * adapter reads directly. Row actions confirm through TwoButtonDialog, call the server, and on
 * success most reload the list from page 1. Repricing runs in order: priceChange stores
 * updateposition, findPrice opens SetPriceFragment for a result, and onActivityResult hands its
 * JSON to updatesPrice. A receiver registered in onCreate and removed in onDestroy reloads the
 * list when another part of the app broadcasts "good_manage_shel".
 */
package net.bravivan.yilive.goods

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import net.bravivan.library.base.BaseNotifyFragment
import net.bravivan.library.request.PageData
import net.bravivan.library.request.RequestBuilder
import net.bravivan.library.request.RequestListener
import net.bravivan.library.request.Response
import net.bravivan.library.utils.GsonUtil
import net.bravivan.library.utils.JumpUtil
import net.bravivan.library.view.RefreshableRecyclerView
import net.bravivan.yilive.R
import net.bravivan.yilive.base.PageLoadView
import net.bravivan.yilive.circle.entity.CircleInfo
import net.bravivan.yilive.dialog.TwoButtonDialog
import net.bravivan.yilive.goods.adapter.CommodityShelfAdapter
import net.bravivan.yilive.goods.entity.Commodity
import net.bravivan.yilive.goods.entity.Sku
import net.bravivan.yilive.local.release.ReleaseSelector
import net.bravivan.yilive.product.SetPriceFragment
import net.bravivan.yilive.product.model.GetPriceModel
import net.bravivan.yilive.utils.ToastUtil

/**
 * The PageLoadView overrides (refresh, getNextPage, startLoading, finishLoading) are the paging
 * hooks the list and the request callbacks call.
 */
class CommodityShelfFragment : BaseNotifyFragment(), PageLoadView {

    /**
     * The single backing list for the adapter and for every request; adapter positions are indices
     * into it, so removals and reloads must be followed by notifyDataSetChanged.
     */
    val data : java.util.ArrayList <Commodity> by lazy { ArrayList<Commodity>() }
    val recyclerView: RefreshableRecyclerView by lazy { findView<RefreshableRecyclerView>(R.id.refreshable_recycler_view) }

    /**
     * Stays -1 until priceChange sets it; the price result returns through onActivityResult
     * without a position, so updatesPrice reads the row from here.
     */
    var updateposition = -1

    /**
     * Built on first access in onCreate, when activity!! must be attached; getCommodity and
     * getItemCount read data live rather than holding a copy.
     */
    val adapter : CommodityShelfAdapter by lazy {

        object : CommodityShelfAdapter(activity!!) {

            override fun getCommodity(position: Int): Commodity {
                return data[position]
            }

            override fun onItemClick(position: Int) {
            }

            override fun storeChange(position: Int) {
            }

            override fun getItemCount(): Int {
                return data.size
            }

            /**
             * The negative button does nothing; only the positive button reaches shelfCommody with
             * the tapped position.
             */
            override fun shelfCommodity(position: Int) {
                val dialog = TwoButtonDialog.newInstance("确认下架商品?")
                dialog.setOperator(object : TwoButtonDialog.Operator {
                    override fun clickNegativeButton() {

                    }

                    override fun clickPositiveButton() {
                        shelfCommody(position)
                    }
                })
                dialog.show(fragmentManager, null)
            }

            /**
             * The position is stored before the asynchronous lookup because the later result
             * callback has no other way to know which row was edited.
             */
            override fun priceChange(position: Int) {
                updateposition = position
                findPrice(position)
            }

            /**
             * Opens the release selector limited to commodity mode with the tapped item, started
             * from the fragment so any result comes back here.
             */
            override fun shareCommodity(position: Int) {
                ReleaseSelector.create()
                        .selectMode(ReleaseSelector.MODE_COMMODITY)
                        //设置可以选择的类型为商品
                        .selectCommodity(getCommodity(position))
                        .start(this@CommodityShelfFragment)
            }

            override fun goodsChange(position: Int) {
                jumpCommodifyEdit(position)
            }

            /**
             * Same confirm pattern as shelfCommodity; only the positive button calls goodsDels.
             */
            override fun goodsDel(position: Int) {
                val dialog = TwoButtonDialog.newInstance("确认删除商品?")
                dialog.setOperator(object : TwoButtonDialog.Operator {
                    override fun clickNegativeButton() {

                    }

                    override fun clickPositiveButton() {
                        goodsDels(position)
                    }
                })
                dialog.show(fragmentManager, null)
            }

            override fun goodsApply(position: Int) {
                recommendDialog(position)
            }
        }

    }

    /**
     * 0 means nothing loaded yet; getNextPage increments before requesting, so the first request
     * after refresh is page 1.
     */
    var pageNo = 0

    /**
     * The dialog is built with the labels "取消" and "确定", and recommend runs from
     * clickNegativeButton while clickPositiveButton does nothing.
     */
    fun recommendDialog(position: Int) {
        var dialog = TwoButtonDialog.newInstance(
                resources.getString(R.string.commodity_apply), "取消", "确定")
        dialog.setOperator(object : TwoButtonDialog.Operator{
            override fun clickNegativeButton() {
                recommend(position)
            }
            override fun clickPositiveButton() {

            }
        })
        dialog.show(fragmentManager,null)
    }

    /**
     * Shows the loading view on start and hides it on both failure and success; on success it
     * reloads from page 1, otherwise it shows the server message.
     */
    private fun recommend(position: Int) {
        request(RequestBuilder.get().url("https://api.live-mall.example/commodity/checkCommodityApplyPublicYes")
                .addParameter("commodityId", data[position].id),
                object : RequestListener() {
                    override fun onFail(e: Throwable) {
                        hideLoading()
                        ToastUtil.show("提交首页推荐失败")
                    }

                    override fun onStart() {
                        showLoading()
                    }

                    override fun onSuccess(result: Response) {
                        hideLoading()
                        if(result.isSuccess) {
                            adapter.notifyDataSetChanged()
                            ToastUtil.show("提交首页推荐成功")
                            refresh()

                        }else{
                            val msg = result.message
                            ToastUtil.show(msg)
                        }

                    }

                })

    }

    /**
     * Swipe refresh is disabled although a listener is attached, so reloading comes from onResume,
     * the receiver and the action callbacks; load-more advances one page.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_refreshable_recycler_view)

        recyclerView.recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.recyclerView.adapter = adapter
        recyclerView.swipeRefreshLayout.isEnabled = false
        recyclerView.swipeRefreshLayout.setOnRefreshListener { refresh() }
        recyclerView.setOnLoadMoreListener { getNextPage() }

        // Kept in a field so onDestroy can unregister the same instance from the activity.
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent?) {
                when (intent?.action) {
                    "good_manage_shel" -> refresh()
                }
            }
        }

        val filter = IntentFilter()
        filter.addAction("good_manage_shel")
        // API 33 and later take an export flag; RECEIVER_NOT_EXPORTED keeps other apps from
        // sending this action to the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity!!.registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            activity!!.registerReceiver(broadcastReceiver, filter)
        }
    }

    private var broadcastReceiver: BroadcastReceiver? = null

    /**
     * Each return to the fragment reloads from page 1, so edits made on other screens show up.
     */
    override fun onResume() {
        super.onResume()
        refresh()
    }

    /**
     * The receiver was registered on the activity, not the fragment, so it has to be removed here
     * explicitly; the null check covers a failed onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (broadcastReceiver != null)
            activity!!.unregisterReceiver(broadcastReceiver)
    }

    /**
     * Re-enables load-more, which a short page or a failure switched off, then resetLoading before
     * getNextPage requests page 1.
     */
    override fun refresh() {
        pageNo = 0
        recyclerView.setCanLoadMore(true)
        resetLoading()
        getNextPage()
    }

    override fun getNextPage() {
        ++pageNo
        getData()
    }

    /**
     * Only the first page shows the swipe spinner; later pages use the list's own load-more
     * footer.
     */
    override fun startLoading() {
        if (pageNo == 1) {
            recyclerView.swipeRefreshLayout.isRefreshing = true
        }
    }

    /**
     * recyclerView.complete() runs for every page to end the load-more state, while hideLoading
     * runs only for page 1.
     */
    override fun finishLoading() {
        if (pageNo == 1) {
            hideLoading()
        }
        recyclerView.complete()
    }

    /**
     * requestPage captures the page at send time; for example, if refresh sets pageNo back to 1
     * while page 3 is loading, page 3's reply fails the check below and is dropped.
     */
    fun getData() {
        val requestPage = pageNo
        request(RequestBuilder.get().url("https://api.live-mall.example/commodity/listCircleCommodityInfo")
                .addParameter("pageNo", pageNo.toString()).addParameter("pageSize", 20.toString())
                .addParameter("circleId", CircleInfo.getCircleId().toString()).addParameter("isShelf", "true").addParameter("commodityName", ""),
                object : RequestListener() {
                    override fun onFail(e: Throwable) {
                        recyclerView.setCanLoadMore(false)
                        finishLoading()
                    }

                    override fun onStart() {
                        startLoading()
                    }

                    override fun onSuccess(result: Response) {
                        // An answer for a page other than the current one belongs to an earlier load.
                        if (requestPage != pageNo) return
                        finishLoading()
                        if (result.isSuccess) {
                            val pageData = result.convertDataToObject(PageData::class.java)
                            val list = pageData.convertData(Commodity::class.java)
                            // Page 1 replaces the list; later pages are appended after existing
                            // rows.
                            if (pageNo == 1) {
                                data.clear()
                            }
                            data.addAll(list)
                            adapter.notifyDataSetChanged()
                            // A page shorter than the page size marks the end, e.g. 13 rows stop
                            // load-more; exactly 20 leaves it on, so the next request may come
                            // back empty.
                            if (20 > list.size) {
                                recyclerView.setCanLoadMore(false)
                            }

                            // The empty view is checked after merging, so it appears only when no
                            // page has returned any rows.
                            if (data.isEmpty()) {
                                loadingEmpty("您还没有发布过商品", "点击右上角发布您的商品吧~")
                            }
                        } else {
                            val msg = result.message
                            ToastUtil.show(msg)
                            recyclerView.setCanLoadMore(false)
                        }

                    }
                })
    }

    /**
     * position comes from when the dialog was opened, so data must not change before the reply; on
     * success the row is removed, "good_manage_unshel" is broadcast and the list reloads.
     */
    fun shelfCommody(position: Int) {
        request(RequestBuilder.get().url("https://api.live-mall.example/commodity/soldOutCommodityById").addParameter("id", data[position].id),
                object : RequestListener() {
                    override fun onFail(e: Throwable) {
                    }

                    override fun onSuccess(result: Response) {
                        if (result.isSuccess) {
                            data.removeAt(position)
                            adapter.notifyDataSetChanged()
                            ToastUtil.show("下架成功")
                            activity!!.sendBroadcast(Intent("good_manage_unshel"))
                            refresh()
                        } else {
                            val msg = result.message
                            ToastUtil.show(msg)
                        }
                    }

                    override fun onStart() {
                    }
                })
    }

    /**
     * price is the JSON from SetPriceFragment; the row comes from updateposition, and success only
     * shows a toast without reloading.
     */
    private fun updatesPrice(price: String) {
        request(RequestBuilder.get().url("https://api.live-mall.example/commodity/updateCommodityPrice")
                .addParameter("id", data[updateposition].id).addParameter("priceJson", price),
                object : RequestListener() {
            override fun onFail(e: Throwable) {
                ToastUtil.show("修改失败")
            }

            override fun onStart() {
            }

            override fun onSuccess(result: Response) {
                if (result.isSuccess) {
                    ToastUtil.show("修改成功")
                } else {
                    val msg = result.message
                    ToastUtil.show(msg)
                }
            }

        })
    }

    /**
     * The position arrives as a string and is parsed with Integer.parseInt, which throws
     * NumberFormatException on non-numeric text; success reloads from page 1.
     */
    private fun storeChanges(position: String, store: String) {
        request(RequestBuilder.get().url("https://api.live-mall.example/commodity/updateCommodityStore")
                .addParameter("id", data[Integer.parseInt(position)].id)
                .addParameter("stock", store), object : RequestListener() {
            override fun onFail(e: Throwable) {}

            override fun onStart() {}

            override fun onSuccess(result: Response) {
                if (result.isSuccess) {
                    refresh()
                } else {
                    val msg = result.message
                    ToastUtil.show(msg)
                }
            }
        })
    }

    /**
     * Like shelfCommody, it relies on position still pointing at the same row when the reply
     * arrives.
     */
    fun goodsDels(position: Int) {

        request(RequestBuilder.get().url("https://api.live-mall.example/commodity/deleteCommodityById")
                .addParameter("id", data[position].id), object : RequestListener() {
            override fun onFail(e: Throwable) {
                ToastUtil.show("删除失败")
            }

            override fun onSuccess(result: Response) {
                if (result.isSuccess) {
                    ToastUtil.show("删除成功")
                    // Notifies receivers of "good_manage_verify". As when taking an item off the
                    // shelf, the row is removed locally and then the list reloads from page 1.
                    activity!!.sendBroadcast(Intent("good_manage_verify"))
                    data.removeAt(position)
                    adapter.notifyDataSetChanged()
                    refresh()
                } else {
                    val msg = result.message
                    ToastUtil.show(msg)
                }
            }

            override fun onStart() {
            }
        })
    }

    /**
     * The edit screen receives only the commodity id, under the key "productId".
     */
    fun jumpCommodifyEdit(position: Int) {
        val bundle = Bundle()
        bundle.putString("productId", data[position].id)
        JumpUtil.jump(activity, CommodityEditFragment::class.java.name, "修改商品", bundle)
    }

    /**
     * The returned SKUs are serialized back to JSON with Gson; "prices" and "modifyGoodStock" are
     * added only when that text is non-empty, and SetPriceFragment opens in either case.
     */
    private fun findPrice(position: Int) {
        request(RequestBuilder.get().url("https://api.live-mall.example/commodity/findCommodityPriceById")
                .addParameter("commodityId", data[position].id),
                object : RequestListener() {
                    override fun onFail(e: Throwable) {
                    }

                    override fun onStart() {
                    }

                    override fun onSuccess(result: Response) {
                        if (result.isSuccess) {
                            val list = result.convertDataToList(Sku::class.java)
                            val prices = GsonUtil.newGson().toJson(list)
                            val bundle = Bundle()
                            if (!TextUtils.isEmpty(prices)) {
                                bundle.putString("prices", prices)
                                bundle.putBoolean("modifyGoodStock", true)
                            }
                            setPrice(bundle)
                        } else {
                            val msg = result.message
                            ToastUtil.show(msg)
                        }
                    }
                })
    }

    /**
     * Request code 0x12 is the value onActivityResult checks to route the result to updatesPrice.
     */
    fun setPrice(bundle: Bundle) {
        JumpUtil.jumpForResult(this, SetPriceFragment::class.java.name, "修改库存", bundle, 0x12)
    }

    /**
     * Named intent so it does not shadow the data list that updatesPrice indexes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Other request codes and cancelled results are ignored; intent!! expects SetPriceFragment
        // to return data carrying a "setPrice" GetPriceModel.
        if (requestCode == 0x12 && resultCode == Activity.RESULT_OK) {
            val setPriceModel = intent!!.getParcelableExtra<GetPriceModel>("setPrice")
            val setPrice = setPriceModel.json
            updatesPrice(setPrice)
        }
    }
}
