/*
 * Tests the UploadRepositoryImpl singleton and the ErrorCallback status mapping under Robolectric
 * with a bare Application. requestUpload() runs the suspend call on its own thread while the test
 * thread keeps idling the main looper, where Retrofit delivers its answer. upload() waits on a
 * queue for whichever callback fires. The refused-upload test starts StandInServer and stops it in
 * finally. The last test runs with no server started, so nothing answers.
 */
package com.gardevia.zipcardscan.data.upload.api

import android.app.Application
import android.os.Looper
import com.gardevia.coroutines.result.Result
import com.gardevia.network.error.ErrorCallback
import com.gardevia.network.error.ErrorType
import com.gardevia.zipcardscan.data.upload.UploadRepository
import com.gardevia.zipcardscan.data.upload.model.UploadResponse
import kotlinx.coroutines.runBlocking
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import retrofit2.Response
import server.StandInServer
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UploadRepositoryImplTest {

    private val repository = UploadRepositoryImpl.getInstance()
    /**
     * These 2 KB are only sent and never inspected.
     */
    private val picture = ByteArray(2048) { (it * 31).toByte() }

    /** requestUpload off the main thread, while the main looper (where Retrofit answers) keeps turning. */
    private fun requestUpload(): Result<UploadResponse> {
        val result = AtomicReference<Result<UploadResponse>>()
        // The test thread owns the main looper, so it must stay free to idle the looper while the
        // call runs elsewhere.
        thread { result.set(runBlocking { repository.requestUpload() }) }
        val end = System.currentTimeMillis() + 20_000
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // If there is still no result after 20 s, the test fails instead of returning null.
        return result.get() ?: throw AssertionError("no answer in 20 s")
    }

    private fun upload(url: String): String {
        val outcome = LinkedBlockingQueue<String>()
        repository.upload(url, picture, object : UploadRepository.UploadCallback {
            override fun onSuccess() { outcome.add("success") }
            override fun onFailure() { outcome.add("failure") }
        })
        // poll returns null on timeout, and that becomes "none", so a callback that never fires
        // shows as a mismatch rather than a hang.
        return outcome.poll(20, TimeUnit.SECONDS) ?: "none"
    }

    @Test
    fun errorStatusesReachTheCallbackAsErrors() {
        val errors = ArrayList<ErrorType>()
        val callback = object : ErrorCallback<String> {
            override fun onSuccess(result: String) {}
            override fun onError(error: ErrorType) { errors.add(error) }
        }
        // 401 is expected to map to UNAUTHORIZED, while 300 ends as UNHANDLED_ERROR.
        listOf(401, 300).forEach {
            val answer = okhttp3.Response.Builder().code(it).message("").protocol(Protocol.HTTP_1_1)
                    .request(Request.Builder().url("https://api.example/").build()).build()
            // Response.error needs a raw response that is not successful, which is why each status
            // lies outside 200 to 299.
            ErrorCallback.ErrorHandler.handleResponse(callback, null, Response.error<String>(ResponseBody.create(null, ""), answer))
        }
        assertEquals(listOf(ErrorType.UNAUTHORIZED, ErrorType.UNHANDLED_ERROR), errors)
    }

    @Test
    fun uploadThatTheServerRefusesFails() {
        StandInServer.start()
        try {
            // Against the running server, this upload must end in onFailure.
            assertEquals("failure", upload("https://api.example/upload/404"))
        } finally {
            StandInServer.stop()
        }
    }

    @Test
    fun unreachableServerGivesAConnectionErrorAndAFailedUpload() {
        val result = requestUpload()

        // With no server started, requestUpload fails with an exception whose message is
        // CONNECTION_ERROR.
        assertEquals("CONNECTION_ERROR", (result as Result.Failure).exception?.message)
        assertEquals("failure", upload("https://api.example/upload/1"))
    }
}
