package com.gardevia.documentdetection.scan.shape

import android.animation.ValueAnimator
import android.view.animation.DecelerateInterpolator
import org.opencv.core.Point
import org.opencv.core.Size

/**
 * Animates the points of a shape towards new target points.
 *
 * @property [listener] Listener that will receive call-backs while the points are animated
 */
class ShapeAnimator {

    /**
     * Used as listener while animating my shape
     */
    interface Listener {
        /**
         * Triggered while animating, whenever a new set of points is available
         * @param currentPoints current location of the points
         * @param size size of the source image is scaled to.
         */
        fun onPointsUpdated(currentPoints: ArrayList<Point>, size: Size)
    }

    /**
     * Listener that receives a callback on every animation update.
     */
    var listener: Listener? = null


    /**
     * Duration of the animation
     */
    private var duration = 250L

    /**
     * Current points of the the shape of the view
     */
    private val currentPoints = arrayListOf<Point>()

    /**
     * Points that are used as targets to reach as the animation progress
     */
    private val targetPoints = arrayListOf<Point>()

    /**
     * Size of the image(or shape).
     */
    private var size = Size()

    /*
     * Animator use by this class.
     * Duration, interpolator and update listener are also set up
     */
    private val animator: ValueAnimator

    init {
        animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = duration
        animator.interpolator = DecelerateInterpolator()
        animator.addUpdateListener { animation ->
            val value = animation!!.animatedValue as Float //we know this value will be float since we instantiated the animator with floats.
            //update the points
            for(i in 0 until currentPoints.size) {
                val p = currentPoints[i]
                // The first animateTo from idle leaves targetPoints empty, so the points are not
                // moved and each frame only reports them unchanged.
                if(targetPoints.size == currentPoints.size)
                    // Each frame lerps from the already moved point, not from the start, so the
                    // point covers a share of the remaining distance. At t = 1 lerp returns the
                    // target exactly, so the last frame lands on it.
                    currentPoints[i] = interpolatePoint(p, targetPoints[i], value)
            }
            //fire the listener
            listener?.onPointsUpdated(currentPoints, size)
        }
    }

    /**
     * Triggered when we want to animate the shape to new points and new size.
     *
     * @param reference new points to use as targets to reach.
     * @param size source image size that the view is scales to and show on.
     */
    fun animateTo(reference: Array<Point>, size: Size) {
        // While running, the points already on screen become the start of the new animation.
        // Cancel then start restarts t from 0 towards the new targets.
        if(animator.isRunning) {
            /*if the animation is running, we reset it and include the new target points
            * and then start the animation*/
            this.size = size
            animator.cancel()
            targetPoints.clear()
            // If reference has a different number of points than currentPoints, the sizes differ
            // and no point is interpolated.
            targetPoints.addAll(reference)
            animator.start()
        }
        else {
            /*If the animation is not running, The current points is cleared,
            *  set with the new points and animates*/
            this.size = size
            // From idle, the shape jumps straight to reference. With targetPoints empty, the 250
            // ms run only repeats these points to the listener.
            animator.cancel()
            targetPoints.clear()
            currentPoints.clear()
            currentPoints.addAll(reference)
            animator.start()
        }
    }

    /**
     * Cancel/stop the animation and clear the target and current points of the shape.
     * This doesnt trigger [listener]
     * */
    fun clear() {
        // Cancelling does not run the update listener, so no empty point list is ever reported.
        animator.cancel()
        targetPoints.clear()
        currentPoints.clear()
    }

    /**
     * helper method to compute the intermediate value of two points source point and target with respect to the given t
     * @param source  source point of the points to be interpolated
     * @param target  target point of the point to be interpolated
     * @param t interpolation parameter of value range 0 and 1
     * @return the interpolated point
     *
     */
    private fun interpolatePoint(source: Point, target: Point, t: Float): Point {
        // For example, source (0, 0), target (100, 40) and t = 0.5 give (50, 20).
        return Point(lerp(source.x, target.x, t), lerp(source.y, target.y, t))
    }

    /**
     * linear interpolation between two values
     * (1 - t) * a + t * b
     * @param a first value in between which linear interpolation will be performed
     * @param b second value in between which linear interpolation will be performed
     * @param t interpolation parameter
     * @return an interpolated between two values a and b
     */
    private fun lerp(a: Double, b: Double, t: Float): Double = (1 - t) * a + t.toDouble() * b
}
