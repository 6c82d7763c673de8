/*
 * Runs on-device text recognition on an image and returns its text blocks as a Result from a
 * suspending call. A bitmap is wrapped into a FirebaseVisionImage, then the internal overload
 * starts processImage on the recognizer and registers complete, cancel and failure listeners that
 * each try to resume the same continuation. Since a failed or cancelled task also reaches the
 * complete listener, the continuation can be resumed more than once; only the first resume takes
 * effect, and every later one throws and is caught and logged.
 */
package com.gardevia.vision

import android.graphics.Bitmap
import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import com.google.firebase.ml.vision.FirebaseVision
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import com.google.firebase.ml.vision.text.FirebaseVisionText
import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer
import com.gardevia.common.logException
import com.gardevia.coroutines.result.Result
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class TextRecognizer {

    companion object {

        /**
         * Created lazily by getInstance and shared afterwards; the class keeps no other state.
         */
        private var instance: TextRecognizer? = null

        fun getInstance(): TextRecognizer {

            if (TextRecognizer.instance  == null) {
                TextRecognizer.instance = TextRecognizer()
            }
            return TextRecognizer.instance!!
        }
    }

    private fun createOnDeviceRecognizer(): FirebaseVisionTextRecognizer {

        // Fetched from the shared FirebaseVision instance on every call rather than stored in a
        // field.
        return FirebaseVision.getInstance().onDeviceTextRecognizer
    }

    suspend fun recognize(bitmap: Bitmap): Result<List<FirebaseVisionText.TextBlock>> {
        val image = FirebaseVisionImage.fromBitmap(bitmap)
        return recognize(image)
    }

    // Bridges the task listeners into a suspending call; every outcome resumes with a Result.
    internal suspend fun recognize(image: FirebaseVisionImage):
            Result<List<FirebaseVisionText.TextBlock>> = suspendCoroutine { continuation ->


        try {
            createOnDeviceRecognizer().processImage(image)
                    .addOnCompleteListener(object : OnCompleteListener<FirebaseVisionText> {
                        override fun onComplete(it: Task<FirebaseVisionText>) {
                            try {
                                // Task.getResult throws when the task failed or was cancelled, so
                                // those cases go to the outer catch below, which resumes with that
                                // thrown exception.
                                val result: FirebaseVisionText? = it.result

                                try {
                                    if (result == null) {
                                        continuation.resume(
                                            Result.Failure(
                                                exception = Exception(
                                                    "Result null"
                                                )
                                            )
                                        )
                                    } else {
                                        // A recognition that finds no text is reported as a
                                        // failure, not as a success with an empty list.
                                        if (result.textBlocks.size > 0) {
                                            continuation.resume(
                                                Result.Success(
                                                    data = result.textBlocks
                                                )
                                            )

                                        } else {
                                            continuation.resume(
                                                Result.Failure(
                                                    exception = Exception(
                                                        "Empty blocks"
                                                    )
                                                )
                                            )
                                        }
                                    }
                                } catch (e: Exception) {
                                    // Catching here keeps an exception raised by resume, such as
                                    // one from an already-resumed continuation, away from the
                                    // outer catch, which would otherwise attempt a further resume.
                                    logException(e)
                                }
                            } catch (e1: Exception) {
                                logException(
                                    e1
                                )
                                try {
                                    continuation.resume(
                                        Result.Failure(
                                            exception = e1
                                        )
                                    )
                                } catch (e: Exception) {
                                    logException(e)
                                }
                            }
                        }
                    })
                    .addOnCanceledListener(object : OnCanceledListener {
                        override fun onCanceled() {

                            try {
                                // Runs alongside the complete listener, whose getResult also
                                // throws for a cancelled task; whichever resumes first decides the
                                // outcome.
                                continuation.resume(
                                    Result.Failure(
                                        exception = Exception(
                                            "Cancelled"
                                        )
                                    )
                                )
                            } catch (e: Exception) {
                                logException(e)
                            }

                        }
                    })
                    .addOnFailureListener(object : OnFailureListener {
                        override fun onFailure(exception: Exception) {
                            try {
                                // Carries the task's own exception; if the complete listener has
                                // already resumed, this resume throws and is logged.
                                continuation.resume(
                                    Result.Failure(
                                        exception = exception
                                    )
                                )
                            } catch (e: Exception) {
                                logException(e)
                            }
                        }
                    })
        } catch (e: Exception) {
            // Reached when obtaining the recognizer or starting processing throws synchronously;
            // resuming here keeps the caller from waiting on listeners that may never run.
            try {
                continuation.resume(
                    Result.Failure(
                        exception = e
                    )
                )
            } catch (e: Exception) {
                logException(e)
            }
        }


    }


}
