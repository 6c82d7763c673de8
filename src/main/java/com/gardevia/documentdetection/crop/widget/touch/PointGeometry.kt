/*
 * Stateless geometry behind the PointF extensions: a nearest-point search and a mapping between
 * views through their on-screen locations.
 */
package com.gardevia.documentdetection.crop.widget.touch

import android.graphics.PointF
import android.view.View

object PointGeometry {

    /**
     * Reads points[0] before the loop, so an empty list throws. Only a strictly smaller distance
     * replaces the best, so ties keep the earlier index. For source (0,0) and points (3,4), (0,5),
     * (1,1), the result is 2.
     */
    fun nearestPointIndex(points: List<PointF>, source: PointF): Int {
        var minDist = source.distance(points[0])
        var outIndex = 0
        points.forEachIndexed { index, pointF ->
            source.distance(pointF).takeIf { it < minDist }?.also { minDist = it; outIndex = index }
        }
        return outIndex
    }

    /** Maps a point from [fromView]'s coordinates into [toView]'s coordinates using their screen locations. */
    fun convertPointBetweenViews(fromPoint: PointF, fromView: View, toView: View): PointF {
        val fromLoc = IntArray(2)
        val toLoc = IntArray(2)
        fromView.getLocationOnScreen(fromLoc)
        toView.getLocationOnScreen(toLoc)
        // Example: fromView at screen (100,200), toView at (40,50), point (10,10) gives (70,160).
        return PointF(
            fromLoc[0] - toLoc[0] + fromPoint.x,
            fromLoc[1] - toLoc[1] + fromPoint.y
        )
    }


}
