// Stand-in for Fotoapparat's selector functions (io.fotoapparat.selector). The stand-in camera
// supports every setting, so a selector is simply the value it names.
package io.fotoapparat.selector

import io.fotoapparat.parameter.Flash
import io.fotoapparat.parameter.FocusMode
import io.fotoapparat.parameter.LensPosition

/** Flash selectors: off, on, auto, auto with red-eye reduction, torch. */
fun off() = Flash.OFF
fun on() = Flash.ON
fun autoFlash() = Flash.AUTO
fun autoRedEye() = Flash.AUTO_RED_EYE
fun torch() = Flash.TORCH

/** Focus selectors: fixed, auto, continuous for pictures. */
fun fixed() = FocusMode.FIXED
fun autoFocus() = FocusMode.AUTO
fun continuousFocusPicture() = FocusMode.CONTINUOUS_FOCUS_PICTURE

/** JPEG quality: the given percentage. */
fun manualJpegQuality(quality: Int) = quality

/** Lens position: the back camera. */
fun back() = LensPosition.BACK

/** Preview frame rate: the highest. */
fun highestFps() = Choice.HIGHEST

/** Picture or preview resolution: the highest. */
fun highestResolution() = Choice.HIGHEST

/** First available of the given choices; the stand-in camera has them all, so the first. */
fun <T> firstAvailable(vararg choices: T): T = choices.first()

/** Sensor sensitivity: the highest. */
fun highestSensorSensitivity() = Choice.HIGHEST

/** A setting picked by rank rather than by value. */
enum class Choice { HIGHEST }
