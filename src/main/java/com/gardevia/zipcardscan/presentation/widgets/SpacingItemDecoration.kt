/*
 * Adds topSpace above the first adapter item and bottomSpace below the last one.
 */
package com.gardevia.zipcardscan.presentation.widgets

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

class SpacingItemDecoration(
    private val topSpace: Int = 0,
    private val bottomSpace: Int = 0
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        when  {
            parent.getChildAdapterPosition(view) == state.itemCount - 1 -> {
                outRect.bottom = bottomSpace
                outRect.top = 0
            }
        }
        // This check runs after the last-item check, so with a single item its bottom is reset to
        // 0 and only topSpace applies.
        when (parent.getChildAdapterPosition(view)) {
            0 -> {
                outRect.top = topSpace
                outRect.bottom = 0
            }
        }
    }
}
