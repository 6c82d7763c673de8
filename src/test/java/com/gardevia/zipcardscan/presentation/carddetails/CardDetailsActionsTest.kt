/*
 * Drives the card details screen under Robolectric and checks what each action button does:
 * calling, e-mailing, adding to contacts, saving to the gallery, deleting, and swiping the screen
 * away. Each test saves a card with SavedCards.save and opens its details with open. It then
 * presses buttons through tap, which clicks and then drains the main looper, so that dialogs,
 * toasts and started intents exist before the asserts run. Started activities are read from the
 * application shadow's queue, dialogs from the latest shown dialog, and stored cards back through
 * the card list use case. setUp resets the device and process state before every test.
 */
package com.gardevia.zipcardscan.presentation.carddetails

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.os.SystemClock
import android.provider.ContactsContract
import android.view.MotionEvent
import android.view.View
import com.gardevia.coroutines.result.Result
import com.gardevia.zipcardscan.AppRun
import com.gardevia.zipcardscan.R
import com.gardevia.zipcardscan.SavedCards
import com.gardevia.zipcardscan.core.ServiceProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
class CardDetailsActionsTest {

    /**
     * The Robolectric application that every helper and test shares: permissions are granted on
     * its shadow and started intents are read from it.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppRun.prepareDevice()
        SavedCards.newProcess()
    }

    /**
     * All tests that need the details screen reach it through this, passing the id that
     * SavedCards.save returned.
     */
    private fun open(cardId: Int): Activity = SavedCards.details(app, cardId)

    private fun tap(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        // Idling the main looper runs the work the click posted, so dialogs, toasts and started
        // intents are in place before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Taps the positive button of the latest alert dialog and returns that dialog. */
    private fun confirmLatestDialog(): AlertDialog = (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).also {
        it.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Same reason as in tap: the positive button's work only runs once the looper is drained.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Blocks on the suspend call to read the stored cards. The cast to Result.Success makes the
     * test fail with a ClassCastException on any other result. Ids become Int so that they compare
     * with the ids SavedCards.save returns.
     */
    private fun savedIds() = (runBlocking { ServiceProvider.provideCardListUseCase(app).getCardList() } as Result.Success).data.map { it.id.toInt() }

    @Test
    fun callAndEmailFromDetails() {
        // With CALL_PHONE granted, the call button is expected to show a dialog whose positive
        // button starts an ACTION_CALL intent with a tel: Uri.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        val details = open(SavedCards.save(app, "Ann Lee", "+15550100", "ann@example.com"))

        tap(details, R.id.fragment_card_details_call)
        confirmLatestDialog()
        val call = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:+15550100", call.dataString)

        tap(details, R.id.fragment_card_details_email)
        val mail = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        // The e-mail intent carries only the mailto scheme in its data; the address travels in
        // EXTRA_EMAIL as a one-element array.
        assertEquals("mailto:", mail.dataString)
        assertArrayEquals(arrayOf("ann@example.com"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
    }

    @Test
    fun cardWithoutPhoneOrEmailShowsEmptyMessages() {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        // Empty strings for phone and e-mail make both buttons show the empty_phone and
        // empty_email toasts instead of starting anything.
        val details = open(SavedCards.save(app, "Bo Chen", "", ""))
        tap(details, R.id.fragment_card_details_call)
        assertEquals(app.getString(R.string.empty_phone), ShadowToast.getTextOfLatestToast())
        tap(details, R.id.fragment_card_details_email)
        assertEquals(app.getString(R.string.empty_email), ShadowToast.getTextOfLatestToast())
        // A null next started activity confirms that neither tap queued an intent.
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun addToContactsOpensInsertContactFilledFromCard() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        val details = open(SavedCards.save(app, "Ann Lee", "+15550100", "ann@example.com"))
        tap(details, R.id.fragment_card_details_add_contact)
        val insert = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_INSERT, insert.action)
        // ACTION_INSERT with Contacts.CONTENT_TYPE asks for a new contact form, and the three
        // Insert extras prefill it with the card's name, phone and e-mail.
        assertEquals(ContactsContract.Contacts.CONTENT_TYPE, insert.type)
        assertEquals("Ann Lee", insert.getStringExtra(ContactsContract.Intents.Insert.NAME))
        assertEquals("+15550100", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE))
        assertEquals("ann@example.com", insert.getStringExtra(ContactsContract.Intents.Insert.EMAIL))
    }

    @Test
    fun deniedGalleryPermissionOffersAppSettings() {
        // No storage permission is granted here, so save to gallery first shows a rationale
        // dialog, which confirmLatestDialog accepts and keeps for the later identity check.
        val details = open(SavedCards.save(app, "Ann Lee", "+15550100", "ann@example.com"))
        tap(details, R.id.fragment_card_details_save_to_gallery)
        val rationale = confirmLatestDialog()
        // The permission screen asks the system, and the user denies.
        val asking = shadowOf(app).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val screen = Robolectric.buildActivity(Class.forName(asking.component!!.className) as Class<Activity>, asking).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val request = shadowOf(screen).lastRequestedPermission
        // Robolectric only records the request, so the test delivers the answer itself: one
        // PERMISSION_DENIED for each requested permission, with the recorded request code.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        shadowOf(Looper.getMainLooper()).idle()

        val settings = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // The settings offer must be a second dialog; !== compares identity, so the rationale
        // still on screen would not pass.
        assertTrue(settings !== rationale && settings.isShowing)
        assertTrue(shadowOf(settings).message.endsWith("You can grant them in app settings."))
    }

    @Test
    fun deleteConfirmRemovesCardAndItsFiles() {
        val id = SavedCards.save(app, "Ann Lee", "+15550100", "ann@example.com")
        val details = open(id)
        // The card's image path is relative to filesDir; asserting the file exists first is what
        // lets the later check prove that deleting the card removed it.
        val picture = File(app.filesDir, ServiceProvider.provideCardSource(app).getCard(id)!!.image.path)
        assertTrue(picture.exists())

        tap(details, R.id.fragment_card_details_delete)
        // The delete dialog has its own layout, so its confirm view is found by id on the latest
        // dialog rather than as an AlertDialog button.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_delete_confirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(id in savedIds())
        assertFalse(picture.exists())
        // isFinishing shows that the details screen closed itself after the delete.
        assertTrue(details.isFinishing)
    }

    @Test
    fun deleteCancelKeepsCard() {
        val id = SavedCards.save(app, "Ann Lee", "+15550100", "ann@example.com")
        val details = open(id)
        tap(details, R.id.fragment_card_details_delete)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.dialog_delete_cancel).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Cancel must dismiss the dialog and leave both the stored card and the details screen in
        // place.
        assertFalse(dialog.isShowing)
        assertTrue(id in savedIds())
        assertFalse(details.isFinishing)
    }

    @Test
    fun swipeFromLeftEdgeClosesDetails() {
        val details = open(SavedCards.save(app, "Ann Lee", "+15550100", "ann@example.com"))
        val root = details.window.decorView
        val start = SystemClock.uptimeMillis()
        val y = root.height / 2f
        (0..12).forEach { step ->
            val action = when (step) { 0 -> MotionEvent.ACTION_DOWN; 12 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            // Thirteen events are sent 16 ms apart: DOWN at step 0, UP at step 12 and MOVE in
            // between. x starts 2 px from the left edge and grows by width/20 per step. For a
            // decor view 1233 px wide (411dp at xxhdpi), step 12 lands at 2 + 12*1233/20 ≈ 741.8
            // px.
            val event = MotionEvent.obtain(start, start + step * 16L, action, 2f + step * root.width / 20f, y, 0)
            root.dispatchTouchEvent(event)
            // recycle hands the obtained event back to the pool once it has been dispatched.
            event.recycle()
        }
        // The content settles off screen as the frames are drawn.
        val frame = android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888))
        // idleUntil keeps polling until the activity finishes, and every poll draws the decor view
        // onto the 1x1 canvas.
        assertTrue(SavedCards.idleUntil { root.draw(frame); details.isFinishing })
    }
}
