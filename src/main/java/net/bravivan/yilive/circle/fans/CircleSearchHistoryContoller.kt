/*
 * Keeps a short list of search terms in shared preferences, newest first, stored as one string
 * joined by a fixed divider. addHistory() reads the stored list through getHistory(), moves the
 * new term to the front and writes back at most five entries. clear() removes the stored value.
 */
package net.bravivan.yilive.circle.fans

import android.content.Context
import android.text.TextUtils

import net.bravivan.library.utils.SharedPreferenceUtil

/**
 * 搜索历史记录
 */
object CircleSearchHistoryContoller {
    private var filePath = "circle_history"
    private var divider = "@*(*()*)*@";

    /**
     * Empty input is ignored. A repeated term is moved to the front instead of being added twice,
     * so [a,b,c] plus b is stored as b, a, c.
     */
    fun addHistory(context: Context, history: String) {
        if (TextUtils.isEmpty(history))
            return;
        var list = getHistory(context)
        if (list.contains(history)) {
            list.remove(history);
        }
        list.add(0, history)
        var count = 0;
        var historyString = ""
        list.forEach {
            // return@forEach only skips the current item, so every entry past the fifth is
            // dropped: six terms store the first five.
            if (count > 4) {
                return@forEach
            }
            if (!TextUtils.isEmpty(historyString)) {
                historyString += divider
            }
            historyString += it
            count++
        }
        SharedPreferenceUtil.saveStringContent(context, filePath, historyString)
    }

    fun getHistory(context: Context): MutableList<String> {
        var list: MutableList<String> = ArrayList();
        var history = getHistoryString(context)
        // When nothing is stored, this returns an empty list rather than a list holding one blank
        // entry.
        if (!TextUtils.isEmpty(history)) {
            list.addAll(history.split(divider))
        }
        return list
    }

    fun clear(context: Context) {
        SharedPreferenceUtil.removeContent(context, filePath)
    }

    private fun getHistoryString(context: Context): String {
        return SharedPreferenceUtil.getStringContent(context, filePath, "")
    }
}
