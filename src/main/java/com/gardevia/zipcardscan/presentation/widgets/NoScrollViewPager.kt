/*
 * A ViewPager that ignores swipes until setPagingEnabled(true) and jumps between pages without
 * smooth scrolling. Construction uses reflection to swap ViewPager's internal scroller for
 * FixedScroller, which makes each scroll use scrollDuration. Both setCurrentItem overloads also
 * pass false for smoothScroll.
 */
package com.gardevia.zipcardscan.presentation.widgets

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.animation.DecelerateInterpolator
import android.widget.Scroller

class NoScrollViewPager : ViewPager {

    /**
     * False by default, so touch paging stays off until a caller turns it on.
     */
    private var pagingEnabled = false
    // Never changed, so page changes happen without animation
    private var scrollDuration = 0

    private fun initScroller() {
        replaceScroller()
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // Swiping between pages only works when paging is enabled
        return pagingEnabled && super.onInterceptTouchEvent(event)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Swiping between pages only works when paging is enabled
        return pagingEnabled && super.onTouchEvent(event)
    }

    override fun setCurrentItem(position: Int) {
        super.setCurrentItem(position, false)
    }

    /**
     * The smoothScroll argument is ignored, so a request for a smooth scroll still jumps.
     */
    override fun setCurrentItem(position: Int, smoothScroll: Boolean) {
        super.setCurrentItem(position, false)
    }

    // Replaces ViewPager's private scroller with one that uses a fixed duration
    private fun replaceScroller() {
        try {
            val vpClass: Class<*> = ViewPager::class.java
            // The field is looked up by its string name; if that lookup or the set fails, the
            // exception is printed and the default scroller stays in use.
            val scroller = vpClass.getDeclaredField("mScroller")
            scroller.isAccessible = true

            scroller.set(this, FixedScroller(context))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setPagingEnabled(pagingEnabled: Boolean) {
        this.pagingEnabled = pagingEnabled
    }

    inner class FixedScroller(context: Context) : Scroller(context, DecelerateInterpolator()) {

        override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
            // The duration ViewPager asks for is replaced by scrollDuration, which is read from
            // the outer instance on each call.
            super.startScroll(startX, startY, dx, dy, scrollDuration)
        }
    }

    constructor(context: Context) : super(context) {
        initScroller()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initScroller()
    }
}
