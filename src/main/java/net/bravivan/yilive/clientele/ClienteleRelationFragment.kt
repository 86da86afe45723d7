/*
 * Shows a paged list of customers, either the active or the inactive ones depending on the
 * "isActive" argument, with pull-to-refresh, load-more, search, per-row dialogs, removal and, for
 * inactive customers, a bulk SMS invite. onCreate builds the adapter over the fragment's own
 * customers list, then inflates the layout and wires the views. Each onResume calls refresh, which
 * empties the list and requests page 1. Each successful response appends rows, and a page shorter
 * than 20 stops further loading. The loading hooks read pageNo, so only the first page shows the
 * swipe spinner.
 */
package net.bravivan.yilive.clientele

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import java.util.ArrayList
import net.bravivan.library.base.BaseNotifyFragment
import net.bravivan.library.request.RequestBuilder
import net.bravivan.library.request.RequestListener
import net.bravivan.library.request.Response
import net.bravivan.library.utils.DateUtils
import net.bravivan.library.utils.GsonUtil
import net.bravivan.library.utils.JumpUtil
import net.bravivan.library.utils.ScreenUtil
import net.bravivan.library.view.RefreshableRecyclerView
import net.bravivan.yilive.R
import net.bravivan.yilive.base.PageLoadView
import net.bravivan.yilive.clientele.adapter.ClienteleCustomerAdapter
import net.bravivan.yilive.clientele.adapter.DividerItem
import net.bravivan.yilive.clientele.dialog.ClienteleDelDialog
import net.bravivan.yilive.clientele.model.ClienteleCustomer
import net.bravivan.yilive.dialog.ClientelePhoneDialog
import net.bravivan.yilive.utils.SmsUtils
import net.bravivan.yilive.utils.ToastUtil

/**
 * 激活客户、关注客户的Fragment
 */
class ClienteleRelationFragment : BaseNotifyFragment(), PageLoadView {

    private var adapter: ClienteleCustomerAdapter? = null

    private var recyclerView: RefreshableRecyclerView? = null

    /**
     * Backing list owned by the fragment; the adapter reads it only through getCustomer and
     * getItemCount, so every change here is followed by notifyDataSetChanged.
     */
    private var customers: MutableList<ClienteleCustomer>? = null

    /**
     * Number of the last page requested, starting at 1; it is 0 only between refresh resetting it
     * and getNextPage incrementing it.
     */
    private var pageNo: Int = 0

    /**
     * Selects the request filter, the dialog share type and whether the invite button is added.
     */
    private var isActive = false

    /**
     * Sent unchanged as a request parameter and passed on to search; stays empty when the argument
     * is absent.
     */
    private var isGrouped:String=""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // init must come before findViews, because initViews attaches the adapter that init
        // creates.
        init()
        setContentView(R.layout.fragment_clientele_unactive)
        findViews()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from the detail or search screen reloads from page
        // 1 and drops pages already loaded.
        refresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //未激活列表显示批量邀请按钮，通过短信群发邀请
        if (!isActive) {
            containerActivity.addTextButton("批量邀请", resources.getColor(R.color.title_text_btn), object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Every number is followed by a semicolon, so customers with phones a and b
                    // give "a;b;". Only pages already loaded are included.
                    var phones = ""
                    val size = customers!!.size
                    for (i in 0..size - 1) {
                        phones = phones + customers!![i].getCustomerPhone() + ";"
                    }
                    val inviteMessage = resources.getString(R.string.client_share)
                    // The current time from DateUtils is written into the timeStamp query
                    // parameter of the shared link.
                    val share = String.format(
                            "http://m.shop.example/shareActive/main.html?timeStamp=%s", DateUtils.getTimeMills()
                    )
                    val msg = "激活示例商城采购通道\n$inviteMessage$share"
                    SmsUtils.sendSms(activity, phones, msg)
                }
            })
        }
    }

    private fun init() {
        val argument = arguments
        // Without arguments the fragment lists inactive, ungrouped customers.
        if (argument != null) {
            isActive = argument.getBoolean("isActive")
            if (argument.containsKey("isGrouped")){
                isGrouped = argument.getString("isGrouped")
            }
        }
        customers = ArrayList()
        adapter = object : ClienteleCustomerAdapter(activity, isActive) {

            override fun getCustomer(position: Int): ClienteleCustomer {
                return customers!![position]
            }

            override fun clickMore(position: Int) {
                // The dialog type is SHARE_TYPE_ACTIVE for active customers and SHARE_TYPE_UNACTIVE
                // otherwise.
                var type = if (isActive) ClientelePhoneDialog.SHARE_TYPE_ACTIVE else ClientelePhoneDialog.SHARE_TYPE_UNACTIVE
                // The row position goes to the dialog and comes back through onRemove, which opens
                // the removal confirmation for that row.
                ClientelePhoneDialog.newInstance(type, customers!![position], position).apply {
                    setOperator(object : ClientelePhoneDialog.Operator {
                        override fun onRemove(position: Int) {
                            removeNotice(position)
                        }
                    })
                }.show(fragmentManager, null)
            }

            override fun onItemClick(position: Int) {
                val bundle = Bundle()
                // The customer is serialized to JSON so that the detail screen can rebuild it from
                // the bundle.
                bundle.putString("Customer", GsonUtil.newGson().toJson(this.getCustomer(position)))
                bundle.putBoolean("isActive", isActive)
                //type 为1 表示从列表进入查看详情
                bundle.putInt("Type", ClienteleDetailFragment.CREATE_TYPE)
                JumpUtil.jump(context, ClienteleDetailFragment::class.java.name, "客户资料", bundle)
            }

            override fun getItemCount(): Int {
                return customers!!.size
            }
        }
    }

    internal fun removeNotice(position: Int) {
        // The nickname is wrapped in colored font markup inside the message. Only the right button
        // triggers removal; the left one just closes the dialog.
        ClienteleDelDialog.newInstance("移出后,客户 <font color = \"#ff9823\">" + customers!![position].nickName + "</font> 将不在是我的客户，确定移除吗？",
                "取消", "确定",
                object : ClienteleDelDialog.Callback {
                    override fun clickLeft() {
                    }

                    override fun clickRight() {
                        removeClient(customers!![position].id)
                    }
                }).show(fragmentManager, null)
    }


    private fun removeClient(id: String) {
        request(RequestBuilder.get()
                .url("https://api.shop.example/miniCustomer/deleteUserMiniCustomerInfoById")
                .addParameter("id",id),object :RequestListener(){
            override fun onStart()  = startLoading()
            override fun onFail(e: Throwable) = finishLoading()
            // On success the whole list is reloaded from page 1 rather than the row being dropped
            // locally. Otherwise the server message is shown and the list is left as it was.
            override fun onSuccess(response: Response) {
                finishLoading()
                if (response.isSuccess){
                    refresh()
                }else{
                    ToastUtil.show(response.message)
                }

            }
        })
    }

    override fun findViews() {
        super.findViews()
        // Views are set up only here; initViews and registerViews are called afterwards because
        // both dereference recyclerView.
        recyclerView = findView(R.id.manage_contacts_recycler_view) as RefreshableRecyclerView
        recyclerView!!.recyclerView.layoutManager = LinearLayoutManager(activity)
        // Divider inset is 12dp converted to pixels for the current screen density.
        recyclerView!!.recyclerView.addItemDecoration(DividerItem(activity, LinearLayoutManager.VERTICAL,
                R.drawable.divider_shape,
                ScreenUtil.dip2px(activity, 12f), true)
        )
        initViews()
        registerViews()
    }

    override fun registerViews() {
        recyclerView!!.swipeRefreshLayout.setOnRefreshListener {
            refresh()
        }
        recyclerView!!.setOnLoadMoreListener {
            getNextPage()
        }
        findView<View>(R.id.layout_search).setOnClickListener {
            val bundle = Bundle()
            bundle.putBoolean("isActive",isActive)
            bundle.putString("isGrouped",isGrouped)
            JumpUtil.jump(activity,SearchFragment::class.java.name,"搜索",bundle)
            // Zero animations make the search screen open without a transition.
            activity!!.overridePendingTransition(0,0)
        }
    }

    override fun initViews() {
        recyclerView!!.recyclerView.adapter = adapter
    }

    override fun refresh() {
        // The reset to 0 must come before getNextPage, which increments pageNo to 1. Clearing and
        // notifying first removes stale rows before the request starts.
        pageNo = 0
        customers!!.clear()
        adapter!!.notifyDataSetChanged()
        recyclerView!!.setCanLoadMore(true)
        resetLoading()
        getNextPage()
    }

    override fun getNextPage() {
        // Incremented before the request, so startLoading and finishLoading see the page being
        // fetched.
        ++pageNo
        getData()
    }

    private fun getData() {
        // pageSize "20" must match the short-page check in onSuccess. Search is always sent empty
        // here.
        request(RequestBuilder.post()
                .url("https://api.shop.example/miniCustomer/findMiniCustomers")
                .addParameter("isActivate", isActive.toString())
                .addParameter("isGrouped", isGrouped)
                .addParameter("pageNo", pageNo.toString() + "")
                .addParameter("pageSize", "20")
                .addParameter("search", ""),
                object : RequestListener() {
                    override fun onStart() = startLoading()

                    override fun onFail(e: Throwable) {
                        finishLoading()
                        // A failed page disables load-more, so only a refresh retries.
                        recyclerView!!.setCanLoadMore(false)
                        checkIsEmpty()
                    }

                    override fun onSuccess(response: Response) {
                        finishLoading()
                        if (response.isSuccess) {
                            val data: List<ClienteleCustomer> = response.convertDataTypeToList("data", ClienteleCustomer::class.java)
                            customers!!.addAll(data)
                            adapter!!.notifyDataSetChanged()
                            //不足一页说明没有更多数据
                            if (20 > data.size) {
                                recyclerView!!.setCanLoadMore(false)
                            }
                        } else {
                            ToastUtil.show(response.message)
                            // A server error also stops paging, but the rows already loaded stay
                            // visible.
                            recyclerView!!.setCanLoadMore(false)
                        }
                        checkIsEmpty()
                    }
                }
        )
    }

    private fun checkIsEmpty() {
        // The empty-state view appears only when no rows are loaded at all. It is checked after
        // every response, successful or not.
        if (customers!!.isEmpty()) {
            loadingEmpty("您还没有任何微客户","邀请客户，维护您的经销渠道")
        }
    }

    override fun startLoading() {
        // Later pages rely on the load-more indicator instead of the swipe spinner.
        if (pageNo == 1) {
            recyclerView!!.swipeRefreshLayout.isRefreshing = true
        }
    }

    override fun finishLoading() {
        if (pageNo == 1) {
            // Only the first page hides the page loading view, but complete always runs so that
            // both refresh and load-more indicators stop.
            hideLoading()
        }
        recyclerView!!.complete()
    }
}
