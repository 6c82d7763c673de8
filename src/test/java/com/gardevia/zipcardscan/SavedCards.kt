package com.gardevia.zipcardscan

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.GridView
import com.gardevia.coroutines.result.Result
import com.gardevia.documentdetection.result.DetectedRectangle
import com.gardevia.zipcardscan.core.ServiceProvider
import com.gardevia.zipcardscan.core.model.CardField
import com.gardevia.zipcardscan.core.model.CardPhoto
import com.gardevia.zipcardscan.core.model.FieldType
import com.gardevia.zipcardscan.core.model.ProcessResult
import com.gardevia.zipcardscan.presentation.carddetails.CardDetailsActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.util.concurrent.TimeUnit

/** Test fixture: business cards saved through the app's own save path (as the edit screen saves them). */
object SavedCards {

    /**
     * Object init runs on first use of the fixture, before any picture is cropped.
     */
    init {
        // The app loads OpenCV when its first screen (MainActivity) starts; pictures are cropped with it.
        System.loadLibrary("opencv_java3")
    }

    /**
     * A fresh app process for each test: Robolectric gives every test a new application (and files
     * folder), while the app's stores and FileProvider keep the first one they saw for the whole process.
     */
    fun newProcess() {
        // Clearing the static instances makes the next use build the stores on the current test's
        // application.
        listOf(com.gardevia.common.io.AssetFileStore::class.java, com.gardevia.media.GalleryImageStore::class.java,
                com.gardevia.zipcardscan.data.card.realm.RealmCardRepository::class.java,
                com.gardevia.zipcardscan.data.card.FallbackCardRepository::class.java).forEach {
            it.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
        // FileProvider's cache and Realm's store map still hold entries of the earlier
        // application, so they are emptied too.
        listOf(android.support.v4.content.FileProvider::class.java to "sCache", io.realm.Realm::class.java to "STORES").forEach { (type, field) ->
            (type.getDeclaredField(field).apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        }
    }

    /** A card picture: a light card with three dark text lines (bars, or these [lines] written) on a darker background. */
    fun picture(width: Int = 800, height: Int = 560, vararg lines: String): ByteArray {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.rgb(60, 70, 80))
        // The card spans the middle 3/4 of the width and 2/3 of the height: at 800x560,
        // (100,93)–(700,466).
        canvas.drawRect(Rect(width / 8, height / 6, width * 7 / 8, height * 5 / 6), Paint().apply { color = Color.rgb(245, 245, 240) })
        val ink = Paint().apply { color = Color.rgb(20, 20, 20) }
        // Bars are drawn only when no lines are given: each is 1/20 of the height, their rows 1/6
        // apart.
        if (lines.isEmpty()) (0..2).forEach { canvas.drawRect(Rect(width / 5, height / 4 + it * height / 6, width * 3 / 5, height / 4 + it * height / 6 + height / 20), ink) }
        ink.apply { textSize = height / 14f; isAntiAlias = true; typeface = android.graphics.Typeface.SANS_SERIF }
        lines.forEachIndexed { i, line -> canvas.drawText(line, width / 5f, height / 4f + height / 20f + i * height / 6f, ink) }
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
    }

    /** A picture as the camera saves it under camera/, with the corners of its card. */
    fun cameraPhoto(context: Context, picture: ByteArray = picture()): CardPhoto {
        // Saved through the app's temp photo use case so the file lands where camera pictures do;
        // the cast fails the fixture on a Failure.
        val saved = runBlocking { ServiceProvider.provideTempPhotoUseCase(context).saveCameraImage(ProcessResult(picture, CardPhoto())) }
        // Fixed corners, about those of the card in the default 800x560 picture.
        return CardPhoto(path = (saved as Result.Success).data, rectangle = DetectedRectangle.fromRect(Rect(100, 93, 700, 467)))
    }

    /** Saves a card with its picture and these fields, as the edit screen does; returns its id. */
    fun save(context: Context, name: String, phone: String, email: String): Int {
        val photo = cameraPhoto(context)
        val form = ServiceProvider.provideCardFieldsPresenter(context)
        form.createForm(photo, arrayListOf(CardField("", name, FieldType.PERSON_NAME),
                CardField("", phone, FieldType.PHONE), CardField("", email, FieldType.EMAIL)))
        return form.save()
    }

    /** The details screen of a saved card, once it shows the card's fields. */
    fun details(context: Context, cardId: Int): Activity {
        val activity = Robolectric.buildActivity(CardDetailsActivity::class.java,
                Intent(context, CardDetailsActivity::class.java).putExtra("card_id", cardId)).setup().get()
        // A details screen that never shows any rows fails the test here.
        assertTrue(idleUntil {
            (activity.findViewById<RecyclerView>(R.id.fragment_card_details_recycler).adapter?.itemCount ?: 0) > 0
        })
        return activity
    }

    /** Runs the main looper until [done] holds (background work may post to it), at most 10 s. */
    fun idleUntil(done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        // Checked once more so a condition met right at the deadline still counts.
        return done()
    }

    /** Picks the newest picture in the open gallery picker of [activity], as a user tapping its first cell. */
    fun pickFirstPicture(activity: FragmentActivity) {
        fun all(fragments: FragmentManager): List<Fragment> = fragments.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }
        // single(): exactly one dialog fragment must be open, searched through nested child
        // managers too.
        val picker = all(activity.supportFragmentManager).filterIsInstance<DialogFragment>().single()
        // The view tree is walked level by level, ending when a level has no children.
        val grid = generateSequence(listOf(picker.dialog!!.window!!.decorView)) { views -> views.flatMap { v ->
            (v as? ViewGroup)?.let { g -> (0 until g.childCount).map { g.getChildAt(it) } } ?: emptyList() }.takeIf { it.isNotEmpty() }
        }.flatten().filterIsInstance<GridView>().first()
        // The click comes with a freshly made view for position 0 and id 0.
        grid.performItemClick(grid.adapter.getView(0, null, grid), 0, 0)
    }
}
