// Stand-in for Fotoapparat's io.fotoapparat.parameter package (io.b.j under the callers'
// shortened names): the scale type `g`, and the plain setting values the stand-in camera uses.
package io.b.j

/** How the preview fills the camera view (Fotoapparat's ScaleType). */
enum class g { CenterCrop }

/** Flash settings the selectors in io.b.n.d pick from. */
enum class Flash { OFF, ON, AUTO, AUTO_RED_EYE, TORCH }

/** Focus settings the selectors in io.b.n.e pick from. */
enum class FocusMode { FIXED, AUTO, CONTINUOUS_FOCUS_PICTURE }

/** Which camera is used. */
enum class LensPosition { BACK }

/** A frame size in pixels: [b] is the width, [c] the height. */
class Resolution(val b: Int, val c: Int)
