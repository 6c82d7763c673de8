/*
 * Checks two things EditCardActivity does over its life. On each resume it becomes the context
 * CrashManager holds, and on destroy the camera and edit folders in filesDir are removed while
 * saved is kept. open writes a light grey 640x480 JPEG to camera/page.jpg, copies it to
 * edit/page.jpg and puts a one-character file at saved/kept.jpg. It then starts the edit screen on
 * the camera photo and runs 500 ms of main-looper work.
 */
package com.gardevia.zipcardscan.presentation.editcard

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import com.gardevia.zipcardscan.AppRun
import com.gardevia.zipcardscan.core.model.CardPhoto
import net.hockeyapp.android.CrashManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

/** On a secondary screen (the edit screen): crash registration on resume, temporary photos removed when it closes. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditCardScreenJobsTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun open(): ActivityController<EditCardActivity> {
        AppRun.prepareDevice()
        val picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888)
        Canvas(picture).drawColor(Color.LTGRAY)
        File(app.filesDir, "camera").mkdirs()
        File(app.filesDir, "camera/page.jpg").outputStream().use { picture.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        File(app.filesDir, "edit").mkdirs()
        File(app.filesDir, "edit/page.jpg").writeBytes(File(app.filesDir, "camera/page.jpg").readBytes())
        File(app.filesDir, "saved").mkdirs()
        File(app.filesDir, "saved/kept.jpg").writeText("x")
        val controller = Robolectric.buildActivity(EditCardActivity::class.java,
                EditCardActivity.createIntent(app, -1, CardPhoto(path = "camera/page.jpg"), arrayListOf())).setup()
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS)
        return controller
    }

    /**
     * Reads CrashManager's private static weakContext by reflection and returns the context it
     * refers to, or null when the field or the reference is empty.
     */
    private fun registeredContext() = (CrashManager::class.java.getDeclaredField("weakContext")
            .apply { isAccessible = true }.get(null) as WeakReference<*>?)?.get()

    @Test
    fun crashManagerRegistersOnEachResume() {
        val first = open()
        assertSame(first.get(), registeredContext())
        first.pause()
        // A second screen is started while the first is paused and must take over the
        // registration. When the second pauses and the first resumes, the first must be held
        // again.
        val second = Robolectric.buildActivity(EditCardActivity::class.java,
                EditCardActivity.createIntent(app, -1, CardPhoto(path = "camera/page.jpg"), arrayListOf())).setup()
        assertSame(second.get(), registeredContext())
        second.pause()
        first.resume()
        assertSame(first.get(), registeredContext())
    }

    @Test
    fun temporaryPhotoFoldersRemovedWhenTheEditScreenCloses() {
        val controller = open()
        assertTrue(File(app.filesDir, "camera/page.jpg").exists())
        // Runs the lifecycle in order through destroy, then lets main-looper work due within 500
        // ms run before the folders are checked.
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS)
        assertFalse(File(app.filesDir, "camera").exists())
        assertFalse(File(app.filesDir, "edit").exists())
        // saved/ must survive, so only the temporary folders are removed.
        assertTrue(File(app.filesDir, "saved/kept.jpg").exists())
    }
}
