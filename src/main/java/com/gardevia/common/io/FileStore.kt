/*
 * Declares the file operations callers use, with boolean results signalling success and null from
 * reads on failure.
 */
package com.gardevia.common.io

interface FileStore {

    fun writeFile(bytes: ByteArray, path: String): Boolean

    fun readFile(name: String): ByteArray?

    fun deleteFile(path: String, filesOnly: Boolean = false): Boolean

    fun exists(path: String): Boolean

    fun moveFiles(fromPaths: List<String>, toPaths: List<String>, overwrite: Boolean = false)
}
