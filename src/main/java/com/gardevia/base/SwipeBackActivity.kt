package com.gardevia.base

import android.os.Bundle
import android.view.View
import com.gardevia.common.KeyboardUtils
import me.imid.swipebacklayout.lib.SwipeBackLayout
import me.imid.swipebacklayout.lib.a.a_2

abstract class SwipeBackActivity : BaseActivity() {

    private var swipeHelper: a_2? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The helper is created after the base onCreate, so onPostCreate can call b() on it.
        swipeHelper = a_2(this)
        swipeHelper?.a()
        swipeHelper?.c()?.a(swipeListener)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        swipeHelper?.b()
    }

    override fun <T : View> findViewById(id: Int): T {
        // Falls back to the helper's lookup when the activity's own content has no view with this
        // id.
        val v = super.findViewById<T>(id)
        val helperView = swipeHelper!!.a(id)
        return if (v == null && swipeHelper != null) {
            helperView as T
        } else v
    }

    /**
     * Hides the keyboard when the swipe state changes to 1.
     */
    private val swipeListener = object : SwipeBackLayout.a_2() {

        override fun a(state: Int, scrollPercent: Float) {
            if (state == 0) {

            } else if (1 == state) {
                KeyboardUtils.hideKeyboard(this@SwipeBackActivity)
            }
        }

        override fun a() {

        }

        override fun a(edgeFlag: Int) {

        }
    }

}
