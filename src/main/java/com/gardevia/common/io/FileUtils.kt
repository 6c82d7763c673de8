package com.gardevia.common.io

import com.gardevia.common.Logger
import java.io.File

// Creates the directory a path needs (its parent when it looks like a file name); returns the original path.
fun File.createPath(path: String): String {
    // Any exception is logged and ends with the empty string below instead of the path.
    try {
        // A dot in the last part is taken to mean a file name, so "camera/x.jpg" creates "camera"
        // while "cache" creates the directory itself.
        val cleanedPath = File(path).let { if (it.name.contains(".")) it.parent.orEmpty() else path }

        // A bare file name such as "x.jpg" has no parent, so no directory is created.
        if (cleanedPath.isNotEmpty()) {

            val file = File(this, cleanedPath)
            if (!file.exists()) {
                // mkdirs also creates missing parents, so "a/b" creates "a" and then "b" under the
                // receiver.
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
