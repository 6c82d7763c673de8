package com.gardevia.common.io

import com.gardevia.common.Logger
import java.io.File

// Creates a directory for the slash-stripped path unless it looks like a file name; returns the original path.
fun File.createPath(path: String): String {
    try {
        // Every slash is removed, so "a/b" becomes the single directory name "ab", not a nested
        // path.
        val cleanedPath = path.replace("/", "")

        // A dot is taken to mean a file name, so "notes.txt" creates nothing while "cache" creates
        // the directory.
        if (!cleanedPath.contains(".")) {

            val file = File(this, cleanedPath)
            if (!file.exists()) {
                file.mkdirs()
            }
        }
        // The unmodified path is returned, so callers resolve their File against the original
        // text, slashes included.
        return path
    } catch (e: Exception) {
        Logger.log(e.message, e)
    }

    // An empty string here makes callers resolve to the receiver directory itself.
    return ""
}
