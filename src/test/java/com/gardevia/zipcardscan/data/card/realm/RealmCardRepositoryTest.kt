/*
 * Exercises the Realm-backed card repository under Robolectric. One test goes through the
 * repository that DataModule builds for the app and saves, lists, fetches and deletes cards. The
 * other uses RealmCardRepository directly with an AssetFileStore. It checks that replacing a
 * card's photo, or deleting the card, removes that photo's file and its crop folder from filesDir,
 * and leaves another card's files alone.
 */
package com.gardevia.zipcardscan.data.card.realm

import com.gardevia.common.io.AssetFileStore
import com.gardevia.zipcardscan.data.DataModule
import com.gardevia.zipcardscan.data.card.model.RCard
import com.gardevia.zipcardscan.data.card.model.RCardField
import com.gardevia.zipcardscan.data.card.model.RCardPhoto
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class RealmCardRepositoryTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Builds an unsaved RCard whose title and only field both hold the name, with createdAt as
     * epoch milliseconds and a photo record pointing at the given relative path.
     */
    private fun card(name: String, createdAt: Long, photo: String = "") = RCard().apply {
        title = name
        this.createdAt = Date(createdAt)
        fields.add(RCardField().apply { title = "name"; content = name; type = "PERSON_NAME" })
        image = RCardPhoto().apply { path = photo }
    }

    /** A photo file and its crop cache folder, as the app writes them under filesDir. */
    private fun photoFiles(name: String): List<File> {
        // The saved folder is created first, because writeBytes does not create missing parent
        // folders.
        val photo = File(app.filesDir, "saved/$name.jpg").apply { parentFile!!.mkdirs(); writeBytes(byteArrayOf(1)) }
        val crop = File(app.filesDir, "crop/$name").apply { mkdirs() }
        // The crop folder gets one file, so its later absence shows it was removed together with
        // its contents.
        File(crop, "0_0_10_10ROTATE_0.jpg").writeBytes(byteArrayOf(2))
        return listOf(photo, crop)
    }

    @Test
    fun savesListsNewestFirstFindsAndDeletesThroughTheAppsRepository() {
        val repository = DataModule.cardRepository(app)

        val ann = repository.saveCard(card("Ann Lee", 1_000))
        val bob = repository.saveCard(card("Bob Ray", 2_000))

        // Ids are positive and rise with each save; getCard and deleteCard take them as Int.
        assertTrue(ann > 0 && bob > ann)
        // Bob, created at 2000 ms, is listed before Ann, created at 1000 ms.
        assertEquals(listOf(bob to "Bob Ray", ann to "Ann Lee"), repository.getAll().map { it.id to it.title })
        val found = repository.getCard(ann.toInt())!!
        assertEquals("Ann Lee", found.title)
        assertEquals(listOf("Ann Lee"), found.fields.map { it.content })

        assertTrue(repository.deleteCard(ann.toInt()))
        assertEquals(listOf(bob), repository.getAll().map { it.id })
        // The repository promises null for an absent card (CardRepository.getCard).
        assertNull(repository.getCard(ann.toInt()))
        // Deleting an id that is already gone answers false rather than throwing.
        assertFalse(repository.deleteCard(ann.toInt()))
        assertTrue(repository.deleteCard(bob.toInt()))
    }

    @Test
    fun newPhotoOrDeletedCardTakesItsPhotoFileAndCropCacheAlong() {
        val repository = RealmCardRepository(AssetFileStore(app))
        val (oldPhoto, oldCrop) = photoFiles("old")
        val (newPhoto, newCrop) = photoFiles("new")
        val (otherPhoto, otherCrop) = photoFiles("other")
        val other = repository.saveCard(card("Other", 1_000, "saved/other.jpg"))

        val id = repository.saveCard(card("Ann Lee", 2_000, "saved/old.jpg"))
        // Saving it again with the same photo keeps the files; with another photo the old ones go.
        assertEquals(id, repository.saveCard(card("Ann Lee", 2_000, "saved/old.jpg").apply { this.id = id }))
        assertTrue(oldPhoto.exists() && oldCrop.exists())
        assertEquals(id, repository.saveCard(card("Ann Lee", 2_000, "saved/new.jpg").apply { this.id = id }))
        assertFalse(oldPhoto.exists() || oldCrop.exists())
        assertEquals("saved/new.jpg", repository.getCard(id.toInt())!!.image!!.path)

        assertTrue(repository.deleteCard(id.toInt()))
        assertFalse(newPhoto.exists() || newCrop.exists())
        // The other card's files survive both the photo change and the delete, so only the
        // affected card's own files are removed.
        assertTrue(otherPhoto.exists() && otherCrop.exists())
        assertEquals(listOf(other), repository.getAll().map { it.id })
        assertTrue(repository.deleteCard(other.toInt()))
    }
}
