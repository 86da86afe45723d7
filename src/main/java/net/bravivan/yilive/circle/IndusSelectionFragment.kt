/*
 * Lets the user pick one industry from a server-loaded list and hands the choice back as an
 * activity result. select packs the current selection and a result code into the arguments and
 * opens the screen through JumpUtil.jumpForResult. onCreate reads those arguments in init and
 * builds an adapter over the shared industries list. onResume then refills that list on every
 * resume. Tapping a row sets the result and finishes the hosting activity.
 */
package net.bravivan.yilive.circle

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import java.util.ArrayList

import net.bravivan.library.base.BaseNotifyFragment
import net.bravivan.library.request.RequestBuilder
import net.bravivan.library.request.RequestListener
import net.bravivan.library.request.Response
import net.bravivan.library.utils.JumpUtil
import net.bravivan.yilive.R
import net.bravivan.yilive.circle.adapter.CircleIndusSelectionAdapter
import net.bravivan.yilive.circle.entity.Industry
import net.bravivan.yilive.utils.ToastUtil

class IndusSelectionFragment : BaseNotifyFragment() {
    /**
     * Replaced by a blank Industry when no selection argument arrives, so isSelected compares
     * against that object's id instead of seeing null.
     */
    private var industrySelection: Industry? = null
    private val industries = ArrayList<Industry>()
    private var adapter: RecyclerView.Adapter<*>? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Stays 0 when the arguments lack resultCode; it is later used as the code for setResult.
     */
    private var resultCode: Int = 0

    private fun init() {
        val data = arguments
        if (null != data) {
            if (data.containsKey("resultCode")) {
                resultCode = data.getInt("resultCode")
            }

            if (data.containsKey("selection")) {
                industrySelection = data.getParcelable("selection")
            }
        }
        if (null == industrySelection) {
            industrySelection = Industry()
        }
        // The anonymous adapter reads industries directly, so getData changes what it shows once
        // notifyDataSetChanged runs.
        adapter = object : CircleIndusSelectionAdapter(activity!!) {
            override fun getIndus(pos: Int): Industry {
                return industries[pos]
            }

            override fun isSelected(industry: Industry): Boolean {
                return null != industrySelection && industrySelection!!.id == industry.id
            }

            // Returns the tapped Industry under the "result" extra and closes the activity, which
            // ends the selection.
            override fun onItemClick(pos: Int) {
                val intent = Intent()
                intent.putExtra("result", industries[pos])
                activity!!.setResult(resultCode, intent)
                activity!!.finish()
            }

            override fun getItemCount(): Int {
                return industries.size
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // init must run before the adapter is attached below, because adapter stays null until
        // init assigns it.
        init()
        setContentView(R.layout.fragment_recycler_view)
        recyclerView = findView(R.id.recycler_view)
        recyclerView!!.layoutManager = LinearLayoutManager(activity)
        recyclerView!!.adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the list is fetched again each time the screen comes back.
        getData()
    }

    private fun getData() {
        request(RequestBuilder.get().url("https://api.app.example/circle/industry/all"), object : RequestListener() {
            override fun onStart() {
                showLoading()
            }

            // A failed request only hides loading and keeps whatever list was shown before.
            override fun onFail(throwable: Throwable) {
                hideLoading()
            }

            override fun onSuccess(response: Response) {
                hideLoading()
                if (response.isSuccess) {
                    // Clearing before addAll keeps repeated loads from stacking duplicate rows.
                    industries.clear()
                    industries.addAll(response.convertDataToList(Industry::class.java)!!)
                    adapter!!.notifyDataSetChanged()
                    // An empty successful result is signalled through loadingEmpty after the
                    // adapter is refreshed.
                    if (industries.isEmpty()) {
                        loadingEmpty()
                    }

                } else {
                    // A response the server marks unsuccessful shows its message and leaves the
                    // list as it was.
                    ToastUtil.show(response.message)
                }
            }
        })
    }

    companion object {

        /**
         * selection and resultCode become the arguments that init reads when the fragment is
         * created.
         */
        fun select(fragment: Fragment, title: String, selection: Industry, resultCode: Int) {
            val data = Bundle()
            data.putParcelable("selection", selection)
            data.putInt("resultCode", resultCode)
            JumpUtil.jumpForResult(fragment, IndusSelectionFragment::class.java.name, title, data, 18)
        }
    }
}
