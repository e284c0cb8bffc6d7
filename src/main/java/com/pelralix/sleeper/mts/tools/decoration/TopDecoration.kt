/*
 * Adds top spacing only above the first RecyclerView item, converting the dp size to pixels; other
 * items get the default offsets.
 */
package com.pelralix.sleeper.mts.tools.decoration

import android.content.Context
import android.graphics.Rect

import androidx.recyclerview.widget.RecyclerView

import com.pelralix.sleeper.mts.utils.DensityUtil

/**
 * @介绍 recyclerView 顶部的间距
 **/
class TopDecoration(val size: Float, val context: Context) : RecyclerView.ItemDecoration() {

    /** 设置第一个item的位置*/
    override fun getItemOffsets(outRect: Rect, itemPosition: Int, parent: RecyclerView) {
        if (itemPosition == 0) {
            outRect.set(0, DensityUtil.dip2px(context, size), 0, 0)
        } else {
            // The default of this overload leaves the rect empty, so other items get no spacing.
            super.getItemOffsets(outRect, itemPosition, parent)
        }
    }

}
