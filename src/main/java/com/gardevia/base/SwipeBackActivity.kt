/*
 * Adds swipe-to-go-back to an activity by forwarding onCreate and onPostCreate to a
 * SwipeBackActivityHelper, and hides the soft keyboard whenever a swipe drag starts.
 */
package com.gardevia.base

import android.os.Bundle
import android.support.v4.widget.ViewDragHelper
import android.view.View
import com.gardevia.common.KeyboardUtils
import me.imid.swipebacklayout.lib.SwipeBackLayout
import me.imid.swipebacklayout.lib.app.SwipeBackActivityHelper

abstract class SwipeBackActivity : BaseActivity() {

    private var swipeHelper: SwipeBackActivityHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The helper is created after the base onCreate, so onPostCreate can use it.
        swipeHelper = SwipeBackActivityHelper(this)
        swipeHelper?.onActivityCreate()
        // swipeListener is a property set when the activity is constructed, so it already exists
        // here even though it is declared further down.
        swipeHelper?.swipeBackLayout?.addSwipeListener(swipeListener)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        swipeHelper?.onPostCreate()
    }

    /**
     * Views not found in the activity's own hierarchy are looked up through the helper instead.
     */
    override fun <T : View> findViewById(id: Int): T {
        val v = super.findViewById<T>(id)
        val helperView = swipeHelper!!.findViewById(id)
        return if (v == null && swipeHelper != null) {
            helperView as T
        } else v
    }

    /**
     * Hides the keyboard when a swipe starts dragging.
     */
    private val swipeListener = object : SwipeBackLayout.SwipeListener() {

        // Only the start of a drag does anything; the idle state and the other callbacks are left
        // empty.
        override fun onScrollStateChange(state: Int, scrollPercent: Float) {
            if (state == ViewDragHelper.STATE_IDLE) {

            } else if (ViewDragHelper.STATE_DRAGGING == state) {
                KeyboardUtils.hideKeyboard(this@SwipeBackActivity)
            }
        }

        override fun onScrollOverThreshold() {

        }

        override fun onEdgeTouch(edgeFlag: Int) {

        }
    }

}
