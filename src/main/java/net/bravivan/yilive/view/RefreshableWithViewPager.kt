/*
 * A SwipeRefreshLayout that leaves horizontal drags to its children, such as a pager, instead of
 * treating them as pull-to-refresh. ACTION_DOWN records the start point and clears the flag; once
 * a move is judged horizontal, interception stays off for the rest of that gesture until the next
 * down or cancel.
 */
package net.bravivan.yilive.view

import android.content.Context
import android.support.v4.widget.SwipeRefreshLayout
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration

class RefreshableWithViewPager : SwipeRefreshLayout {
    private var mPrevX: Float = 0.toFloat()
    private var mPrevY: Float = 0.toFloat()
    private var mTouchSlop: Int = 0
    private var mIsVpDragger: Boolean = false

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    private fun init(context: Context) {
        mTouchSlop = ViewConfiguration.get(context).scaledTouchSlop
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                mPrevX = ev.x
                mPrevY = ev.y
                mIsVpDragger = false
            }
            MotionEvent.ACTION_MOVE -> {
                if (mIsVpDragger) {
                    return false
                }

                val eventX = ev.x
                val eventY = ev.y
                val xDiff = Math.abs(eventX - mPrevX)
                val yDiff = Math.abs(eventY - mPrevY)

                // With a slop of 8, a move from (100,100) to (115,105) gives xDiff 15 and yDiff 5,
                // so the gesture is marked horizontal and not intercepted.
                if (xDiff > mTouchSlop && xDiff > yDiff) {
                    mIsVpDragger = true
                    return false
                }
            }

            MotionEvent.ACTION_CANCEL -> mIsVpDragger = false
        }

        return super.onInterceptTouchEvent(ev)
    }
}
