/*
 * Screen measurements in pixels: display size, percentages of it, dp conversion and status bar
 * height, with fallbacks instead of exceptions.
 */
package com.gardevia.common

import android.content.Context
import android.graphics.Point
import android.os.Build
import android.view.WindowManager
import kotlin.math.roundToInt

object ScreenUtils {

    fun getScreenWidth(context: Context?): Int {
        return getDisplaySize(context).x
    }

    fun getScreenHeight(context: Context?): Int {
        return getDisplaySize(context).y
    }

    /**
     * Example: a width of 1080 and a percent of 0.25f give 270. The percent is a fraction, not a
     * value from 0 to 100.
     */
    fun getScreenWidthPercent(context: Context?, percent: Float): Int {
        return (getScreenWidth(context) * percent).roundToInt()
    }

    fun getScreenHeightPercent(context: Context?, percent: Float): Int {
        return (getScreenHeight(context) * percent).roundToInt()
    }

    /**
     * Truncates the result: 10 dp at density 2.625 gives 26.25, which is returned as 26.
     */
    fun dpToPx(context: Context, dp: Int): Int {
        val density: Float = context.resources.displayMetrics.density
        return (dp * density).toInt()
    }

    /**
     * A null context or a missing window service yields Point(0, 0), so width and height come back
     * as 0.
     */
    fun getDisplaySize(context: Context?): Point {
        val display = (context?.getSystemService(Context.WINDOW_SERVICE) as? WindowManager)?.defaultDisplay

        val size = Point()
        display?.getSize(size)

        return size
    }

    fun getStatusBarHeight(context: Context): Int {
        var statusBarHeightInPX = 0
        try {
            val resourceId: Int = context.resources.getIdentifier("status_bar_height", "dimen", "android")
            statusBarHeightInPX = if (resourceId > 0) {
                context.resources.getDimensionPixelSize(resourceId)
            }
            else {
                // Used only when the platform dimen is missing: 24 dp on Android 6.0 and later, 25
                // dp before that.
                val statusBarInDP = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 24 else 25
                ScreenUtils.dpToPx(context, statusBarInDP)
            }
        }
        catch (e: java.lang.Exception) {}

        // Stays 0 if the resource lookup throws.
        return statusBarHeightInPX
    }
}
