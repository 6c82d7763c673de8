// Stand-in for Fotoapparat's selector functions (io.fotoapparat.selector, io.b.n under the
// callers' shortened names), each file facade written as an object so Kotlin can call it as
// `d.a()`. The stand-in camera supports every setting, so a selector is simply the value it names.
package io.b.n

import io.b.j.Flash
import io.b.j.FocusMode
import io.b.j.LensPosition

/** Flash selectors: off, on, auto, auto with red-eye reduction, torch. */
object d {
    fun a() = Flash.OFF
    fun b() = Flash.ON
    fun c() = Flash.AUTO
    fun d() = Flash.AUTO_RED_EYE
    fun e() = Flash.TORCH
}

/** Focus selectors: fixed, auto, continuous for pictures. */
object e {
    fun a() = FocusMode.FIXED
    fun c() = FocusMode.AUTO
    fun d() = FocusMode.CONTINUOUS_FOCUS_PICTURE
}

/** JPEG quality: the given percentage. */
object f {
    fun a(quality: Int) = quality
}

/** Lens position: the back camera. */
object g {
    fun b() = LensPosition.BACK
}

/** Preview frame rate: the highest. */
object h {
    fun a() = Choice.HIGHEST
}

/** Picture or preview resolution: the highest. */
object i {
    fun a() = Choice.HIGHEST
}

/** First available of the given choices; the stand-in camera has them all, so the first. */
object j {
    fun <T> a(vararg choices: T): T = choices.first()
}

/** Sensor sensitivity: the highest. */
object k {
    fun a() = Choice.HIGHEST
}

/** A setting picked by rank rather than by value. */
enum class Choice { HIGHEST }
