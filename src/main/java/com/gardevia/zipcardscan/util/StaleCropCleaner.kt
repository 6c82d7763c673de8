/*
 * Builds the expected crop paths from the saved folder: each saved file's name, minus its
 * extension, goes through cropPath and is resolved against filesDir. Every entry in the crop
 * folder without a matching path is then deleted recursively.
 */
package com.gardevia.zipcardscan.util

import android.content.Context
import com.gardevia.common.logException
import com.gardevia.zipcardscan.core.util.cropPath
import java.io.File

object StaleCropCleaner {
    // Deletes every crop file that no saved file refers to
    fun removeStaleCrops(context: Context) {
        // The outer catch logs and swallows exceptions, so a failure here does not propagate to
        // the caller.
        try {
            val filesDir = context.filesDir
            val savedFolder = File(filesDir, "saved")
            val cropFolder = File(filesDir, "crop")

            val cropPaths = ArrayList<File>()
            try {
                savedFolder
                    .listFiles()
                    .forEach { file -> cropPaths.add(File(filesDir, file.nameWithoutExtension.cropPath())) }
            } catch (e: Exception) {
                logException(e)
            }

            cropFolder
                .listFiles()
                .forEach { file ->
                    if (cropPaths.find { it.path == file.path } == null) {
                        file.deleteRecursively()
                    }
                }
        } catch (e: Exception) {
            logException(e)
        }
    }
}
