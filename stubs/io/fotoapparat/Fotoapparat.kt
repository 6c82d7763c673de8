// Stand-in for Fotoapparat (io.fotoapparat.Fotoapparat), acting as the phone's back camera. What
// it sees is the picture file named by the system property `camera.picture` (read again for every
// frame and picture), or a plain grey scene when none is named. Like a phone sensor mounted a
// quarter turn from the screen, it delivers preview frames and pictures turned a quarter
// anticlockwise from the upright scene, which its view shows upright. While started, a background
// thread hands the frame processor NV21 frames (longer side at most 640 px) four times a second.
// `start()` starts, `stop()` stops, `updateConfiguration` changes the flash, `takePicture()` takes
// a picture at the scene's full size, about a second after it is asked.
package io.fotoapparat

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import io.fotoapparat.configuration.CameraConfiguration
import io.fotoapparat.configuration.UpdateConfiguration
import io.fotoapparat.log.Logger
import io.fotoapparat.parameter.Flash
import io.fotoapparat.parameter.LensPosition
import io.fotoapparat.parameter.Resolution
import io.fotoapparat.parameter.ScaleType
import io.fotoapparat.preview.Frame
import io.fotoapparat.result.PhotoResult
import io.fotoapparat.view.CameraView
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class Fotoapparat(
    private val context: Context,
    private val view: CameraView,
    private val scaleType: ScaleType,
    private val lensPosition: LensPosition,
    private val logger: Logger,
    private val cameraErrorCallback: (Exception) -> Unit,
    cameraConfiguration: CameraConfiguration
) {
    private val frameProcessor = cameraConfiguration.frameProcessor

    /** The flash setting in use; the stand-in's scene is lit the same either way. */
    @Volatile
    private var flash: Flash = cameraConfiguration.flashMode

    private var frames: ScheduledExecutorService? = null

    @Volatile
    private var scene: Scene? = null

    /** Starts the camera: shows the preview and begins delivering frames. */
    @Synchronized
    fun start() {
        if (frames != null) return
        logger.log("Camera $lensPosition started")
        frames = Executors.newSingleThreadScheduledExecutor { runnable ->
            Thread(runnable, "Camera frames").apply { isDaemon = true }
        }.also {
            it.scheduleWithFixedDelay({ deliverFrame() }, 0, FRAME_INTERVAL_MILLIS, TimeUnit.MILLISECONDS)
        }
    }

    /** Stops the camera; no more frames arrive. */
    @Synchronized
    fun stop() {
        frames?.shutdownNow()
        frames = null
        logger.log("Camera $lensPosition stopped")
    }

    /** Applies a new flash setting. */
    fun updateConfiguration(update: UpdateConfiguration) {
        flash = update.flashMode
        logger.log("Flash $flash")
    }

    /** Takes a picture of what the camera sees now; as on a phone, focusing and exposing take a while. */
    fun takePicture(): PhotoResult {
        // Blocks the calling thread for a second, unlike Fotoapparat, whose takePicture returns at
        // once and hands the picture over through the pending result.
        Thread.sleep(PICTURE_MILLIS)
        val current = currentScene()
        val sensor = current.turnedAnticlockwise(current.pixels, current.width, current.height)
        return PhotoResult(Bitmap.createBitmap(sensor, current.height, current.width, Bitmap.Config.ARGB_8888))
    }

    private fun deliverFrame() {
        try {
            val current = currentScene()
            frameProcessor(Frame(Resolution(current.frameWidth, current.frameHeight), current.frame))
        } catch (e: Exception) {
            logger.log("Frame failed: ${e.message}")
        }
    }

    /** The scene for the picture now named, decoded again only when the name or file changes. */
    private fun currentScene(): Scene {
        val path = System.getProperty(PICTURE_PROPERTY)?.takeIf { it.isNotBlank() }
        val stamp = path?.let { File(it).lastModified() } ?: 0L
        scene?.takeIf { it.path == path && it.stamp == stamp }?.let { return it }

        val picture: Bitmap? = path?.let { decode(File(it)) }
        if (path != null && picture == null) {
            cameraErrorCallback(IllegalStateException("Camera cannot read the picture $path"))
        }
        val shown: Bitmap = picture
            ?: Bitmap.createBitmap(GREY_WIDTH, GREY_HEIGHT, Bitmap.Config.ARGB_8888).apply { eraseColor(GREY) }
        Handler(Looper.getMainLooper()).post { view.showPreview(shown, scaleType) }
        return Scene(path, stamp, shown).also { scene = it }
    }

    private fun decode(file: File): Bitmap? = try {
        file.readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
    } catch (e: Exception) {
        null
    }

    private class Scene(val path: String?, val stamp: Long, picture: Bitmap) {
        val width = picture.width
        val height = picture.height
        val pixels = IntArray(width * height).also { picture.getPixels(it, 0, width, 0, 0, width, height) }

        // Preview frames: the scene shrunk to at most 640 px (even sides, as NV21 needs), then
        // turned to the sensor's orientation.
        private val scale = Math.min(1.0, FRAME_MAX_SIDE.toDouble() / Math.max(width, height))
        private val smallWidth = Math.max(2, (width * scale).toInt() and 1.inv())
        private val smallHeight = Math.max(2, (height * scale).toInt() and 1.inv())
        val frameWidth = smallHeight
        val frameHeight = smallWidth
        val frame: ByteArray = toNv21(turnedAnticlockwise(shrunk(), smallWidth, smallHeight), frameWidth, frameHeight)

        private fun shrunk() = IntArray(smallWidth * smallHeight) { index ->
            val x = (index % smallWidth) * width / smallWidth
            val y = (index / smallWidth) * height / smallHeight
            pixels[y * width + x]
        }

        /** [source] (w x h) turned a quarter anticlockwise, giving an h x w image. */
        fun turnedAnticlockwise(source: IntArray, w: Int, h: Int) = IntArray(w * h) { index ->
            val x = index % h
            val y = index / h
            source[x * w + (w - 1 - y)]
        }
    }

    companion object {
        const val PICTURE_PROPERTY = "camera.picture"
        private const val FRAME_INTERVAL_MILLIS = 250L
        private const val PICTURE_MILLIS = 1000L
        private const val FRAME_MAX_SIDE = 640
        private const val GREY_WIDTH = 480
        private const val GREY_HEIGHT = 640
        private const val GREY = -0x7f7f80
    }
}

/** ARGB pixels (w x h) as an NV21 frame, the preview format of a phone's camera. */
fun toNv21(argb: IntArray, w: Int, h: Int): ByteArray {
    val out = ByteArray(w * h * 3 / 2)
    for (y in 0 until h) {
        for (x in 0 until w) {
            val color = argb[y * w + x]
            val r = (color shr 16) and 0xff
            val g = (color shr 8) and 0xff
            val b = color and 0xff
            out[y * w + x] = clamp(((66 * r + 129 * g + 25 * b + 128) shr 8) + 16)
            if (y % 2 == 0 && x % 2 == 0) {
                val at = w * h + (y / 2) * w + x
                out[at] = clamp(((112 * r - 94 * g - 18 * b + 128) shr 8) + 128)
                out[at + 1] = clamp(((-38 * r - 74 * g + 112 * b + 128) shr 8) + 128)
            }
        }
    }
    return out
}

private fun clamp(value: Int) = Math.max(0, Math.min(255, value)).toByte()
