// Stand-in for Fotoapparat's CameraConfiguration (io.b.d.a_2 under the callers' shortened
// names), with the named parameters CameraSurfaceView passes; the values are kept as given.
package io.b.d

import io.b.j.Flash
import io.b.j.FocusMode
import io.b.n.Choice

class a_2(
    val flashMode: Flash,
    val focusMode: FocusMode,
    val jpegQuality: Int,
    val frameProcessor: (io.b.k.a_2) -> Unit,
    val previewFpsRange: Choice,
    val sensorSensitivity: Choice,
    val pictureResolution: Choice,
    val previewResolution: Choice
)
