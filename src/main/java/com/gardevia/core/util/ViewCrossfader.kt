package com.gardevia.core.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

object ViewCrossfader {

    /**
     * Incoming views are shown at alpha 0 before any animation starts, so they fade in rather than
     * pop. Outgoing views end INVISIBLE, not GONE, so layout space is kept. Null entries are
     * skipped.
     */
    fun crossfade(from: ArrayList<View?>, to: ArrayList<View?>, targetAlpha: Float) {
        for (view in to) {
            view?.alpha = 0f
            view?.visibility = View.VISIBLE
        }

        // Animate the incoming views to the target opacity, and clear any animation
        // listener set on them.
        for (view in to) {
            view?.animate()
                    ?.alpha(targetAlpha)
                    ?.setDuration(100)
                    ?.setListener(null)
        }

        // Animate the outgoing views to 0% opacity. After the animation ends,
        // set their visibility to INVISIBLE.
        for (view in from) {
            view?.animate()
                    ?.alpha(0f)
                    ?.setDuration(100)
                    ?.setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            // Runs only when the fade-out ends; clearing the listener on incoming
                            // views keeps a pending hide from an earlier fade-out from firing on
                            // them.
                            view.visibility = View.INVISIBLE
                        }
                    })
        }
    }
}
