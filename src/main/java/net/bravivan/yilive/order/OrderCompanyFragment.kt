/*
 * Loads logistics companies, shows them in a RecyclerView with section headers and a side index
 * bar, and hands the tapped company back to the host activity as JSON. onCreate sets the layout,
 * wires the views to the shared beanList, then starts the request. On success the list is filled
 * in a fixed order: hot companies, one added entry, then the rest. The adapter, index bar and
 * decoration are then told to refresh. A tap serializes that row's company, sets it as the
 * activity result and finishes the activity.
 */
package net.bravivan.yilive.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import net.bravivan.library.base.BaseNotifyFragment
import net.bravivan.library.request.RequestBuilder
import net.bravivan.library.request.RequestListener
import net.bravivan.library.request.Response
import net.bravivan.library.utils.GsonUtil
import net.bravivan.library.utils.ScreenUtil
import net.bravivan.yilive.R
import net.bravivan.yilive.clientele.adapter.DividerItem
import net.bravivan.yilive.clientele.sidebar.SideBar
import net.bravivan.yilive.clientele.sidebar.SuspensDecoration
import net.bravivan.yilive.order.model.LogisticsCompany
import net.bravivan.yilive.utils.ToastUtil

import win.smartown.library.easyAdapter.EasyAdapter
import win.smartown.library.easyAdapter.EasyViewHolder

class OrderCompanyFragment : BaseNotifyFragment() {

    /**
     * Hot companies and the added entry get this tag, so they share one section at the head of the
     * list and of the index bar.
     */
    private val INDEX_STRING_TOP = "热"

    val recyclerView: RecyclerView by lazy { findView(R.id.fragment_ry_logistics_company) as RecyclerView }
    val indexBar: SideBar by lazy { findView(R.id.fragment_sb_logistics_company) as SideBar }

    /**
     * The adapter, decoration and index bar all read this list, so its order sets the section
     * order. It stays empty until a request succeeds.
     */
    val beanList: MutableList<LogisticsCompany>? = ArrayList()
    val adapter: EasyAdapter by lazy {
        object : EasyAdapter(activity) {
            override fun getItemCount(): Int {
                return beanList!!.size
            }

            override fun onBindViewHolder(holder: EasyViewHolder, position: Int) {
                holder.getTextView(R.id.item_logistics_city)?.text = beanList!![position].name

                // The position captured at bind time picks the company that setResult serializes.
                holder.itemView?.setOnClickListener { setResult(position) }
            }

            override fun getItemLayout(viewType: Int): Int {
                return R.layout.item_company_select
            }

        }
    }

    private var mDecoration: SuspensDecoration? = null
    private var mManager: LinearLayoutManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initial runs, because the lazy view fields resolve through
        // findView on first access.
        setContentView(R.layout.fragment_select_company)
        initial()
        initialData()
    }

    private fun initial() {
        mDecoration = SuspensDecoration(activity, beanList)
        mManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = mManager
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(mDecoration)
        recyclerView.addItemDecoration(DividerItem(activity, DividerItemDecoration.VERTICAL, R.drawable.divider_shape, ScreenUtil.dip2px(activity, 12f), false))
        // The index bar scrolls the list through the same layout manager the RecyclerView uses.
        indexBar.setNeedRealIndex(true).setmLayoutManager(mManager)
    }

    private fun initialData() {
        request(RequestBuilder.get().url("https://api.shop.example/directOrder/LogisticsCompany"),
                object : RequestListener() {
            override fun onStart() {
                showLoading()
            }

            override fun onFail(e: Throwable?) {
                // On failure the loading view is hidden and the list stays empty, with no message.
                hideLoading()
            }

            override fun onSuccess(result: Response?) {
                hideLoading()
                if (result!!.isSuccess) {
                    val list = result.convertDataToList(LogisticsCompany::class.java)
                    val nonHotList = ArrayList<LogisticsCompany>()
                    // hot companies go into the top group, the rest follow after the "other" entry
                    for (i in list.indices) {
                        val order = list[i]
                        if (list[i].isHot) {
                            order.isTop = true
                            order.baseIndexTag = INDEX_STRING_TOP
                            beanList!!.add(order)
                        } else {
                            // For input [A hot, B, C hot], beanList becomes [A, C, added entry,
                            // B].
                            nonHotList.add(order)
                        }
                    }

                    // This entry is appended even when no company is hot, and in that case it is
                    // first in the list.
                    val order = LogisticsCompany()
                    order.isTop = true
                    order.isHot = true
                    order.name = "其它"
                    order.type =""
                    order.baseIndexTag = INDEX_STRING_TOP
                    beanList!!.add(order)


                    // Non-hot companies keep the server's order, and their index tag is not set
                    // here.
                    beanList.addAll(nonHotList)
                    adapter.notifyDataSetChanged()
                    indexBar.setmSourceDatas(beanList).invalidate()
                    // The decoration already holds this list from initial, and it is passed again
                    // after loading.
                    mDecoration!!.setmDatas(beanList)
                } else {
                    ToastUtil.show(result.message)
                }
            }
        })
    }


    fun setResult(position: Int) {
        val intent = Intent()
        val gson = GsonUtil.newGson()
        intent.putExtra("company", gson.toJson(beanList!![position]))
        // RESULT_OK with the JSON under "company" is set just before finishing, so one tap ends
        // the selection.
        activity!!.setResult(Activity.RESULT_OK, intent)
        activity!!.finish()

    }
}
