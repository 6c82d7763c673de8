package com.gardevia.documentdetection.result

object ImageOrientation {

/**
 * Rotates the given [RotateAngle] by 90 degrees.
 *
 * The rotation follows a fixed sequence:
 * - [RotateAngle.ROTATE_0] → [RotateAngle.ROTATE_90]
 * - [RotateAngle.ROTATE_90] → [RotateAngle.ROTATE_180]
 * - [RotateAngle.ROTATE_180] → [RotateAngle.ROTATE_270]
 * - [RotateAngle.ROTATE_270] → [RotateAngle.ROTATE_0]
 *
 * @return The next [RotateAngle] corresponding to the +90° rotation.
 */
fun correct(rotation: RotateAngle): RotateAngle {
    // The ROTATE_270 branch gives -90, so every sum below is 0, 90, 180 or 270.
    val current = when (rotation) {
        RotateAngle.ROTATE_0   -> 0
        RotateAngle.ROTATE_90  -> 90
        RotateAngle.ROTATE_180 -> 180
        // This uses -90 so that 270 + 90 gives 0, which fromDegrees maps to ROTATE_0 directly. 360
        // would reach the same value only through its fallback.
        RotateAngle.ROTATE_270 -> -90
    }
    // fromDegrees never reaches its else branch here, so each input gets a distinct result.
    return RotateAngle.fromDegrees(current + 90)
}
}
