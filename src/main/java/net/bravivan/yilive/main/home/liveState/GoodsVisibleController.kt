/*
 * Runs a repeating show/hide cycle for each tracked position, using one Handler whose messages
 * carry the position in what and the next state in obj. handleMessage stores the state, queues the
 * opposite state (hidden after 3000 ms shown, shown after 1000 ms hidden) and then calls the
 * subclass's notifyVisibleChanged. pause drops every pending message but keeps the map. resume
 * restarts every kept position as shown at once, and clear drops both the messages and the map.
 */
package net.bravivan.yilive.main.home.liveState

import android.os.Handler
import android.os.Message

/**
 * 周期性切换各item的可见状态：显示3秒，隐藏1秒
 */
abstract class GoodsVisibleController {
    private val map by lazy { hashMapOf<Int, IndexAndVisible>() }
    private val handler: Handler by lazy {
        object : Handler() {
            override fun handleMessage(msg: Message?) {
                val index = msg!!.what
                val visible = msg.obj as Boolean
                map[index]!!.visible = visible
                if (visible) {
                    // index starts at -1, so the first showing reads 0 and each later showing adds
                    // 1. This includes the showing restarted by resume.
                    map[index]!!.index++
                    setVisibleInMillis(index, false, 3000)
                } else {
                    setVisibleInMillis(index, true, 1000)
                }
                notifyVisibleChanged(index)
            }
        }
    }

    fun clear() {
        handler.removeCallbacksAndMessages(null)
        map.clear()
    }

    /**
     * 把一个item加入到管理器中，并且开启它的播放控制器
     */
    fun addItem(position: Int) {
        if (!map.containsKey(position)) {
            map[position] = IndexAndVisible()
            // A zero delay still goes through the handler, so the item first becomes visible
            // asynchronously.
            setVisibleInMillis(position, true, 0)
        }
    }

    /**
     * 把一个item从管理器中移除，并且取消它的播放控制器的工作
     */
    fun removeItem(position: Int) {
        if (map.containsKey(position)) {
            // Pending messages for this position are removed before the entry is removed, so
            // handleMessage never looks up a missing key.
            handler.removeMessages(position)
            map.remove(position)
        }
    }


    abstract fun notifyVisibleChanged(position: Int)

    private fun setVisibleInMillis(position: Int, visible: Boolean, millis: Long) {
        val message = Message()
        message.what = position
        message.obj = visible
        handler.sendMessageDelayed(message, millis)
    }

    /**
     * Untracked positions report hidden, and getIndex reports 0 for them.
     */
    fun isVisible(position: Int): Boolean =
            map.containsKey(position) && map[position]!!.visible

    fun getIndex(position: Int): Int {
        if (map.containsKey(position)) {
            return map[position]!!.index
        }
        return 0
    }

    fun pause() {
        handler.removeCallbacksAndMessages(null)
    }

    fun resume() {
        map.keys.forEach {
            setVisibleInMillis(it, true, 0)
        }
    }

    private class IndexAndVisible(var index: Int = -1, var visible: Boolean = false)
}
