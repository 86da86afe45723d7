/*
 * Runs a search screen made of a search bar, a history list and two result views, one for goods
 * and one for stores, each built lazily over a view in the inflated layout. Flags read from the
 * arguments in onCreate choose the hint and the starting search type once the view exists. The bar
 * and the history list report back through callbacks, and searchCheck and search then show either
 * the history or exactly one result view. The current words and mSearchType are stored in public
 * fields before a result view is refreshed.
 */
package net.bravivan.yilive.search

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import net.bravivan.library.base.BaseNotifyFragment
import net.bravivan.yilive.R
import net.bravivan.yilive.base.HolderGetter

class SearchFragment : BaseNotifyFragment(), SearchBar.Callback, SearchHistoryView.Callback, HolderGetter<SearchFragment> {
    /**
     * searchBar and searchHistory are first touched only after setContentView in onCreate, because
     * their lazy initializers look up views in that layout.
     */
    private val searchBar by lazy {
        SearchBar(findView(R.id.search_bar), this)
    }
    private val searchHistory by lazy {
        SearchHistoryView(findView(R.id.search_history), this)
    }
    private val searchResult by lazy {
        SearchResultView(findView(R.id.search_result), this)
    }
    private val searchStoreResult by lazy {
        StoreSearchResultView(findView(R.id.store_search_result), this)
    }
    /**
     * These three are looked up from the fragment's root view on first use, so they must not be
     * read before onViewCreated.
     */
    private val editText by lazy { view?.findViewById(R.id.search_bar_input) as EditText }
    private val tempLayout by lazy { view?.findViewById(R.id.temp_layout) as LinearLayout }
    private val loadingView by lazy { view?.findViewById(R.id.search_result_filter_loading) as RelativeLayout }

    var areaStoreId: String = ""
    var farmAreaStoreDetail: Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Asks for the soft keyboard to be shown when the screen opens.
        activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        initial()
        setContentView(R.layout.fragment_goods_search)
        searchBar.callback = this
        searchHistory.callback = this
    }

    // 256: goods search, 257: store search
    var mSearchType: Int = SearchType.SEARCH_GOODS
    var words: String = ""
    private var circleHelp: Boolean = false
    /**
     * Each flag is read only if its key is present, so a missing key leaves false or "" in place;
     * this runs before the layout is set.
     */
    fun initial() {
        if (arguments != null) {
            if (arguments!!.containsKey("farmAreaStoreDetail")) {
                farmAreaStoreDetail = arguments!!.getBoolean("farmAreaStoreDetail")
            }
            if (arguments!!.containsKey("circleHelp")) {
                circleHelp = arguments!!.getBoolean("circleHelp")
            }
            if (arguments!!.containsKey("areaStoreId")) {
                areaStoreId = arguments!!.getString("areaStoreId")
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // farmAreaStoreDetail is checked before circleHelp, so when both are true the goods hint
        // wins and the type stays goods; only the circleHelp branch switches to store search and
        // relabels the bar.
        if (containerActivity != null) {
            containerActivity.hideNavigationBar()
            if (farmAreaStoreDetail) {
                editText.hint = "查找本馆帮扶商品、店铺"
            } else if (circleHelp) {
                editText.hint = "搜索帮扶店铺"
                searchBar.typeText.text = "店铺"
                mSearchType = SearchType.SEARCH_STORES
            } else {
                editText.hint = "查找帮扶商品、店铺"
            }
        }
        // History is shown in every case, even when containerActivity is null.
        searchHistory.show(activity!!)
    }

    override fun onEdit() {
        searchHistory.show(activity!!)
        searchResult.hide()
        searchStoreResult.hide()
    }

    override fun onGoBack() {
        activity!!.finish()
    }

    override fun switchLayout() {
        searchResult.columnCount = searchBar.columnCount
    }

    /**
     * Handles a type and words from the bar without saving history; empty words only bring back
     * the history and leave any result view as it was.
     */
    override fun searchCheck(type: Int, words: String) {
        this.words = words
        this.mSearchType = type
        if (TextUtils.isEmpty(words)) {
            searchHistory.show(activity!!)
        } else {
            searchHistory.hide()
            if (mSearchType == SearchType.SEARCH_GOODS) {
                searchStoreResult.hide()
                searchResult.show()
                searchResult.refresh()
                if (!farmAreaStoreDetail) {
                    // Unlike search, this hides tempLayout while showing the loading view.
                    tempLayout.visibility = View.GONE
                    loadingView.visibility = View.VISIBLE
                }
            } else {
                searchResult.hide()
                searchStoreResult.show()
                searchStoreResult.refresh()
            }
        }
    }

    /**
     * Uses the type already held in mSearchType rather than taking one, fills the bar with the
     * words and puts the cursor at the end.
     */
    override fun search(words: String) {
        this.words = words
        if (mSearchType == SearchType.SEARCH_GOODS) {
            searchBar.searchButton.visibility = View.GONE
            searchBar.layoutImageView.visibility = View.VISIBLE
        } else {
            searchBar.searchButton.visibility = View.VISIBLE
        }
        searchBar.hideInputMethod()
        searchBar.editText.setText(words)
        searchBar.editText.setSelection(searchBar.editText.length())
        // The word is recorded under the current type before the results are shown.
        SearchHistoryController.addHistory(activity!!, words, mSearchType)
        searchHistory.hide()
        if (mSearchType == SearchType.SEARCH_GOODS) {
            searchStoreResult.hide()
            searchResult.show()
            searchResult.refresh()
            if (!farmAreaStoreDetail) {
                tempLayout.visibility = View.VISIBLE
                loadingView.visibility = View.VISIBLE
            }
        } else {
            searchResult.hide()
            searchStoreResult.show()
            searchStoreResult.refresh()
        }

    }

    /**
     * Lets the views that were given this fragment obtain it as a SearchFragment.
     */
    override fun getHolder(): SearchFragment {
        return this
    }
}
