package com.gardevia.zipcardscan

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PixelFormat
import android.hardware.Camera
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowSurfaceView
import org.robolectric.shadow.api.Shadow
import java.io.File
import java.util.WeakHashMap

/**
 * The device's part of android.hardware.Camera that Robolectric's ShadowCamera leaves out: a back
 * camera (id 0, sensor mounted a quarter turn from the screen, orientation 90, as on a phone), the
 * window creating the surfaces of SurfaceViews, and the preview frames. What the camera sees is
 * the picture named by the system property `camera.picture` (the start's `camera FILE`), else a
 * plain grey scene; each one-shot preview request is answered with one NV21 frame of it at the
 * preview size the app set, turned a quarter anticlockwise as the sensor delivers it.
 */
@Implements(Camera::class)
class DeviceCamera : ShadowCamera() {

    /**
     * The Camera this shadow belongs to; its parameters hold the preview size the app set.
     */
    @field:RealObject
    private lateinit var camera: Camera

    @Implementation
    override fun setOneShotPreviewCallback(callback: Camera.PreviewCallback?) {
        super.setOneShotPreviewCallback(callback)
        // frame() reads the requests from the test thread; every access holds this lock.
        synchronized(requests) {
            // A null callback withdraws the request; a new one replaces a waiting one, so each
            // camera has at most one frame due.
            if (callback == null) requests.remove(this) else requests[this] = callback
        }
    }

    @Implementation
    override fun release() {
        // A released camera receives no more frames.
        synchronized(requests) { requests.remove(this) }
        super.release()
    }

    companion object {
        /**
         * Insertion order: waiting requests are answered in the order they were made.
         */
        private val requests = LinkedHashMap<DeviceCamera, Camera.PreviewCallback>()
        /**
         * Weak keys let the views of destroyed activities drop out. The value is the last size
         * reported, so surfaceCreated fires once per view and surfaceChanged again only on a new
         * size.
         */
        private val surfaces = WeakHashMap<SurfaceView, String>()
        /**
         * Each preview size is logged once.
         */
        private val framesLogged = HashSet<String>()

        /** Tells the app the device has its back camera. */
        fun install() {
            addCameraInfo(0, Camera.CameraInfo().apply {
                facing = Camera.CameraInfo.CAMERA_FACING_BACK
                orientation = 90
            })
        }

        /**
         * Does what the window and the camera would: creates (or resizes) the surfaces of the
         * SurfaceViews shown under [root], then answers each waiting preview request with one
         * frame. Returns whether anything happened.
         */
        fun frame(root: View): Boolean {
            var busy = false
            surfaceViews(root).forEach { view ->
                val holder = Shadow.extract<ShadowSurfaceView>(view).fakeSurfaceHolder
                val size = "${view.width}x${view.height}"
                // A view with no size or no callbacks yet is retried on later calls.
                if (view.width > 0 && view.height > 0 && holder.callbacks.isNotEmpty() && surfaces[view] != size) {
                    if (surfaces[view] == null) holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
                    surfaces[view] = size
                    holder.emitSurfaceChanged(PixelFormat.RGBX_8888, view.width, view.height)
                    println("  camera: surface $size")
                    busy = true
                }
            }
            // Copied and cleared under the lock, then answered outside it, so a callback may ask
            // for another frame without waiting on the lock.
            val waiting = synchronized(requests) { requests.entries.map { it.key to it.value }.also { requests.clear() } }
            waiting.forEach { (device, callback) ->
                val size = device.camera.parameters.previewSize
                if (framesLogged.add("${size.width}x${size.height}")) println("  camera: preview frames ${size.width}x${size.height} NV21")
                // Cleared before delivery, as a one-shot callback is; a request the callback makes
                // goes to the next call of frame().
                device.camera.setOneShotPreviewCallback(null)
                callback.onPreviewFrame(sensorFrame(size.width, size.height), device.camera)
                busy = true
            }
            return busy
        }

        private fun surfaceViews(view: View): List<SurfaceView> = when {
            !view.isShown -> emptyList()
            view is SurfaceView -> listOf(view)
            view is ViewGroup -> (0 until view.childCount).flatMap { surfaceViews(view.getChildAt(it)) }
            else -> emptyList()
        }

        private var scene: Triple<String, Long, Bitmap>? = null

        /** The upright scene: the picture the camera sees, or grey. */
        private fun scene(): Bitmap {
            val path = System.getProperty("camera.picture").orEmpty()
            // The file's stamp is part of the cache key, so a rewritten picture is picked up; a
            // missing file gives 0.
            val stamp = File(path).lastModified()
            scene?.takeIf { it.first == path && it.second == stamp }?.let { return it.third }
            // A missing or undecodable picture gives a plain grey 480x640 portrait scene.
            val picture = File(path).takeIf { it.isFile }?.readBytes()?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
                    ?: Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888).apply { eraseColor(0xff808080.toInt()) }
            scene = Triple(path, stamp, picture)
            return picture
        }

        /** One NV21 frame of [width] x [height]: the scene turned a quarter anticlockwise, filling the sensor. */
        private fun sensorFrame(width: Int, height: Int): ByteArray {
            val upright = scene()
            // The sensor's x runs down the scene, its y from the scene's right edge to its left.
            val scale = Math.max(width.toFloat() / upright.height, height.toFloat() / upright.width)
            val pixels = IntArray(upright.width * upright.height)
            upright.getPixels(pixels, 0, upright.width, 0, 0, upright.width, upright.height)
            val sensor = IntArray(width * height)
            for (y in 0 until height) {
                for (x in 0 until width) {
                    // With scale 1, a 640x480 preview and a 480x640 scene, sensor row 0 samples
                    // sceneX 240 + 240 = 480, clamped to 479 (the right edge). Column 0 samples
                    // sceneY −320 + 320 = 0 (the top).
                    val sceneX = ((height / 2f - y) / scale + upright.width / 2f).toInt().coerceIn(0, upright.width - 1)
                    val sceneY = ((x - width / 2f) / scale + upright.height / 2f).toInt().coerceIn(0, upright.height - 1)
                    sensor[y * width + x] = pixels[sceneY * upright.width + sceneX]
                }
            }
            return io.fotoapparat.toNv21(sensor, width, height)
        }
    }
}

/**
 * The device's JPEG encoder for camera frames (android.graphics.YuvImage.compressToJpeg), which
 * Robolectric leaves without output: the NV21 frame's [rect] is turned into colours and written as
 * a JPEG, as the phone's libjpeg does.
 */
@Implements(android.graphics.YuvImage::class)
class DeviceYuvImage {

    @field:RealObject
    private lateinit var image: android.graphics.YuvImage

    @Implementation
    fun compressToJpeg(rect: android.graphics.Rect, quality: Int, stream: java.io.OutputStream): Boolean {
        val data = image.yuvData
        val width = image.width
        val colors = IntArray(rect.width() * rect.height()) { index ->
            val x = rect.left + index % rect.width()
            val y = rect.top + index / rect.width()
            // Video-range BT.601: luma is offset by 16, chroma by 128.
            val luma = (data[y * width + x].toInt() and 0xff) - 16
            // NV21: the full Y plane, then V,U pairs, one pair per 2x2 block; the mask rounds x
            // down to even. For 640x480, pixel (5,3) reads at 307200 + 640 + 4.
            val at = width * image.height + (y / 2) * width + (x and 1.inv())
            val v = (data[at].toInt() and 0xff) - 128
            val u = (data[at + 1].toInt() and 0xff) - 128
            // The coefficients are scaled by 256 and +128 rounds before the shift. Luma 235 with
            // no chroma gives (298·219 + 128) >> 8 = 255.
            val r = ((298 * luma + 409 * v + 128) shr 8).coerceIn(0, 255)
            val g = ((298 * luma - 100 * u - 208 * v + 128) shr 8).coerceIn(0, 255)
            val b = ((298 * luma + 516 * u + 128) shr 8).coerceIn(0, 255)
            (0xff shl 24) or (r shl 16) or (g shl 8) or b
        }
        return Bitmap.createBitmap(colors, rect.width(), rect.height(), Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, quality, stream)
    }
}
