/*
 * Drives the photo editor reached from the edit screen of a saved card. The tests cover filter and
 * rotate, discarding on back, replacing the photo from the gallery, reading a content Uri, and
 * dragging a crop corner with the magnifier. openPhotoEditor opens EditCardActivity with the
 * card_id extra, taps the image, takes the intent started for a result and builds
 * EditPhotoActivity from it. resultPhoto checks that the editor finished with RESULT_OK and reads
 * the CardPhoto from its result intent. To carry a result back, a test hands that intent to the
 * edit screen with receiveResult before saving the card.
 */
package com.gardevia.zipcardscan.presentation.editphoto

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.support.v4.app.FragmentActivity
import android.support.v4.content.FileProvider
import android.support.v7.app.AlertDialog
import android.view.MotionEvent
import android.view.View
import com.gardevia.documentdetection.crop.widget.CropPointsView
import com.gardevia.media.GalleryImageStore
import com.gardevia.zipcardscan.AppRun
import com.gardevia.zipcardscan.R
import com.gardevia.zipcardscan.SavedCards
import com.gardevia.zipcardscan.core.ServiceProvider
import com.gardevia.zipcardscan.core.model.CardPhoto
import com.gardevia.zipcardscan.core.model.ImageFilter
import com.gardevia.zipcardscan.presentation.cropphoto.CropPhotoActivity
import com.gardevia.zipcardscan.presentation.editcard.EditCardActivity
import com.gardevia.zipcardscan.presentation.widgets.zoom.ZoomView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditPhotoJobTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppRun.prepareDevice()
        SavedCards.newProcess()
    }

    private fun tap(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The edit screen of a saved card, the intent it opened the photo editor with, and the photo editor. */
    private fun openPhotoEditor(cardId: Int): Triple<Activity, Intent, Activity> {
        val edit = Robolectric.buildActivity(EditCardActivity::class.java,
                Intent(app, EditCardActivity::class.java).putExtra("card_id", cardId)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        tap(edit, R.id.fragment_edit_image)
        // nextStartedActivityForResult keeps the request, so receiveResult can later answer the
        // edit screen with it.
        val request = shadowOf(edit).nextStartedActivityForResult
        assertEquals(EditPhotoActivity::class.java.name, request.intent.component!!.className)
        val editor = Robolectric.buildActivity(EditPhotoActivity::class.java, request.intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return Triple(edit, request.intent, editor)
    }

    private fun resultPhoto(editor: Activity): CardPhoto {
        assertTrue(editor.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
        // The !! fails the test if the result intent yields no photo.
        return EditPhotoActivity.getCardPhotoFromIntent(shadowOf(editor).resultIntent)!!
    }

    @Test
    fun filterAndRotateSavedBackToCard() {
        val id = SavedCards.save(app, "Ann Lee", "+15550100", "ann@example.com")
        val before = ServiceProvider.provideCardSource(app).getCard(id)!!.image
        val (edit, request, editor) = openPhotoEditor(id)

        tap(editor, R.id.fragment_edit_card_photo_filter)
        tap(editor, R.id.fragment_edit_card_photo_rotate)
        tap(editor, R.id.fragment_edit_card_photo_save)
        val photo = resultPhoto(editor)
        // After one filter tap the result's filter must be NONE, and the rotate tap must give a
        // rotation that differs from the stored one.
        assertEquals(ImageFilter.NONE, photo.filter)
        assertNotEquals(before.rotation, photo.rotation)

        // Delivers the editor's result to the edit screen with the original request; saving the
        // card must then store that filter and rotation.
        shadowOf(edit).receiveResult(request, Activity.RESULT_OK, shadowOf(editor).resultIntent)
        tap(edit, R.id.fragment_edit_card_save)
        val saved = ServiceProvider.provideCardSource(app).getCard(id)!!.image
        assertEquals(ImageFilter.NONE, saved.filter)
        assertEquals(photo.rotation, saved.rotation)
    }

    @Test
    fun backWithChangesAsksToDiscard() {
        val (_, _, editor) = openPhotoEditor(SavedCards.save(app, "Ann Lee", "+15550100", "ann@example.com"))
        tap(editor, R.id.fragment_edit_card_photo_rotate)
        // With a pending rotation, back shows a dialog instead of finishing, and its positive
        // button leaves with RESULT_CANCELED.
        editor.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing && !editor.isFinishing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(editor.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).resultCode)

        // An editor for a second card with no changes must finish on back straight away, without a
        // dialog.
        val (_, _, untouched) = openPhotoEditor(SavedCards.save(app, "Bo Chen", "", ""))
        untouched.onBackPressed()
        assertTrue(untouched.isFinishing)
    }

    @Test
    fun galleryPictureReplacesPhoto() {
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        val pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).apply { mkdirs() }
        // A 600x900 picture in the public Pictures folder, for pickFirstPicture to choose.
        File(pictures, "other.jpg").writeBytes(SavedCards.picture(600, 900))
        val (_, _, editor) = openPhotoEditor(SavedCards.save(app, "Ann Lee", "+15550100", "ann@example.com"))
        tap(editor, R.id.fragment_edit_card_photo_gallery)
        SavedCards.pickFirstPicture(editor as FragmentActivity)
        // The picked picture is expected to land in filesDir/edit, so the test waits until that
        // folder lists a file.
        assertTrue(SavedCards.idleUntil { File(app.filesDir, "edit").list()?.isNotEmpty() == true })
        shadowOf(Looper.getMainLooper()).idle()
        tap(editor, R.id.fragment_edit_card_photo_save)
        val photo = resultPhoto(editor)
        assertTrue(photo.path, photo.path.startsWith("edit/"))
        assertTrue(File(app.filesDir, photo.path).exists())
    }

    @Test
    fun galleryFileThatIsNoPictureShowsAnError() {
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        val pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).apply { mkdirs() }
        // Text bytes under a .jpg name, so the gallery pick cannot be read as a picture and the
        // failure toast is awaited.
        File(pictures, "broken.jpg").writeText("not a picture")
        val (_, _, editor) = openPhotoEditor(SavedCards.save(app, "Ann Lee", "+15550100", "ann@example.com"))
        tap(editor, R.id.fragment_edit_card_photo_gallery)
        SavedCards.pickFirstPicture(editor as FragmentActivity)
        assertTrue(SavedCards.idleUntil { ShadowToast.getTextOfLatestToast() == "Fetch from Gallery failed." })
    }

    @Test
    fun pictureFromAContentUriIsRead() {
        val file = File(app.filesDir, "picked.jpg").apply { writeBytes(SavedCards.picture(600, 900)) }
        val uri = FileProvider.getUriForFile(app, app.getString(R.string.file_provider_authority), file)
        // compressImage takes the Uri as a string. A FileProvider content Uri for a file in
        // filesDir, using the app's provider authority, must give a non-null result.
        assertNotNull(GalleryImageStore(app).compressImage(uri.toString()))
    }

    @Test
    fun dragCornerWithMagnifierAndCropWithIt() {
        val (_, _, editor) = openPhotoEditor(SavedCards.save(app, "Ann Lee", "+15550100", "ann@example.com"))
        tap(editor, R.id.fragment_edit_card_photo_crop)
        val request = shadowOf(editor).nextStartedActivityForResult
        assertEquals(CropPhotoActivity::class.java.name, request.intent.component!!.className)
        val crop = Robolectric.buildActivity(CropPhotoActivity::class.java, request.intent).setup().get()
        val corners = crop.findViewById<CropPointsView>(R.id.polygon_points_view)
        // Waits for the crop view to hold all four corner points.
        assertTrue(SavedCards.idleUntil { corners.points.size == 4 })
        val topLeft = corners.points.getValue(0)
        // The top-left corner starts at x 100, within 2.
        assertEquals(100f, topLeft.x, 2f)

        val polygon = crop.findViewById<View>(R.id.crop_polygon_container)
        val zoom = crop.findViewById<ZoomView>(R.id.fragment_crop_zoom_left)
        // toViewPoint converts the corner into the view coordinates that the touch events need.
        val at = corners.toViewPoint(topLeft)
        val start = SystemClock.uptimeMillis()
        fun touch(action: Int, x: Float, y: Float) {
            val event = MotionEvent.obtain(start, SystemClock.uptimeMillis(), action, x, y, 0)
            polygon.dispatchTouchEvent(event)
            event.recycle()
            // Every event shares the downTime start, and 400 ms of main-looper time runs after
            // each one, so delayed work such as showing the magnifier happens between events.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400))
        }
        touch(MotionEvent.ACTION_DOWN, at.x, at.y)
        // Two moves of 20 by 15 px each drag the corner 40 by 30 px in all.
        touch(MotionEvent.ACTION_MOVE, at.x + 20, at.y + 15)
        touch(MotionEvent.ACTION_MOVE, at.x + 40, at.y + 30)
        // During the drag the left zoom view must be visible, almost opaque and showing a
        // drawable.
        assertEquals(View.VISIBLE, zoom.visibility)
        assertTrue(zoom.alpha > 0.9f && zoom.drawable != null)
        touch(MotionEvent.ACTION_UP, at.x + 40, at.y + 30)
        val moved = corners.points.getValue(0)
        // After the UP, the corner must have moved by more than 10 on both axes from where it
        // started.
        assertTrue(moved.x > topLeft.x + 10 && moved.y > topLeft.y + 10)

        tap(crop, R.id.fragment_crop_accept_btn)
        assertTrue(crop.isFinishing)
        // The crop result is passed back to the editor; this overload takes the request intent
        // rather than the request object.
        shadowOf(editor).receiveResult(request.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        tap(editor, R.id.fragment_edit_card_photo_save)
        val cropped = resultPhoto(editor).rectangle
        // The saved photo's crop rectangle must start at the moved corner, within 2 on each axis.
        assertEquals(moved.x.toDouble(), cropped.topLeft.first.toDouble(), 2.0)
        assertEquals(moved.y.toDouble(), cropped.topLeft.second.toDouble(), 2.0)
    }
}
