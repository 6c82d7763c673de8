/*
 * Drives the Cards tab of MainActivity and a card's details screen, checking list order, row
 * contents, the empty state, thumbnails cached under filesDir/crop, and the edit button. cardsTab
 * builds MainActivity and taps the list navigation item. rows then keeps only the recycler
 * children that contain a person name view, so a row without one is never counted. The list and
 * its images fill in over time, so the tests poll with SavedCards.idleUntil before asserting.
 * setUp resets the device and process state and grants CAMERA before any activity is built.
 */
package com.gardevia.zipcardscan.presentation.cardlist

import android.app.Activity
import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.gardevia.zipcardscan.AppRun
import com.gardevia.zipcardscan.R
import com.gardevia.zipcardscan.SavedCards
import com.gardevia.zipcardscan.core.ServiceProvider
import com.gardevia.zipcardscan.presentation.carddetails.CardDetailsActivity
import com.gardevia.zipcardscan.presentation.editcard.EditCardActivity
import com.gardevia.zipcardscan.presentation.main.MainActivity
import com.gardevia.zipcardscan.util.getPhotoKey
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The Cards tab, its thumbnails (cropped once into crop/<key>/, then read from there), and a card's details. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CardListJobTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppRun.prepareDevice()
        SavedCards.newProcess()
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA)
    }

    private fun cardsTab(): Activity {
        // setup takes MainActivity through create, start and resume; the tap on nav_list then
        // switches to the Cards tab.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        tap(main.findViewById(R.id.nav_list))
        return main
    }

    /**
     * childCount covers only the rows the RecyclerView has laid out, not the whole data set.
     */
    private fun rows(main: Activity) = main.findViewById<RecyclerView>(R.id.fragment_card_list_recycler).let { list ->
        (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<View>(R.id.adapter_card_item_person_name) != null }
    }

    private fun tap(view: View) {
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun savedCardsNewestFirstWithThumbnailNameAndDate() {
        SavedCards.save(app, "Ann Lee", "+15550100", "ann@example.com")
        // The 5 ms sleep gives the second card a later save time, so the newest-first order is not
        // decided by a tie.
        Thread.sleep(5)
        val newest = SavedCards.save(app, "Bo Chen", "+15550111", "bo@example.com")
        val main = cardsTab()
        // Waits until exactly two card rows exist and each shows a thumbnail drawable.
        assertTrue(SavedCards.idleUntil { rows(main).size == 2 && rows(main).all { it.findViewById<ImageView>(R.id.adapter_card_image_preview).drawable != null } })
        assertEquals(listOf("Bo Chen", "Ann Lee"), rows(main).map { it.findViewById<TextView>(R.id.adapter_card_item_person_name).text.toString() })
        assertTrue(rows(main).all { it.findViewById<TextView>(R.id.adapter_card_item_created_date).text.isNotEmpty() })

        tap(rows(main)[0].findViewById(R.id.adapter_card_container))
        val details = shadowOf(app).nextStartedActivity
        assertEquals(CardDetailsActivity::class.java.name, details.component!!.className)
        // The details intent carries the card id in the "card_id" int extra; the -1 default makes
        // the check fail if the extra is missing.
        assertEquals(newest, details.getIntExtra("card_id", -1))
    }

    @Test
    fun emptyStateAndAddButtonsGoToTheScanTab() {
        val main = cardsTab()
        val pager = main.findViewById<ViewPager>(R.id.main_view_pager)
        // With no saved cards, the empty view must be shown before the add buttons are tried.
        assertTrue(SavedCards.idleUntil { main.findViewById<View>(R.id.fragment_card_list_empty).isShown })
        tap(main.findViewById(R.id.fragment_card_list_add_new_scan))
        // Both add buttons must move the pager to page 0; nav_list is tapped between them to
        // return to the list.
        assertEquals(0, pager.currentItem)
        tap(main.findViewById(R.id.nav_list))
        tap(main.findViewById(R.id.fragment_card_list_add_new))
        assertEquals(0, pager.currentItem)
    }

    @Test
    fun detailsShowTheCardFromItsCachedCropAndEditOpensTheEditScreenForIt() {
        val id = SavedCards.save(app, "Ann Lee", "+15550100", "ann@example.com")
        val main = cardsTab()
        assertTrue(SavedCards.idleUntil { rows(main).firstOrNull()?.findViewById<ImageView>(R.id.adapter_card_image_preview)?.drawable != null })
        // Collects every file under filesDir/crop once the first thumbnail is on screen.
        val crops = File(app.filesDir, "crop").walkTopDown().filter { it.isFile }.toList()
        assertTrue(crops.toString(), crops.isNotEmpty())
        val photo = ServiceProvider.provideCardSource(app).getCard(id)!!.image
        // Each crop must sit in a folder named by the photo's getPhotoKey, as in crop/<key>/…; a
        // failure message lists the files and the key.
        assertTrue(crops.toString() + getPhotoKey(photo), crops.all { it.path.contains("/" + getPhotoKey(photo) + "/") })
        // From now on the picture comes from the cache: the photo itself is no longer needed.
        File(app.filesDir, photo.path).delete()

        // Opened after the photo file is deleted, so a preview drawable can only come from the
        // crop folder.
        val details = SavedCards.details(app, id)
        val picture = details.findViewById<ImageView>(R.id.fragment_card_details_preview_image)
        assertTrue(SavedCards.idleUntil { picture.drawable != null })
        val fields = details.findViewById<RecyclerView>(R.id.fragment_card_details_recycler)
        // Reads the text of each laid-out field row; name, phone and e-mail must all be among
        // them, in any order.
        val texts = (0 until fields.childCount).map { (fields.getChildAt(it).findViewById<View>(R.id.adapter_field_item_input) as TextView).text.toString() }
        assertTrue(texts.toString(), texts.containsAll(listOf("Ann Lee", "+15550100", "ann@example.com")))

        tap(details.findViewById(R.id.fragment_card_details_edit))
        val edit = shadowOf(app).nextStartedActivity
        assertEquals(EditCardActivity::class.java.name, edit.component!!.className)
        // EditCardActivity.getCardId reads the id back from the started intent, which must match
        // the card that was opened.
        assertEquals(id, EditCardActivity.getCardId(edit))
    }
}
