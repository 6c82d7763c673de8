/*
 * Opens EditCardActivity for a card that has only a photo and starting fields, then checks the
 * required name, saving, the labels of rows the list reuses, and text read from the photo. open
 * builds the activity from createIntent and idles the main looper. inputs returns the input of
 * each laid-out field row in adapter order, and save clicks the save button and idles. After a
 * successful save, the card_id of the started details intent loads the stored card back from the
 * card source.
 */
package com.gardevia.zipcardscan.presentation.editcard

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import android.os.Looper
import android.support.design.widget.TextInputLayout
import android.support.v7.widget.RecyclerView
import android.text.InputType
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import com.gardevia.zipcardscan.AppRun
import com.gardevia.zipcardscan.R
import com.gardevia.zipcardscan.SavedCards
import com.gardevia.zipcardscan.core.ServiceProvider
import com.gardevia.zipcardscan.core.model.CardField
import com.gardevia.zipcardscan.core.model.CardPhoto
import com.gardevia.zipcardscan.core.model.FieldType
import com.gardevia.zipcardscan.presentation.carddetails.CardDetailsActivity
import com.gardevia.zipcardscan.presentation.editcard.ocr.FieldsDisplayView
import com.gardevia.zipcardscan.presentation.editcard.ocr.TextBlockGraphic
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
import java.util.concurrent.TimeUnit

/** The edit screen of a new card: the name it requires, saving, and the text read off its photo. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditCardJobTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppRun.prepareDevice()
        SavedCards.newProcess()
    }

    private fun open(photo: CardPhoto, fields: ArrayList<CardField>): Activity {
        // createIntent gets -1 as the card id, together with the photo and the fields to start
        // from.
        val edit = Robolectric.buildActivity(EditCardActivity::class.java, EditCardActivity.createIntent(app, -1, photo, fields)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return edit
    }

    /** The field inputs, the name's first. */
    private fun inputs(edit: Activity): List<EditText> {
        val fields = edit.findViewById<RecyclerView>(R.id.fragment_edit_card_recycler)
        // Only rows the RecyclerView has laid out are returned, so a long form that is scrolled
        // yields just the visible inputs.
        return (0 until fields.childCount).map { fields.getChildAt(it).findViewById(R.id.adapter_field_item_input) }
    }

    private fun save(edit: Activity) {
        edit.findViewById<View>(R.id.fragment_edit_card_save).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun emptyNameIsRefusedThenSaveStoresTheCardAndOpensItsDetails() {
        val photo = SavedCards.cameraPhoto(app)
        val edit = open(photo, arrayListOf(CardField("", "+15550100", FieldType.PHONE)))

        save(edit)
        // Saving with an empty name puts "Can't be empty" in the name input's hint and starts no
        // activity.
        assertEquals("Can't be empty", inputs(edit)[0].hint.toString())
        assertNull(shadowOf(app).nextStartedActivity)

        inputs(edit)[0].setText("Ann Lee")
        save(edit)
        val details = shadowOf(app).nextStartedActivity
        assertEquals(CardDetailsActivity::class.java.name, details.component!!.className)
        val card = ServiceProvider.provideCardSource(app).getCard(details.getIntExtra("card_id", -1))!!
        // Empty contents are filtered out, so only the two filled fields are compared, in field
        // order.
        assertEquals(listOf("Ann Lee", "+15550100"), card.fields.map { it.content }.filter { it.isNotEmpty() })
        // After the save, the image lives under saved/ in filesDir and the camera photo it came
        // from is deleted.
        assertTrue(card.image.path, card.image.path.startsWith("saved/") && File(app.filesDir, card.image.path).exists())
        assertFalse(File(app.filesDir, photo.path).exists())
    }

    @Test
    @Config(qualifiers = "w320dp-h240dp-xxhdpi")
    fun labelsStayWithTheirFieldsWhenTheListScrollsDuringAnError() {
        val edit = open(SavedCards.cameraPhoto(app), arrayListOf(CardField("", "+15550100", FieldType.PHONE)))
        save(edit)
        // Two rows show; scrolled to its end while the empty name shows its error, the list hands that row on to the last field.
        val fields = edit.findViewById<RecyclerView>(R.id.fragment_edit_card_recycler)
        // 10000 px is far more than the list can scroll, so scrollBy stops at the end.
        fields.scrollBy(0, 10000)
        // Runs the main-looper work due within two seconds, so the scroll and any rebinding settle
        // before the labels are read.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        // The seven labels are in adapter order, starting with the required-person label. Each
        // visible row's TextInputLayout hint must equal the label at that row's adapter position.
        val labels = listOf(R.string.field_person_required, R.string.field_phone, R.string.field_email, R.string.field_company,
                R.string.field_position, R.string.field_address, R.string.field_website).map { app.getString(it) }
        (0 until fields.childCount).map { fields.getChildAt(it) }.forEach {
            assertEquals(labels[fields.getChildAdapterPosition(it)], it.findViewById<TextInputLayout>(R.id.adapter_field_item_layout).hint.toString())
        }
    }

    @Test
    fun textOfThePhotoFillsTheFieldsAndATappedBoxGoesIntoTheFocusedField() {
        // No fields are passed, so any input that fills comes from text read off the 800x560
        // picture built from the three strings.
        val edit = open(SavedCards.cameraPhoto(app, SavedCards.picture(800, 560, "Ann Lee", "+1 555 123 4567", "ann.lee@example.com")), arrayListOf())
        val preview = edit.findViewById<FieldsDisplayView>(R.id.fragment_edit_card_preview_image)
        @Suppress("UNCHECKED_CAST")
        val boxes = FieldsDisplayView::class.java.getDeclaredField("graphics").apply { isAccessible = true }.get(preview) as Set<TextBlockGraphic>
        // Waits until at least one input has text and the preview holds recognised boxes.
        assertTrue(SavedCards.idleUntil { inputs(edit).any { it.text.isNotEmpty() } && boxes.isNotEmpty() })
        val texts = inputs(edit).map { it.text.toString() }
        // The phone must arrive with its spaces removed: "+1 555 123 4567" becomes "+15551234567".
        assertTrue(texts.toString(), "+15551234567" in texts && "ann.lee@example.com" in texts)
        // The e-mail field's words are not capitalised.
        assertEquals(0, inputs(edit).single { it.text.toString() == "ann.lee@example.com" }.inputType and InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        // Exactly three boxes, one per string drawn on the picture; the failure message lists
        // their texts.
        assertEquals(boxes.map { it.line!!.text }.toString(), 3, boxes.size)

        // Drawn once, the view knows the scale from the picture to the screen.
        preview.draw(Canvas(Bitmap.createBitmap(preview.width, preview.height, Bitmap.Config.ARGB_8888)))
        val box = boxes.single { it.line!!.text == "Ann Lee" }
        // mapRect turns the line's bounding box from picture coordinates into view coordinates,
        // which needs the draw just above.
        val name = box.mapRect(RectF(box.line!!.boundingBox))
        // The event points are the box centre plus the view's position on screen.
        val at = IntArray(2).also { preview.getLocationOnScreen(it) }
        // Focus goes to the name input first, because a tapped box fills the focused field.
        inputs(edit)[0].requestFocus()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            // A DOWN and an UP at the same point, both with time 0, form the tap.
            val event = MotionEvent.obtain(0, 0, it, at[0] + name.centerX(), at[1] + name.centerY(), 0)
            preview.dispatchTouchEvent(event)
            event.recycle()
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Ann Lee", inputs(edit)[0].text.toString())
    }
}
