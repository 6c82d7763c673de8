// Stand-in for Fotoapparat's io.fotoapparat.parameter package: the scale type, and the plain
// setting values the stand-in camera uses.
package io.fotoapparat.parameter

/** How the preview fills the camera view. */
enum class ScaleType { CenterCrop }

/** Flash settings the flash selectors pick from. */
enum class Flash { OFF, ON, AUTO, AUTO_RED_EYE, TORCH }

/** Focus settings the focus mode selectors pick from. */
enum class FocusMode { FIXED, AUTO, CONTINUOUS_FOCUS_PICTURE }

/** Which camera is used. */
enum class LensPosition { BACK }

/** A frame size in pixels. */
class Resolution(val width: Int, val height: Int)
