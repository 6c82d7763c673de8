/*
 * Names the storage folders; each folder name is its constant in lower case, so CROP gives "crop".
 */
package com.gardevia.zipcardscan.core.util

enum class PathType {
    CAMERA,
    EDIT,
    SAVED,
    CROP;

    fun folderName(): String {
        return this.toString().toLowerCase()
    }
}
