/*
 * A vertical LinearLayout acts as a pager in which every child is measured to the pager's full
 * size and shown one page at a time. onInterceptTouchEvent takes over a drag only when the current
 * child implements ScrollState and reports it has reached its top or bottom edge. onTouchEvent
 * then moves the pager with the finger, and on release snaps to a page through scrollToChildAt.
 * scrollToChildAt starts a Scroller animation that computeScroll keeps driving. Children that
 * report scrolling through OnPagerScrollListener trigger an aggregated scroll callback.
 */
package net.bravivan.yilive.view.scrollPager

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import android.widget.Scroller

class ScrollPager : LinearLayout, OnPagerScrollListener {

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    fun init() {
        orientation = LinearLayout.VERTICAL
    }

    private var currentChildIndex = 0

    private val scroller: Scroller by lazy { Scroller(context, LinearInterpolator()) }

    private var onScrollListener: OnScrollListener? = null
    var onPagerChangedListener: OnPagerChangedListener? = null

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (childCount > 0) {
            for (i in 0 until childCount) {
                // Each child gets the pager's own measure specs, so every page is as tall as the
                // pager; the index * height arithmetic in the snapping code relies on this.
                getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec)
            }
        }
    }

    private val scaledTouchSlop: Int by lazy { ViewConfiguration.get(context).scaledTouchSlop }

    private var startY = 0f
    private var startScrollY = 0

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (childCount > 0) {
            when (ev?.action) {
                MotionEvent.ACTION_DOWN -> {
                    startY = ev.y
                    startScrollY = scrollY
                }
                MotionEvent.ACTION_MOVE -> {
                    val offsetY = startY - ev.y
                    // A positive offset means the finger moved up. The drag is stolen only if the
                    // current page cannot scroll further down; downward drags below check atTop
                    // instead.
                    if (offsetY >= scaledTouchSlop) {
                        val currentChild = getChildAt(currentChildIndex)
                        if (currentChild is ScrollState) return currentChild.atBottom()
                    } else if (offsetY <= -scaledTouchSlop) {
                        val currentChild = getChildAt(currentChildIndex)
                        if (currentChild is ScrollState) return currentChild.atTop()
                    }
                }
            }
        }
        return false
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Touches are ignored while a snap animation is still running, so a drag cannot fight the
        // Scroller.
        if (childCount > 0 && scroller.isFinished) {
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> startY = event.y
                MotionEvent.ACTION_MOVE -> {
                    // startY is reset on every move, so each event scrolls only by the delta since
                    // the previous event.
                    scrollBy(0, (startY - event.y).toInt())
                    startY = event.y
                }
                MotionEvent.ACTION_UP -> {
                    // Dragging past either end returns to the first or last page instead of
                    // running into empty space.
                    if (currentChildIndex == 0 && scrollY < 0)
                        scrollToChildAt(0)
                    else if (currentChildIndex == childCount - 1 && scrollY > (childCount - 1) * height)
                        scrollToChildAt(childCount - 1)
                    else {
                        // snap to the next page once a quarter of the height has been scrolled
                        val distance = height / 4
                        // Example with height 1000 and distance 250. Dragging down from 1000 to
                        // 1300 gives 1300 % 1000 = 300, which is at least 250, so the pager goes
                        // to page 2. Dragging up from 1000 to 800 gives 800, which is above 750,
                        // so it lands on page 1. Dragging up to 700 gives 700, so it lands on page
                        // 0.
                        if (scrollY > startScrollY) {
                            if (scrollY % height < distance) scrollToChildAt(scrollY / height)
                            else scrollToChildAt(scrollY / height + 1)
                        } else {
                            if (scrollY % height > height - distance) scrollToChildAt(scrollY / height + 1)
                            else scrollToChildAt(scrollY / height)
                        }
                    }
                }
            }
        }
        return super.onTouchEvent(event)
    }

    fun scrollToChildAt(index: Int) {
        // The dy argument is relative, so the animation travels from the current offset to exactly
        // index * height.
        scroller.startScroll(0, scrollY, 0, index * height - scrollY)
        postInvalidate()
        // The index and the listener are updated when the animation starts, not when it ends.
        currentChildIndex = index
        onPagerChangedListener?.onPagerChanged(this, index)
    }

    override fun computeScroll() {
        // computeScrollOffset stays true while the animation runs; each frame applies its position
        // and posts another redraw.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.currX, scroller.currY)
            postInvalidate()
        }
    }

    private fun getTotalScrollDistance(): Int {
        var childTotalScrollDistance = 0
        for (i in 0 until childCount) {
            // The total adds each page's own internal scroll to the pager's offset.
            childTotalScrollDistance += getChildAt(i).scrollY
        }
        return scrollY + childTotalScrollDistance
    }

    private fun notifyOnScroll() {
        onScrollListener?.onScroll(this, getTotalScrollDistance())
    }

    /**
     * The distance passed in is not used; the total is recomputed from all children instead.
     */
    override fun onPagerScroll(scrollState: ScrollState, distance: Int) {
        notifyOnScroll()
    }

    interface OnScrollListener {
        fun onScroll(scrollPager: ScrollPager, distance: Int)
    }

    interface OnPagerChangedListener {
        fun onPagerChanged(scrollPager: ScrollPager, position: Int)
    }
}
