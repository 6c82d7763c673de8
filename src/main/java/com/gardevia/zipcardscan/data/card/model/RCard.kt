/*
 * Realm record for a scanned card: its title, its fields, its creation time and an optional photo,
 * with deletion that also removes the photo's files. delete removes the fields, the photo points,
 * the files, the photo record and finally the card. deleteImage removes only the files and keeps
 * every Realm object. Both log any exception instead of rethrowing it.
 */
package com.gardevia.zipcardscan.data.card.model

import com.gardevia.common.io.FileStore
import com.gardevia.common.logException
import com.gardevia.zipcardscan.core.util.cropPath
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass
import java.util.Date

@RealmClass
open class RCard : RealmObject() {
    @PrimaryKey
    var id = 0L
    var title = ""
    var fields: RealmList<RCardField> = RealmList()
    var createdAt = Date()
    var image: RCardPhoto? = RCardPhoto()

    fun delete(ioService: FileStore) {

        try {
            // Children go first because deleteFromRealm on the card invalidates it, after which
            // fields and image could no longer be read.
            fields.deleteAllFromRealm()
            image?.points?.deleteAllFromRealm()
            // Files are removed before the photo record because deleteFiles reads image.path.
            deleteFiles(ioService)
            image?.deleteFromRealm()
            deleteFromRealm()

        } catch (e: Exception) {
            // Steps already done stay done, and the caller gets no signal that deletion stopped
            // partway.
            logException(e)
        }
    }

    fun deleteImage(ioService: FileStore) {

        try {
            // The photo record and its path stay in Realm, so the path may now name a missing
            // file.
            deleteFiles(ioService)
        } catch (e: Exception) {
            logException(e)
        }
    }

    private fun deleteFiles(ioService: FileStore) {

        val path = image?.path
        // An empty path still passes this check. Example: "/x/cards/photo.jpg" gives "photo", and
        // cropPath() turns that into the cropped copy's path.
        if (path != null) {

            ioService.deleteFile(path)

            // The cropped copy is named after the photo's file name without its extension
            val thumbPathFromPhotoPath =
                path.substringAfterLast("/").substringBeforeLast(".").cropPath()
            ioService.deleteFile(thumbPathFromPhotoPath)
        }
    }
}
