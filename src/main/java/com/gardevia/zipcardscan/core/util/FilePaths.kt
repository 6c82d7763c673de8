/*
 * Builds relative paths by putting a PathType folder in front of a file name, so
 * "a.jpg".cameraPath() gives "camera/a.jpg", and deletes the temporary camera and edit folders.
 */
package com.gardevia.zipcardscan.core.util

import com.gardevia.common.io.FileStore

/**
 * Matches the folder name anywhere in the string, not only as the first segment.
 */
fun String.isCameraOrEditPath(): Boolean {
    return this.contains(PathType.EDIT.folderName()) || this.contains(PathType.CAMERA.folderName())
}

fun String.buildPath(pathEnum: PathType) = "${pathEnum.folderName()}/$this"
fun String.cropPath() = buildPath(PathType.CROP)
fun String.savedPath() = buildPath(PathType.SAVED)
fun String.editPath() = buildPath(PathType.EDIT)
fun String.cameraPath() = buildPath(PathType.CAMERA)

/**
 * Only camera and edit are cleared; saved and crop folders stay.
 */
fun clearTempFolders(ioService: FileStore) {
    ioService.deleteFile(PathType.CAMERA.folderName())
    ioService.deleteFile(PathType.EDIT.folderName())
}
