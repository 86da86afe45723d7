/*
 * Shows the user's saved goods as a paged, pull-to-refresh list and lets them remove some or all
 * of them. Refreshing resets the page counter and list, then getNextPage loads pages of 20 and
 * appends them. A title-bar button switches between browse mode and edit mode, and the adapter
 * reads isEdit to pick the row layout. In edit mode, tapping a row's marker toggles its spuId in
 * goodsSelection. Removal joins ids into one comma-separated request, broadcasts how many were
 * removed, clears the selection and reloads from page one.
 */
package net.bravivan.yilive.main.mine

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.text.TextUtils
import android.view.View
import net.bravivan.library.base.BaseNotifyFragment
import net.bravivan.library.request.RequestBuilder
import net.bravivan.library.request.RequestListener
import net.bravivan.library.request.Response
import net.bravivan.library.utils.ImageLoadUtils
import net.bravivan.library.utils.Utils
import net.bravivan.library.view.RefreshableRecyclerView
import net.bravivan.yilive.R
import net.bravivan.yilive.base.PageLoadView
import net.bravivan.yilive.goods.GoodsDetailFragment
import net.bravivan.yilive.goods.entity.StepPrice
import net.bravivan.yilive.main.home.entity.SpannableStringUtil
import net.bravivan.yilive.main.mine.entity.Collection
import net.bravivan.yilive.utils.ToastUtil
import win.smartown.library.easyAdapter.EasyAdapter
import win.smartown.library.easyAdapter.EasyViewHolder

class CollectFragment : BaseNotifyFragment(), PageLoadView {

    /**
     * Read by the adapter on every bind, so each change must be followed by notifyDataSetChanged
     * for rows to switch layout.
     */
    internal var isEdit = false
    private var pageNo: Int = 0
    internal val collections: MutableList<Collection> by lazy { mutableListOf<Collection>() }
    /**
     * Keyed by spuId; deselecting stores false rather than removing the key, so only true entries
     * count as selected.
     */
    private val goodsSelection: MutableMap<String, Boolean> by lazy { mutableMapOf<String, Boolean>() }
    private val recyclerView: RefreshableRecyclerView by lazy { findView<RefreshableRecyclerView>(R.id.refreshable_recycler_view) }
    private val removeButton: View by lazy { findView<View>(R.id.collection_remove) }
    /**
     * Number of true entries in goodsSelection; disCollect treats 0 as "remove everything loaded"
     * and resets it after a successful removal.
     */
    private var selectDelNum: Int = 0

    private val adapter: EasyAdapter by lazy {
        object : EasyAdapter(activity) {
            override fun getItemCount() = collections.size

            // view type 2 shows the selectable edit layout
            override fun getItemViewType(position: Int): Int {
                return if (isEdit) 2 else 1
            }

            override fun getItemLayout(viewType: Int): Int {
                return if (viewType == 2)
                    R.layout.item_collection_edit
                else
                    R.layout.item_collection
            }

            /**
             * The click listeners are re-created on every bind because rows are recycled and must
             * act on the collection now at this position.
             */
            override fun onBindViewHolder(holder: EasyViewHolder, position: Int) {
                val collection = collections[position]
                // Only the lowest step price is shown, formatted as money.
                val stepPrice = StepPrice(collection.priceSection)
                SpannableStringUtil.setStepPrice(holder.getTextView(R.id.goods_price)!!, Utils.getMoneyString(stepPrice.minPrice))
                ImageLoadUtils.loadImage(context, Utils.getMiddleImageUrl(collection.getImage(0)), holder.getImageView(R.id.goods_image))
                holder.getView(R.id.goods_disabled)?.visibility = if (collection.available) View.GONE else View.VISIBLE
                holder.getTextView(R.id.goods_name)?.text = collection.name
                holder.itemView?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        // Unavailable goods show the disabled overlay and ignore taps instead of
                        // opening the detail page.
                        if (collection.available) {
                            GoodsDetailFragment.showGoodsDetail(context, "", collection.spuId)
                        }
                    }
                })
                // The marker view is only set in edit mode, where the edit layout is used; its
                // icon reflects isSelected at bind time.
                if (isEdit) {
                    if (isSelected(collection)) {
                        holder.getImageView(R.id.goods_select)?.setImageResource(R.mipmap.geren_shangpleimu_xuanzhong_30)
                    } else {
                        holder.getImageView(R.id.goods_select)?.setImageResource(R.mipmap.geren_shangpleimu_weixuanzhong_30)
                    }
                    holder.getImageView(R.id.goods_select)?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            select(collection)
                        }
                    })
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_mine_collection)
        recyclerView.swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                refresh()
            }
        })
        recyclerView.setOnLoadMoreListener(object : RefreshableRecyclerView.OnLoadMoreListener {
            override fun onLoadMore() {
                getNextPage()
            }
        })
        removeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                disCollectSelected()
            }
        })
        recyclerView.recyclerView.adapter = adapter
    }

    /**
     * Runs finishEdit so the fragment starts in browse mode with the clear-all and edit title
     * buttons.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        finishEdit()
    }

    /**
     * Reloads from page one each time the fragment resumes, e.g. when returning from a goods
     * detail page.
     */
    override fun onResume() {
        super.onResume()
        refresh()
    }

    /**
     * Swaps the title buttons for a single finish button, shows the remove button and rebinds so
     * rows use the selectable layout.
     */
    private fun edit() {
        containerActivity.clearActionButton()
        containerActivity.addTextButton("完成", resources.getColor(R.color.common_title_text_btn), object : View.OnClickListener {
            override fun onClick(view: View?) {
                finishEdit()
            }
        })
        removeButton.visibility = View.VISIBLE
        isEdit = true
        adapter.notifyDataSetChanged()
    }

    private fun finishEdit() {
        containerActivity.clearActionButton()
        containerActivity.addTextButton("清空", resources.getColor(R.color.common_title_text_btn), object : View.OnClickListener {
            override fun onClick(view: View?) {
                disCollectAll()
            }
        })
        containerActivity.addTextButton("编辑", resources.getColor(R.color.common_title_text_btn), object : View.OnClickListener {
            override fun onClick(view: View?) {
                edit()
            }
        })
        removeButton.visibility = View.GONE
        isEdit = false
        adapter.notifyDataSetChanged()
    }

    /**
     * Toggles the entry: the first tap stores true, the second false. selectDelNum is then
     * recounted, e.g. entries {a:true, b:false} give 1.
     */
    internal fun select(collection: Collection) {
        goodsSelection[collection.spuId] = !isSelected(collection)
        adapter.notifyDataSetChanged()
        selectDelNum = goodsSelection.count { it.value }
    }

    /**
     * A missing key counts as not selected, just like a stored false.
     */
    internal fun isSelected(collection: Collection): Boolean {
        if (goodsSelection.containsKey(collection.spuId)) {
            val selection = goodsSelection[collection.spuId]
            if (selection!!) {
                return true
            }
        }
        return false
    }

    /**
     * pageNo is set to 0 because getNextPage increments before requesting, so page 1 is fetched.
     * Load-more is re-enabled in case an earlier short page turned it off.
     */
    override fun refresh() {
        pageNo = 0
        collections.clear()
        adapter.notifyDataSetChanged()
        recyclerView.setCanLoadMore(true)
        resetLoading()
        getNextPage()
    }

    override fun getNextPage() {
        // Incremented before the request and decremented on failure or on an unsuccessful
        // response, so the next load-more retries the same page.
        pageNo++
        request(RequestBuilder.post().url("https://api.shop.example/collection/findProductCollection")
                .addParameter("pageNo", "" + pageNo)
                .addParameter("pageSize", "" + 20), object : RequestListener() {
            override fun onStart() {
                startLoading()
            }

            override fun onFail(e: Throwable) {
                finishLoading()
                pageNo--
            }

            override fun onSuccess(result: Response) {
                finishLoading()
                if (result.isSuccess) {
                    if (result.data != null) {
                        // With a page size of 20, a page of 13 items turns load-more off. A full
                        // page of 20 leaves it on, so the next request may return an empty page,
                        // which then turns it off.
                        val array = result.convertDataToList(Collection::class.java)
                        // a short page means there is nothing more to load
                        if (array.size < 20) {
                            recyclerView.setCanLoadMore(false)
                        }
                        collections.addAll(array)
                        // The list can only be empty here when the first page returned no items,
                        // since later pages append to a non-empty list.
                        if (collections.isEmpty()) {
                            loadingEmpty("您还没有收藏过商品")
                        } else {
                            adapter.notifyDataSetChanged()
                        }
                    } else {
                        loadingEmpty("您还没有收藏过商品")
                    }
                } else {
                    ToastUtil.show(result.message)
                    pageNo--
                }
            }
        })
    }

    override fun startLoading() {
        // Only the first page sets the swipe spinner; later pages are started from the load-more
        // callback.
        if (pageNo == 1) {
            recyclerView.swipeRefreshLayout.isRefreshing = true
        }
    }

    override fun finishLoading() {
        // Called on both success and failure so the refresh or load-more indicator never stays
        // active.
        recyclerView.complete()
    }

    /**
     * Joins the spuIds whose value is true, in map insertion order, e.g. {a:true, b:false, c:true}
     * gives "a,c". It shows a toast and sends nothing when the list is empty or nothing is
     * selected.
     */
    private fun disCollectSelected() {
        if (collections.isEmpty()) {
            ToastUtil.show("无收藏商品")
            return
        }

        var ids: String? = ""
        for ((key, value) in goodsSelection) {
            val id = key
            val selection = value
            if (selection) {
                if (!TextUtils.isEmpty(ids)) {
                    ids += ","
                }
                ids += id
            }
        }
        if (TextUtils.isEmpty(ids)) {
            ToastUtil.show("请勾选商品")
            return
        }

        disCollect(ids!!)
    }

    private fun disCollectAll() {
        if (collections.isEmpty()) {
            ToastUtil.show("无收藏商品")
            return
        }

        var ids: String? = ""
        // Uses each loaded collection's first destructured component, so only items from pages
        // fetched so far are included.
        for (collection in collections) {
            val (id) = collection
            if (!TextUtils.isEmpty(ids)) {
                ids += ","
            }
            ids += id
        }

        disCollect(ids!!)
    }

    /**
     * A single request carries every id as one comma-separated spuId parameter. On failure, a
     * generic toast is shown and the selection and list are left unchanged.
     */
    private fun disCollect(spuIds: String) {
        request(RequestBuilder.post().url("https://api.shop.example/collection/deleteProductCollection")
                .addParameter("spuId", spuIds), object : RequestListener() {
            override fun onStart() {
                showLoading()
            }

            override fun onFail(e: Throwable?) {
                hideLoading()
                ToastUtil.show("发生未知错误，请重试！")
            }

            override fun onSuccess(result: Response?) {
                hideLoading()
                if (result!!.isSuccess) {
                    // tell listeners how many collections were removed
                    val intent = Intent("mine_select_collection")
                    // A zero count means the clear-all path, or no selection taps, so the number
                    // of loaded collections is broadcast instead.
                    if (selectDelNum == 0)
                        selectDelNum = collections.size
                    intent.putExtra("selectDelNum", selectDelNum)
                    context!!.sendBroadcast(intent)
                    // The count and selection are cleared before refresh so reloaded rows start
                    // unselected.
                    selectDelNum = 0
                    goodsSelection.clear()
                    refresh()
                } else {
                    ToastUtil.show(result.message)
                }
            }
        })
    }
}
