/*
 * Shows counts of active customers (all, grouped, ungrouped) and opens a customer list filtered
 * the same way when one of the three rows is tapped. onCreate sets the layout and then wires the
 * rows to onClick. Each onResume requests the counts again, so they refresh whenever the screen
 * returns. A success flag fills the three TextViews; otherwise the server message is shown as a
 * toast.
 */
package net.bravivan.yilive.clientele

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import net.bravivan.library.base.BaseNotifyFragment
import net.bravivan.library.request.RequestBuilder
import net.bravivan.library.request.RequestListener
import net.bravivan.library.request.Response
import net.bravivan.library.utils.JumpUtil
import net.bravivan.yilive.R
import net.bravivan.yilive.utils.ToastUtil

class ClientActiveFragment : BaseNotifyFragment(),View.OnClickListener{

    override fun registerViews() {
        findView<RelativeLayout>(R.id.fragment_rel_clientele_all).setOnClickListener(this)
        findView<RelativeLayout>(R.id.fragment_rel_clientele_label).setOnClickListener(this)
        findView<RelativeLayout>(R.id.fragment_rel_clientele_unlabel).setOnClickListener(this)
    }

    /**
     * Lazy, so each lookup runs on first use, in the response callback, after onCreate has set the
     * layout.
     */
    val allNum : TextView by lazy { findView(R.id.fragment_tv_clientele_all) as TextView}
    val lableNum : TextView by lazy { findView(R.id.fragment_tv_clientele_label) as TextView}
    val inlabelNum : TextView by lazy { findView(R.id.fragment_tv_clientele_unlabel) as TextView }

    override fun onClick(v: View?) {
        // The `!!` throws if onClick is ever called with a null view.
        when(v!!.id){
            R.id.fragment_rel_clientele_all->jumpForTye("","全部客户")
            R.id.fragment_rel_clientele_label->jumpForTye("false","未分组客户")
            R.id.fragment_rel_clientele_unlabel->jumpForTye("true","已分组客户")
        }
    }

    /**
     * The filter is passed as a string: empty for all customers, or "true"/"false" for grouped or
     * ungrouped. isActive is always true on this screen.
     */
    private fun jumpForTye(isGroup: String,title:String) {
        var bundle = Bundle()
        bundle.putString("isGrouped", isGroup)
        bundle.putBoolean("isActive",true)
        JumpUtil.jump(activity, ClienteleRelationFragment::class.java.name, title, bundle)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_clientele_activie)
        registerViews()
    }

    override fun onResume() {
        super.onResume()
        refreshData()
    }

    private fun refreshData() {
        val builder = RequestBuilder.get()
                .url("https://api.liveshop.example/miniCustomer/listActivateIsTrueCaseInfo")
        request(builder, object : RequestListener() {
            override fun onStart() {
                showLoading()
            }

            override fun onFail(e: Throwable) {
                hideLoading()
            }

            override fun onSuccess(result: Response) {
                hideLoading()
                if (result.isSuccess) {
                    val obj = result.data.asJsonObject
                    allNum.text = obj["allCount"].asString
                    // The label row shows the "ungrouped" count, matching the "false" filter its
                    // click sends.
                    lableNum.text = obj["ungrouped"].asString
                    inlabelNum.text = obj["grouped"].asString
                } else {
                    ToastUtil.show(result.message)
                }
            }
        })
    }
}
