/*
 * Implements FileStore on top of the app's private files directory, resolving every path relative
 * to it and reporting errors through return values instead of throwing. Writes, copies and
 * existence checks pass the path through createPath, which makes missing directories; reads and
 * deletes use the path as given. A move is a copy by copyFile followed by deleteFile on the
 * source.
 */
package com.gardevia.common.io

import android.content.Context
import android.content.res.AssetManager
import com.gardevia.common.Logger
import com.gardevia.common.logException
import java.io.File

class AssetFileStore(context: Context) : FileStore {
    private val assets: AssetManager = context.assets
    private val filesDir: File = context.filesDir

    companion object {
        /**
         * Built from the first context given to getFileStore; later calls return it and ignore
         * their context argument.
         */
        private var instance: AssetFileStore? = null

        fun getFileStore(context: Context): FileStore {
            if (AssetFileStore.instance == null) {
                AssetFileStore.instance = AssetFileStore(context)
            }

            return AssetFileStore.instance!!
        }



    }


    /**
     * Removes children depth first and stops at the first failure, leaving later entries in place;
     * null or a path that is neither file nor directory gives false.
     */
    private fun deleteRecursively(file: File?): Boolean {
        if (file != null && file.isDirectory) {
            for (child in file.list()) {
                if (!deleteRecursively(File(file, child)))
                    return false
            }
            return file.delete()
        } else if (file != null && file.isFile) {
            return file.delete()
        } else
            return false
    }

    private fun hasSpaceFor(bytes: ByteArray): Boolean {
        try {
            // Strict comparison: 100 usable bytes and a 100-byte array give false; an error while
            // querying counts as no space.
            return filesDir.usableSpace > bytes.size
        } catch (e: Exception) {
            return false
        }
    }

    private fun copyFile(from: String, to: String, overwrite: Boolean): Boolean {
        try {
            val sourceFile = File(filesDir, filesDir.createPath(from))
            val destFile = File(filesDir, filesDir.createPath(to))
            if (sourceFile.exists()) {
                // copyTo makes the destination's parent directories and, without overwrite, throws
                // if the destination exists; that is logged and the method returns false.
                sourceFile.copyTo(destFile, overwrite)
                return true
            }
        } catch (e: Exception) {
            Logger.log( e.message, e )
        }

        return false

    }




    override fun readFile(name: String): ByteArray? {
        return try {
            (File(filesDir, name).readBytes())
        } catch (e: Exception) {
            logException(e)
            null
        }
    }

    override fun writeFile(bytes: ByteArray, path: String): Boolean {
        try {
            val file = File(filesDir, filesDir.createPath(path))
            // When space is short nothing is changed; an existing file is deleted first and
            // writeBytes recreates it.
            if (hasSpaceFor(bytes)) {
                if (file.exists()) {
                    file.delete()
                } else {
                    file.createNewFile()
                }

                file.writeBytes(bytes)
                return true
            }
        } catch (e: Exception) {
            Logger.log(e.message, e)
        }

        return false
    }

    override fun deleteFile(path: String, filesOnly: Boolean): Boolean {
        try {
            val file = File(filesDir, path)

            when {
                file.isDirectory -> {
                    // Only direct children that are files are removed; subdirectories and the
                    // directory itself stay.
                    if (filesOnly) {
                        //loop and delete only files
                        for (file in file.listFiles()) {
                            if (file.isFile) {
                                file.delete()
                            }
                        }

                    } else {
                        deleteRecursively(file)
                    }

                }
                file.isFile -> file.delete()

            }

            // True whenever nothing threw, even if the path was missing or a delete returned
            // false.
            return true
        } catch (e: Exception) {
            Logger.log(e.message, e)
        }

        return false
    }

    override fun exists(path: String): Boolean {
        return try {
            // createPath runs first, so this check can create missing directories.
            File(filesDir, filesDir.createPath(path)).exists()
        } catch (e: Exception) {
            false
        }
    }

    override fun moveFiles(fromPaths: List<String>, toPaths: List<String>, overwrite: Boolean) {
        // The lists are paired by index; lists of different sizes are ignored as a whole, and
        // nothing is moved. A source is removed only once its copy is written.
        if (fromPaths.size == toPaths.size) {
            fromPaths.forEachIndexed { index, path ->
                if (copyFile(path, toPaths[index], overwrite)) deleteFile(path)
            }
        }
    }

}
