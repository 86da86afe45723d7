/*
 * Reports whether a view sits at either edge, and signals scrolling.
 */
package net.bravivan.yilive.view.scrollPager

/**
 * 自定义ViewPager的内部View接口，用于内部滑动View实时告知外层主体viewpager滑动切换
 */
interface ScrollState {
    fun atTop(): Boolean
    fun atBottom(): Boolean
    fun onScroll()
}
