/*
 * Receives a ScrollState source and a distance from an inner scrolling view.
 */
package net.bravivan.yilive.view.scrollPager

/**
 * 主滚动切换Page
 */
interface OnPagerScrollListener {
    fun onPagerScroll(scrollState: ScrollState, distance: Int)
}
