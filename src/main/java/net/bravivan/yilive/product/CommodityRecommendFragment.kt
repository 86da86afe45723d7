/*
 * Shows a paged list of recommended commodities that the user can delete, move to the top or
 * replace through a goods chooser, then save as one ordered id list. Every change to the in-memory
 * goods list goes through refreshGoodsList, which redraws the adapter and rebuilds the
 * comma-joined goodsIds string. oldGoodsIds holds the last loaded state, and both the title back
 * button and the hardware back key compare it with goodsIds to decide between leaving at once and
 * asking whether to save. Loading is driven by pageNo, which refresh resets and getNextPage
 * advances before each request.
 */
package net.bravivan.yilive.product

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View

import net.bravivan.library.base.BaseNotifyFragment
import net.bravivan.library.base.OnKeyDownListener
import net.bravivan.library.request.RequestBuilder
import net.bravivan.library.request.RequestListener
import net.bravivan.library.request.Response
import net.bravivan.library.view.RefreshableRecyclerView
import net.bravivan.yilive.R
import net.bravivan.yilive.base.PageLoadView
import net.bravivan.yilive.dialog.TwoButtonDialog
import net.bravivan.yilive.goods.circle.adapter.CommodityRecommendAdapter
import net.bravivan.yilive.goods.circle.entity.RecomendCommodity
import net.bravivan.yilive.goods.entity.Commodity
import net.bravivan.yilive.meeting.create.ChooseGoodsFragment
import net.bravivan.yilive.utils.ToastUtil

class CommodityRecommendFragment : BaseNotifyFragment() , PageLoadView, OnKeyDownListener{

    /**
     * Starts at 0 so the first getNextPage call requests page 1, and startLoading and
     * finishLoading treat page 1 as the full reload.
     */
    var pageNo: Int = 0
    private var goodsIds: String = ""
    /**
     * Ids as last loaded from the server; differs from goodsIds only after a user edit.
     */
    private var oldGoodsIds: String = ""
    private var goods: MutableList<Commodity> = ArrayList()

    val recyclerView: RefreshableRecyclerView by lazy {
        findView<RefreshableRecyclerView>(R.id.refreshable_recycler_view);
    }

    /**
     * The adapter reads the goods property each time rather than a copy, so after goods is mutated
     * or reassigned, refreshGoodsList must run to notify it.
     */
    val adapter: CommodityRecommendAdapter by lazy {
        object : CommodityRecommendAdapter(activity) {
            override fun getCommodity(position: Int): Commodity {
                return goods.get(position)
            }
            override fun getItemCount(): Int {
                return goods.size
            }

            override fun onItemClick(position: Int) {

            }

            override fun delCommodity(position: Int) {
                deleCommotity(position)
            }

            override fun topCommodity(position: Int) {
                topCommotities(position)
            }

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // goods picked in the chooser replace the current list
        if (requestCode == ChooseGoodsFragment.resultCode &&
                resultCode == ChooseGoodsFragment.resultCode) {
            resetLoading()
            // Replaces the list object itself; the adapter sees it because it reads the property.
            // oldGoodsIds is left as it was, so a changed selection counts as an unsaved edit.
            goods = ChooseGoodsFragment.getResult(data)
            refreshGoodsList()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before the first use of recyclerView, whose lazy lookup needs the inflated
        // layout.
        setContentView(R.layout.fragment_product_recommend);

        recyclerView.recyclerView.layoutManager = LinearLayoutManager(activity,
                LinearLayoutManager.VERTICAL, false);
        recyclerView.recyclerView.adapter = adapter;
        recyclerView.swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                refresh();
            }
        });
        recyclerView.setOnLoadMoreListener(object : RefreshableRecyclerView.OnLoadMoreListener {
            override fun onLoadMore() {
                getNextPage();
            }
        });
        // Loads page 1 as soon as the list is wired up.
        refresh();
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        containerActivity?.addTextButton("添加", resources.getColor(R.color.title_text_btn), View.OnClickListener {
            ChooseGoodsFragment.chooseGoods(this, 0, "选择零售商品",goodsIds)
        })
        containerActivity.setOnKeyDownListener(this)
        // Same check as onKeyDown: unchanged ids close the activity, otherwise a confirm dialog
        // offers to save; its negative button does nothing, so the user stays on the page.
        containerActivity?.backButton!!.setOnClickListener({
            if(oldGoodsIds.equals(goodsIds)){
                activity!!.finish()
            }else{
                val dialog = TwoButtonDialog.newInstance("保存此次编辑?")
                dialog.setOperator(object : TwoButtonDialog.Operator {
                    override fun clickPositiveButton() {
                        updateGoodsList()
                    }

                    override fun clickNegativeButton() {

                    }
                })
                dialog.show(fragmentManager, null)
            }
        })
    }

    override fun refresh() {
        // Reset to 0 because getNextPage increments before requesting, giving page 1.
        pageNo = 0;
        goods.clear();
        adapter.notifyDataSetChanged();
        recyclerView.setCanLoadMore(true);
        resetLoading();
        getNextPage();
    }

    override fun getNextPage() {
        pageNo++;
        getData();
    }

    override fun startLoading() {
        // Only the first page shows the pull-to-refresh spinner; later pages rely on the load-more
        // footer.
        if (pageNo == 1) {
            recyclerView.swipeRefreshLayout.isRefreshing = true;
        }
    }

    override fun finishLoading() {
        if (pageNo == 1) {
            hideLoading();
        }
        // Called for every page, success or failure.
        recyclerView.complete();
    }

    fun getData() {
        request(RequestBuilder.post().url("https://api.shop-app.example/recommendationcommodity/list")
                .addParameter("pageNo", "" + pageNo)
                .addParameter("pageSize", "20")
                .addParameter("sort",""),
                object : RequestListener() {
                    override fun onStart() {
                        startLoading();
                    }

                    override fun onFail(e: Throwable) {
                        finishLoading();
                        recyclerView.setCanLoadMore(false);
                    }

                    override fun onSuccess(result: Response) {
                        finishLoading();
                        if (result.isSuccess()) {
                            val datas = result.convertDataToList(RecomendCommodity::class.java)
                            // Captured before swithData appends the new rows. Example: ids "A,B"
                            // equal the snapshot, page 2 adds C, so the snapshot becomes "A,B,C".
                            // If A had been deleted first, goodsIds "B" differs, becomes "B,C",
                            // and the snapshot stays "A,B".
                            val unedited = oldGoodsIds.equals(goodsIds)
                            swithData(datas)
                            // Takes the snapshot after the loaded rows are added, so plain paging
                            // never counts as an unsaved edit. Only delete, top or chooser changes
                            // make goodsIds differ from it, and later pages keep that difference.
                            if (pageNo == 1 || unedited) {
                                oldGoodsIds = goodsIds
                            }
                            // A short page marks the end. With 45 items, pages return 20, 20 and
                            // 5, so loading stops after page 3; with exactly 40 a third request
                            // returns 0 and stops then.
                            if (datas.size < 20) {
                                recyclerView.setCanLoadMore(false);
                            }
                            if (goods.isEmpty()) {
                                loadingEmpty("您还没有任何店铺推荐商品", "推荐客户都喜欢的商品");
                            }
                        } else {
                            recyclerView.setCanLoadMore(false);
                            ToastUtil.show(result.message);
                        }
                    }
                });
    }

    /**
     * Copies each server row's image, name, id, stock and price range into a new Commodity,
     * appends it to goods and redraws.
     */
    private fun swithData(datas: List<RecomendCommodity>) {
        for (data in datas){
            var commotity = Commodity()
            commotity.images = data.commodityImgs
            commotity.name = data.commodityName
            commotity.id = data.commodityId
            commotity.stock = data.stock
            commotity.maxPrice = data.maxprice
            commotity.minPrice = data.minprice

            goods.add(commotity)
        }
        refreshGoodsList()
    }

    private fun deleCommotity(position: Int) {
        goods.removeAt(position)
        refreshGoodsList()
    }

    /**
     * Moves the chosen row to the front: [A,B,C] with position 2 becomes [C,A,B], which changes
     * goodsIds and so counts as an edit.
     */
    private fun topCommotities(position: Int) {
        var commotity = goods.get(position)
        goods.removeAt(position)
        goods.add(0,commotity)
        refreshGoodsList()
    }

    private fun refreshGoodsList() {
        adapter.notifyDataSetChanged()
        initGoodsIds()
    }

    /**
     * Sends the ids in their current display order. On success the screen closes; on failure the
     * edits stay in place so the user can retry.
     */
    private fun updateGoodsList(){
        request(RequestBuilder.post().url("https://api.shop-app.example/recommendationcommodity/save")
                .addParameter("ids", goodsIds),
                object : RequestListener() {
                    override fun onStart() {
                        startLoading();
                    }

                    override fun onFail(e: Throwable) {
                        finishLoading();
                        ToastUtil.show("保存失败");
                    }

                    override fun onSuccess(result: Response) {
                        finishLoading();
                        if (result.isSuccess()) {
                            ToastUtil.show("编辑成功")
                            activity!!.finish()
                        } else {
                            ToastUtil.show(result.message);
                        }
                    }
                });
    }

    /**
     * Joins ids with commas in list order, for example ids 5 and 9 give "5,9"; an empty list gives
     * an empty string.
     */
    private fun initGoodsIds() {
        goodsIds = ""
        for (good in goods) {
            if (!TextUtils.isEmpty(goodsIds)) {
                goodsIds = "$goodsIds,"
            }
            goodsIds += good.id
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the first event of a held back key is handled, so holding the key does not
            // stack dialogs.
            if (event!!.repeatCount == 0) {
                if(oldGoodsIds.equals(goodsIds)){
                    // Returning false lets the activity handle back normally when nothing changed.
                    return false
                }else{
                    val dialog = TwoButtonDialog.newInstance("保存此次编辑?")
                    dialog.setOperator(object : TwoButtonDialog.Operator {
                        override fun clickPositiveButton() {
                            updateGoodsList()
                        }

                        override fun clickNegativeButton() {

                        }
                    })
                    dialog.show(fragmentManager, null)
                    // Consumes the key so the screen stays open while the dialog is shown.
                    return true
                }
            }
        }
        return false
    }
}
