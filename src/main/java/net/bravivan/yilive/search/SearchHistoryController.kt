/*
 * Keeps two recent-search lists, one for store searches and one shared by every other type, each
 * saved as a single preference string whose entries are joined by a fixed divider. addHistory
 * reads the list through getHistory, moves the new entry to the front and saves the first five;
 * getHistory splits the string back into a list; clear deletes the key.
 */
package net.bravivan.yilive.search

import android.content.Context
import android.text.TextUtils
import net.bravivan.library.utils.SharedPreferenceUtil

object SearchHistoryController {
    private val keyOfGoods = "net.bravivan.yilive.search.SearchHistoryController"
    private val keyOfStore = "net.bravivan.yilive.search.SearchHistoryController.Store"
    private val divider = "@*(*()*)*@"
    /**
     * Empty input is ignored. With [x, y, z, w, v] saved, adding y gives [y, x, z, w, v]; adding q
     * gives [q, x, y, z, w, v], and the loop stops at index 5, so v is dropped.
     */
    fun addHistory(context: Context, history: String, controlType: Int) {
        if (!TextUtils.isEmpty(history)) {
            val array = getHistory(context, controlType)
            if (array.contains(history)) {
                array.remove(history)
            }
            array.add(0, history)
            var token = ""
            // keep at most 5 entries
            for ((index, value) in array.withIndex()) {
                if (index > 4) {
                    break
                }
                if (!TextUtils.isEmpty(token)) {
                    token += divider
                }
                token += value
            }
            if (controlType == SearchType.SEARCH_STORES) {
                SharedPreferenceUtil.saveStringContent(context, keyOfStore, token)
            } else {
                SharedPreferenceUtil.saveStringContent(context, keyOfGoods, token)
            }
        }
    }

    fun getHistory(context: Context, controlType: Int): MutableList<String> {
        val token = getHistoryString(context, controlType)
        val array = mutableListOf<String>()
        // Without this check, splitting "" would give a list holding one empty entry.
        if (!TextUtils.isEmpty(token)) {
            array.addAll(token.split(divider))
        }
        return array
    }

    fun clear(context: Context, controlType: Int) {
        if (controlType == SearchType.SEARCH_STORES) {
            SharedPreferenceUtil.removeContent(context, keyOfStore)
        } else {
            SharedPreferenceUtil.removeContent(context, keyOfGoods)
        }
    }

    /**
     * A missing key reads as "", which getHistory turns into an empty list.
     */
    private fun getHistoryString(context: Context, controlType: Int): String {
        val history: String
        if (controlType == SearchType.SEARCH_STORES) {
            history = SharedPreferenceUtil.getStringContent(context, keyOfStore, "")
        } else {
            history = SharedPreferenceUtil.getStringContent(context, keyOfGoods, "")
        }
        return history
    }
}
