/*
 * Shows past search terms as tappable tags, read from SearchHistoryController for the holder's
 * current mSearchType. show makes the root view visible and rebuilds the tag list through
 * showHistory, and hide only hides the root view. The clear button's listener runs the same
 * rebuild after wiping the stored history. Tapping a tag passes its text to the callback.
 */
package net.bravivan.yilive.search

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

import net.bravivan.yilive.R
import net.bravivan.yilive.base.HolderGetter

class SearchHistoryView(val view: View?, val holderGetter: HolderGetter<SearchFragment>) {

    /**
     * Looked up on first use, so view must be non-null and contain this id by the time showHistory
     * first runs.
     */
    private val historyList: TagFlowLayout by lazy { view?.findViewById<View>(R.id.search_history_list) as TagFlowLayout }
    private val historyControl: View by lazy { view?.findViewById<View>(R.id.search_history_control) as View }

    /**
     * While null, tapping a tag searches nothing.
     */
    var callback: Callback? = null

    init {
        // The clear button wipes the stored history for the current search type and refreshes the list
        (view?.findViewById<View>(R.id.search_history_clear) as ImageView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                SearchHistoryController.clear(this@SearchHistoryView.view!!.context, holderGetter.holder.mSearchType)
                showHistory(this@SearchHistoryView.view.context)
            }
        })
    }

    fun show(context: Context) {
        view?.visibility = View.VISIBLE
        showHistory(context)
    }

    private fun showHistory(context: Context) {
        val history = SearchHistoryController.getHistory(context, holderGetter.holder.mSearchType)
        // The control row is shown only when at least one term is stored, so an empty history
        // leaves just the empty list.
        if (history.size > 0) {
            historyControl.visibility = View.VISIBLE
        } else {
            historyControl.visibility = View.GONE
        }
        // A fresh adapter is set on every call, so the tags reflect whatever is stored at that
        // moment.
        historyList.setAdapter(object : TagAdapter<String>(history) {
            @SuppressLint("InflateParams")
            override fun getView(parent: FlowLayout?, position: Int, s: String?): View {
                val view = LayoutInflater.from(context).inflate(R.layout.item_label, null) as TextView
                view.text = s
                return view
            }
        })
        historyList.setOnTagClickListener(object : TagFlowLayout.OnTagClickListener {
            override fun onTagClick(view: View?, position: Int, parent: FlowLayout?): Boolean {
                // The tapped tag's text is the same string the adapter put into it.
                callback?.search((view as TextView).text.toString())
                return true
            }
        })
    }

    fun hide() {
        view?.visibility = View.GONE
    }

    interface Callback {

        fun search(words: String)

    }

}
