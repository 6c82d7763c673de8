/*
 * Robolectric test of TextRecognizer on a blank 900x500 picture. The recognize helper calls the
 * suspend function on a worker thread while the test thread keeps running the main looper, so
 * listeners that run there can complete the call. A picture without text must end in a Failure.
 */
package com.gardevia.vision

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import com.gardevia.coroutines.result.Result
import com.google.firebase.ml.vision.text.FirebaseVisionText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.util.concurrent.atomic.AtomicReference
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TextRecognizerTest {

    /** A blank page. */
    private fun picture(): Bitmap = Bitmap.createBitmap(900, 500, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(250, 248, 240)) }

    /** Runs recognize off the main thread while the main looper, where its task listeners run, keeps turning. */
    private fun recognize(bitmap: Bitmap): Result<List<FirebaseVisionText.TextBlock>> {
        val result = AtomicReference<Result<List<FirebaseVisionText.TextBlock>>>()
        // runBlocking bridges the suspend call on the worker thread; the test thread stays free to
        // turn the looper.
        thread { result.set(runBlocking { TextRecognizer.getInstance().recognize(bitmap) }) }
        val end = System.currentTimeMillis() + 60_000
        // Each 20 ms the main looper is idled, until a result arrives or 60 s pass.
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return result.get() ?: throw AssertionError("no result in 60 s")
    }

    @Test
    fun pictureWithoutTextIsAFailure() {
        val result = recognize(picture())

        // If recognize returns anything other than a Failure, the cast throws and the test fails.
        assertEquals("Empty blocks", (result as Result.Failure).exception?.message)
    }
}
