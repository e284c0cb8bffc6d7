/*
 * Installs a touch listener that acts only when the finger lifts. It reports a tap inside the left
 * drawable's width past the left padding, or inside the right drawable's width before the right
 * padding. Any other touch returns false, so the field handles it as usual.
 */
package com.pelralix.sleeper.qichezhuanye.util

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

/**
 * Reports taps on a text field's left and right compound drawables (such as the clear icon).
 */
@SuppressLint("ClickableViewAccessibility")
class DrawableUtil(textView: TextView, private val listener: OnDrawableListener) {

    init {
        textView.setOnTouchListener { v, event ->
            if (event.action != MotionEvent.ACTION_UP) return@setOnTouchListener false
            val (left, _, right) = textView.compoundDrawables
            when {
                // With paddingLeft 16 and a 24-pixel icon, taps at x ≤ 40 count. Left is tested
                // first, so on a field too narrow for both zones an overlapping tap goes to
                // onLeft.
                left != null && event.x <= textView.paddingLeft + left.bounds.width() -> listener.onLeft(v, left)
                right != null && event.x >= textView.width - textView.paddingRight - right.bounds.width() -> listener.onRight(v, right)
                else -> return@setOnTouchListener false
            }
            // Returning true consumes the lift, so the field does not handle that tap itself.
            true
        }
    }

    interface OnDrawableListener {
        fun onLeft(v: View?, left: Drawable?)
        fun onRight(v: View?, right: Drawable?)
    }
}
