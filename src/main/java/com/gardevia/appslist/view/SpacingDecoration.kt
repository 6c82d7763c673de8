/*
 * Adds mTopSpace above the first adapter item and mBottomSpace below the last, and leaves the
 * offsets of other items as passed in.
 */
package com.gardevia.appslist.view

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

internal class SpacingDecoration(private val mTopSpace: Int = 0, private val mBottomSpace: Int = 0) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) == state.itemCount - 1) {
            outRect.bottom = mBottomSpace
            outRect.top = 0
        }
        // With a single item both tests match and this later block wins, giving top = mTopSpace
        // and bottom = 0.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = mTopSpace
            outRect.bottom = 0
        }
    }
}
