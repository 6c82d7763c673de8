/*
 * Renders the activity's decor view through its drawing cache and crops off the status bar area.
 * The cache is released on both paths, and null is returned if any step throws.
 */
package com.gardevia.common.collection

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.Rect

fun Activity.captureScreen(): Bitmap? {
    try {
        val view = window.decorView
        // The cache must be enabled and built before drawingCache yields a bitmap of the whole
        // view.
        view.isDrawingCacheEnabled = true
        view.buildDrawingCache()
        val bmp = view.drawingCache

        val rect = Rect()
        window.decorView.getWindowVisibleDisplayFrame(rect)
        // The visible frame's top is taken as the status bar height. For example, a 1920-pixel
        // display with a top of 72 keeps rows 72 onward, giving a 1848-row bitmap.
        val statusBarHeight = rect.top
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        return   Bitmap.createBitmap(bmp, 0, statusBarHeight, size.x, size.y - statusBarHeight)
                    .also {  view.destroyDrawingCache() }

    } catch (e: Exception) {
        // Released here too, because the success path frees the cache only after the crop
        // succeeds.
        window.decorView.destroyDrawingCache()
        return null
    }
}
