/*
 * Wraps the search header view. It wires the back, search, layout-toggle, clear and type-label
 * controls to itself and passes user actions on to a Callback. A search can start from the search
 * button or from the keyboard's search action; both reject blank input with a toast and send the
 * trimmed text. The type label opens a SearchTypeDialog, which reports the chosen type back
 * through select. The callback is assigned after construction, so events that arrive before then
 * are dropped by the safe calls.
 */
package net.bravivan.yilive.search

import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import net.bravivan.library.utils.Utils
import net.bravivan.yilive.R
import net.bravivan.yilive.base.HolderGetter
import net.bravivan.yilive.utils.ToastUtil

class SearchBar : View.OnClickListener, SearchTypeDialog.CallBack {

    interface Callback {

        fun search(words: String)

        fun onGoBack()

        fun switchLayout()

        //切换搜索类型
        fun searchCheck(type: Int, words: String)//选择搜索类型
        fun onEdit()
    }

    val view: View?
    val holderGetter: HolderGetter<SearchFragment>
    /**
     * Created once in the constructor and reused for every showDialog call.
     */
    private var dialog: SearchTypeDialog? = null

    var callback: Callback? = null

    /**
     * The lazy lookups resolve on first access. The constructor touches all of them, so a null
     * view or a missing id throws during construction.
     */
    val searchButton: TextView by lazy {
        view?.findViewById(R.id.search_bar_search) as TextView
    }
    val layoutImageView: ImageView by lazy {
        view?.findViewById(R.id.search_bar_layout) as ImageView
    }
    private val clearBtn: ImageView by lazy {
        view?.findViewById(R.id.clear_btn) as ImageView
    }
    val editText: EditText by lazy {
        view?.findViewById(R.id.search_bar_input) as EditText
    }
    val typeText: TextView by lazy {
        view?.findViewById(R.id.search_bar_text_type) as TextView
    }

    constructor(view: View?, holderGetter: HolderGetter<SearchFragment>) {
        this.view = view
        this.holderGetter = holderGetter
        (view?.findViewById(R.id.search_bar_back) as ImageView).setOnClickListener(this)

        dialog = SearchTypeDialog(holderGetter.holder.activity, this)

        typeText.setOnClickListener(this)
        searchButton.setOnClickListener(this)
        layoutImageView.setOnClickListener(this)
        clearBtn.setOnClickListener(this)
        // Tapping the input puts the bar in edit mode: the search button is shown and the layout
        // toggle is hidden before onEdit fires.
        editText.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                //点击显示
                searchButton.setVisibility(View.VISIBLE)
                layoutImageView.setVisibility(View.GONE)
                callback?.onEdit()
            }
        })
        editText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Returning true consumes the search action even when the input is blank; any
                // other action returns false and gets default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    val input = editText.text.toString()
                    if (TextUtils.isEmpty(input.trim())) {
                        ToastUtil.show("请输入有效的搜索关键字")
                    } else {
                        search()
                    }
                    return true
                }
                return false
            }
        })
        typeText.visibility = View.VISIBLE
        searchButton.text = "搜索"
    }

    /**
     * Every assignment calls switchLayout and resets the icon, even if the value has not changed.
     * A value of 1 gets one icon and any other value gets the other.
     */
    var columnCount = 1
        set(p) {
            field = p
            callback?.switchLayout()
            if (p == 1) {
                layoutImageView.setImageResource(R.mipmap.home_sousuo_paiban1_30)
            } else {
                layoutImageView.setImageResource(R.mipmap.home_sousuo_paiban2_30)
            }
        }

    fun hideInputMethod() {
        Utils.closeInputMethod(editText.context, editText)
        editText.clearFocus()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.search_bar_back -> callback?.onGoBack()
            R.id.search_bar_search -> {
                val input = editText.text.toString()
                if (TextUtils.isEmpty(input.trim())) {
                    ToastUtil.show("请输入有效的搜索关键字")
                } else {
                    search()
                }
            }
            // Goes through the setter above: 1 becomes 2, and any other value becomes 1.
            R.id.search_bar_layout -> columnCount = if (columnCount == 1) 2 else 1
        //点击过滤器
            R.id.search_bar_text_type -> {
                showDialog(typeText)
            }
            R.id.clear_btn -> {
                // Only clears the text; no callback is notified.
                editText.setText("")
            }
        }
    }

    //显示搜索类型弹窗
    private fun showDialog(topView: View) {
        // Anchors the dialog to topView with zero x and y offsets.
        dialog?.showDialog(topView, 0, 0)
    }

    private fun search() {
        // Callers have already rejected blank input. The text is trimmed again here, so "  shoes "
        // is sent as "shoes".
        callback?.search(editText.text.toString().trim())
    }

    /**
     * Type SEARCH_STORES also shows the search button and hides the layout toggle; other types only
     * change the label. The trimmed text is passed along with either type.
     */
    override fun select(type: Int) {
        if (type == SearchType.SEARCH_STORES) {
            typeText.text = "店铺"
            searchButton.setVisibility(View.VISIBLE)
            layoutImageView.setVisibility(View.GONE)
        } else {
            typeText.text = "商品"
        }
        callback?.searchCheck(type, editText.text.toString().trim())
    }
}
