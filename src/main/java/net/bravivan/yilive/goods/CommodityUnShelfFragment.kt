/*
 * Shows the current circle's commodities that are not on shelf, loaded from the server 20 at a
 * time into a refreshable list. The adapter reads rows straight from the shared `data` list, and
 * its row actions start requests to put a commodity on shelf, delete it, or open its edit page.
 * Changing a price takes two steps: `findPrice` fetches the SKU prices and opens the price page,
 * then `onActivityResult` sends the edited prices through `updatesPrice`. Successful changes, each
 * resume and a local broadcast all call `refresh`, which reloads the list from page 1.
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
import net.bravivan.yilive.goods.adapter.CommodityUnShelfAdapter
import net.bravivan.yilive.goods.entity.Commodity
import net.bravivan.yilive.goods.entity.Sku
import net.bravivan.yilive.product.SetPriceFragment
import net.bravivan.yilive.product.model.GetPriceModel
import net.bravivan.yilive.utils.ToastUtil

/**
 *功能：未上架商品的Fragment
 */

class CommodityUnShelfFragment : BaseNotifyFragment(), PageLoadView {

    /**
     * The one list behind the adapter. Page 1 replaces it, later pages append to it, and
     * put-on-shelf and delete remove rows from it by position.
     */
    val data by lazy { ArrayList<Commodity>() }
    //可刷新的RecyclerView
    val recyclerView by lazy { findView(R.id.refreshable_recycler_view) as RefreshableRecyclerView }
    /**
     * The count and the items come straight from `data`, so every change to `data` must be
     * followed by `notifyDataSetChanged`. Row callbacks pass only a position, which the request
     * methods resolve against `data` when they build the request.
     */
    val adapter by lazy {
        object : CommodityUnShelfAdapter(activity!!) {
            override fun getItemCount(): Int {
                return data.size
            }

            override fun getCommodity(position: Int): Commodity {
                return data[position]
            }

            override fun onItemClick(position: Int) {
            }

            /**
             * The request is sent only if the positive button is pressed. The negative button does
             * nothing.
             */
            override fun unshelfCommodity(position: Int) {
                val dialog = TwoButtonDialog.newInstance("确认上架商品?")
                dialog.setOperator(object : TwoButtonDialog.Operator {
                    override fun clickPositiveButton() {
                        unshelfCommo(position)
                    }

                    override fun clickNegativeButton() {
                    }
                })
                dialog.show(fragmentManager, null)
            }

            /**
             * The position is stored because the price page answers later through
             * `onActivityResult`, and `updatesPrice` needs it then to pick the commodity id.
             */
            override fun priceChange(position: Int) {
                updateposition = position
                findPrice(position)
            }

            override fun storeChange(position: Int) {
            }

            override fun goodsChange(position: Int) {
                jumpCommodifyEdit(position)
            }

            override fun goodsDel(position: Int) {
                val dialog = TwoButtonDialog.newInstance("确认删除商品?")
                dialog.setOperator(object : TwoButtonDialog.Operator {
                    override fun clickPositiveButton() {
                        goodsDels(position)
                    }

                    override fun clickNegativeButton() {
                    }
                })
                dialog.show(fragmentManager, null)
            }

        }
    }
    //请求下一页的页码
    var pageNo = 0
    /**
     * Stays -1 until `priceChange` sets it. `updatesPrice` indexes `data` with this value, so it
     * must be set before the price page returns.
     */
    var updateposition=-1


    //刷新界面的广播
    private var broadcastReceiver: BroadcastReceiver? =null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_refreshable_recycler_view)
        recyclerView.recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.recyclerView.adapter = adapter
        // Pull-to-refresh by gesture is turned off, but `startLoading` still uses this layout's
        // spinner for page 1.
        recyclerView.swipeRefreshLayout.isEnabled = false
        recyclerView.swipeRefreshLayout.setOnRefreshListener { refresh() }
        recyclerView.setOnLoadMoreListener { getNextPage() }

        //刷新界面的广播
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent?) {
                when (intent?.action) {
                    "good_manage_unshel" -> {
                        refresh()
                    }
                }
            }
        }
        val filter = IntentFilter()
        filter.addAction("good_manage_unshel")
        // From Android 13 on, a receiver registered at runtime must state whether it is exported.
        // `RECEIVER_NOT_EXPORTED` keeps broadcasts from other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity!!.registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            activity!!.registerReceiver(broadcastReceiver, filter)
        }
    }

    /**
     * Reloads every time the fragment comes back, for example after returning from the edit page.
     */
    override fun onResume() {
        super.onResume()
        refresh()
    }

    /**
     * Unregisters from the same activity it was registered on in `onCreate`.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (broadcastReceiver != null) {
            activity!!.unregisterReceiver(broadcastReceiver)
        }
    }
    /**
     * `pageNo` is reset to 0 so that `getNextPage` raises it to 1, and page 1 clears `data` when
     * it arrives. Load-more is turned back on here after a failure or a short page turned it off.
     */
    override fun refresh() {
        pageNo = 0
        recyclerView.setCanLoadMore(true)
        resetLoading()
        getNextPage()
    }

    /**
     * The counter is raised before the request, so `getData` sends the new value. After a refresh
     * it is 1, and the first load-more sends 2.
     */
    override fun getNextPage() {
        pageNo++
        getData()
    }

    /**
     * The spinner is shown only for page 1. Later pages start without it.
     */
    override fun startLoading() {
        if (pageNo == 1) {
            recyclerView.swipeRefreshLayout.isRefreshing = true
        }
    }

    /**
     * `hideLoading` runs only for page 1, but `complete` runs for every page.
     */
    override fun finishLoading() {
        if (pageNo == 1) {
            hideLoading()
        }
        recyclerView.complete()
    }

    /**
     * 请求圈子下未上架的商品
     */
    fun getData() {
        // Captures the page this request is for. For example, if page 3 is still pending when
        // `refresh` sets `pageNo` to 1, its answer has `requestPage` 3 and is dropped.
        val requestPage = pageNo
        val builder = RequestBuilder.get()
        // `pageSize` 20 must match the 20 checked in `onSuccess`. `isShelf` false selects
        // commodities that are not on shelf, and `commodityName` is sent empty.
        request(builder.url("https://api.shop-live.example/commodity/listCircleCommodityInfo")
                .addParameter("pageNo", pageNo.toString())
                .addParameter("pageSize", "20")
                .addParameter("circleId", CircleInfo.getCircleId().toString())
                .addParameter("isShelf","false")
                .addParameter("commodityName", ""), object : RequestListener() {
            override fun onStart() {
                startLoading()
            }

            override fun onFail(e: Throwable) {
                // After a failure, load-more stays off until the next `refresh` turns it on again.
                recyclerView.setCanLoadMore(false)
                finishLoading()
            }

            override fun onSuccess(result: Response) {
                // An answer for a page other than the current one belongs to an earlier load.
                if (requestPage != pageNo) return
                finishLoading()
                if (result.isSuccess) {
                    // The response data is read as a `PageData` and its items are converted to
                    // `Commodity`.
                    val list = result.convertDataToObject(PageData::class.java).convertData(Commodity::class.java)
                    if (pageNo == 1) {
                        data.clear()
                    }
                    data.addAll(list)
                    adapter.notifyDataSetChanged()
                    // A short page means it is the last one: 13 items turns load-more off. A full
                    // page of 20 keeps it on, so the next request may return 0 items.
                    if (20 > list.size) {
                        recyclerView.setCanLoadMore(false)
                    }
                    // The empty notice depends on the whole merged list, so an empty later page
                    // does not show it.
                    if (data.isEmpty()) {
                        loadingEmpty("您还没有发布过商品", "点击右上角发布您的商品吧~")
                    }
                } else {
                    ToastUtil.show(result.message)
                    recyclerView.setCanLoadMore(false)
                }
            }

        })

    }
    /**
     * 上架商品
     * id 商品id
     */
    internal fun unshelfCommo(position: Int){
        // Puts the commodity at `position` on shelf. Its id is read when the request is built, and
        // the same position is removed on success. Failures show nothing.
        val builder=RequestBuilder.get()
        request(builder.url("https://api.shop-live.example/commodity/putawayCommodityById")
                .addParameter("id", data[position].id),object : RequestListener()
        {
            override fun onStart() {
            }

            override fun onFail(e: Throwable) {
            }

            override fun onSuccess(result: Response) {
                if (result.isSuccess) {
                    // The row is dropped at once, the on-shelf list is told to reload through
                    // "good_manage_shel", and then this list reloads from page 1.
                    data.removeAt(position)
                    adapter.notifyDataSetChanged()
                    ToastUtil.show("上架成功")
                    activity!!.sendBroadcast(Intent("good_manage_shel"))
                    refresh()
                } else {
                    ToastUtil.show(result.message)
                }
            }
        }
        )
    }
    /**
     * 更新单品的的详细价格
     * json
     */
    private fun updatesPrice(price: String) {
        // Sends the price JSON returned by the price page for the commodity at `updateposition`.
        // Success reloads the list, and failure shows a toast.
        val builder=RequestBuilder.get()
        request(builder.url("https://api.shop-live.example/commodity/updateCommodityPrice")
                .addParameter("id", data[updateposition].id)
                .addParameter("priceJson", price),object : RequestListener()
        {
            override fun onStart() {
            }

            override fun onFail(e: Throwable) {
                ToastUtil.show("价格修改失败")
            }

            override fun onSuccess(result: Response) {
                if (result.isSuccess) {
                    refresh()
                } else {
                    ToastUtil.show(result.message)
                }
            }
        }
        )
    }


    /**
     * 更改单品的库存
     * id 单品id
     * stock 库存
     */
    private fun storeChnages(position: String, store: String) {
        // The position arrives as a string and is parsed with `Integer.parseInt`, so text that is
        // not a number throws `NumberFormatException` before any request is made.
        val builder=RequestBuilder.get()
        request(builder.url("https://api.shop-live.example/commodity/updateCommodityStore")
                .addParameter("id", data[Integer.parseInt(position)].id)
                .addParameter("stock", store),object : RequestListener()
        {
            override fun onStart() {
            }

            override fun onFail(e: Throwable) {
            }

            override fun onSuccess(result: Response) {
                if (result.isSuccess) {
                    refresh()
                } else {
                    ToastUtil.show(result.message)
                }
            }
        }
        )
    }

    /**
     * 删除商品
     * id
     */
    internal fun goodsDels(position: Int) {
        // A failure shows a toast. A success also broadcasts "good_manage_verify" so that the
        // other list can reload.
        val builder=RequestBuilder.get()
        request(builder.url("https://api.shop-live.example/commodity/deleteCommodityById")
                .addParameter("id", data[position].id),object : RequestListener()
        {
            override fun onStart() {
            }

            override fun onFail(e: Throwable) {
                ToastUtil.show("删除失败")
            }

            override fun onSuccess(result: Response) {
                if (result.isSuccess) {
                    ToastUtil.show("删除成功")
                    activity!!.sendBroadcast(Intent("good_manage_verify"))
                    // The row is removed locally and then the list reloads from page 1.
                    data.removeAt(position)
                    adapter.notifyDataSetChanged()
                    refresh()
                } else {
                    ToastUtil.show(result.message)
                }
            }
        })
    }

    /**
     * 修改商品详情
     */
    internal fun jumpCommodifyEdit(position: Int) {
        // The edit page receives the commodity id under "productId". Any change made there shows
        // up when `onResume` reloads the list.
        val bundle = Bundle()
        bundle.putString("productId", data[position].id)
        JumpUtil.jump(activity!!, CommodityEditFragment::class.java.name, "修改商品", bundle)
    }

    /**
     * 查询商品的价格
     */
    internal fun findPrice(position: Int) {
        val builder=RequestBuilder.get()
        request(builder.url("https://api.shop-live.example/commodity/findCommodityPriceById")
                .addParameter("commodityId", data[position].id),object : RequestListener()
        {
            override fun onStart() {
            }

            override fun onFail(e: Throwable) {
            }

            override fun onSuccess(result: Response) {
                if (result.isSuccess) {
                    // The SKU list is serialized back to JSON with the app's Gson and passed to
                    // the price page under "prices". The key is left out if the JSON is empty.
                    val list = result.convertDataToList(Sku::class.java)
                    val gson = GsonUtil.newGson()
                    val json = gson.toJson(list)
                    val bundle = Bundle()
                    if (!TextUtils.isEmpty(json)) {
                        bundle.putString("prices", json)
                    }
                    setPrice(bundle)
                } else {
                    ToastUtil.show(result.message)
                }
            }
        })
    }

    /**
     *跳转到设置售价页面
     */
    private fun setPrice(bundle:Bundle){
        // The request code 0x12 is the value `onActivityResult` checks to recognise this page's
        // answer.
        JumpUtil.jumpForResult(this, SetPriceFragment::class.java.name, "设置售价", bundle, 0x12)
    }

    /**
     * 设置售价页面的回调
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Only an OK result carrying this request code is handled. The `GetPriceModel` under
        // "setPrice" supplies the JSON that `updatesPrice` sends for `updateposition`.
        if (requestCode == 0x12 && resultCode == Activity.RESULT_OK) {
            val priceModel = intent!!.getParcelableExtra<GetPriceModel>("setPrice")
            val json = priceModel.json
            updatesPrice(json)
        }
    }


}
