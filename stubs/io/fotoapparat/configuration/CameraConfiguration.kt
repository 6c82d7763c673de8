// Stand-in for Fotoapparat's CameraConfiguration, with the named parameters CameraSurfaceView
// passes; the values are kept as given.
package io.fotoapparat.configuration

import io.fotoapparat.parameter.Flash
import io.fotoapparat.parameter.FocusMode
import io.fotoapparat.preview.Frame
import io.fotoapparat.selector.Choice

class CameraConfiguration(
    val flashMode: Flash,
    val focusMode: FocusMode,
    val jpegQuality: Int,
    val frameProcessor: (Frame) -> Unit,
    val previewFpsRange: Choice,
    val sensorSensitivity: Choice,
    val pictureResolution: Choice,
    val previewResolution: Choice
)
