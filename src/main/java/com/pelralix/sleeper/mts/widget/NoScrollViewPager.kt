/*
 * A ViewPager whose swipe paging stays off until setScroll(true) is called. While paging is off,
 * it never intercepts touches, so its children still get them.
 */
package com.pelralix.sleeper.mts.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class NoScrollViewPager : ViewPager {
    private var isScroll = false


    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}
    constructor(context: Context) : super(context) {}

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if (isScroll) {
            super.onInterceptTouchEvent(ev)
        } else {
            false
        }
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Returning true consumes the touch without paging, so the touch does not go on to parent
        // views.
        return if (isScroll) {
            super.onTouchEvent(ev)
        } else {
            // 不执行触摸事件
            true
        }
    }

    fun setScroll(scroll: Boolean) {
        isScroll = scroll
    }
}
