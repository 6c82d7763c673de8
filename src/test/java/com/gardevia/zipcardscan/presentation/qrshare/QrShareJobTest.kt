/*
 * Robolectric tests of sharing a saved card as a QR code and of the QR screen's buttons. details
 * opens a card's details screen and waits until its enhanced picture is cached; qrText decodes
 * whatever QR bitmap the screen shows with ZXing. The two share tests run against StandInServer
 * and check the upload, the opened QrShareActivity and the decoded JSON, or the error toast when
 * the cached picture is gone. The last test registers ContactsStandIn partway through, so the same
 * "other options" tap first opens the contact editor and then shares a vCard.
 */
package com.gardevia.zipcardscan.presentation.qrshare

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.ContactsContract
import android.view.View
import android.widget.ImageView
import com.gardevia.common.io.AssetFileStore
import com.gardevia.zipcardscan.AppRun
import com.gardevia.zipcardscan.R
import com.gardevia.zipcardscan.SavedCards
import com.gardevia.zipcardscan.core.ServiceProvider
import com.gardevia.zipcardscan.util.getEnhancedFilePath
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertArrayEquals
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
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowToast
import server.StandInServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
class QrShareJobTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppRun.prepareDevice()
        SavedCards.newProcess()
    }

    /** The details screen of a new card, once it shows the card and has cached its cropped picture. */
    private fun details(cardId: Int): Activity {
        val activity = SavedCards.details(app, cardId)
        val photo = ServiceProvider.provideCardSource(app).getCard(cardId)!!.image
        // Waiting for the enhanced file keeps a later share from running before the picture it
        // uploads exists.
        assertTrue(SavedCards.idleUntil { File(app.filesDir, getEnhancedFilePath(photo)).exists() })
        return activity
    }

    private fun qrText(screen: Activity): String? {
        val image = screen.findViewById<ImageView>(R.id.fragment_share_qr_image)
        // Null until the image view holds a BitmapDrawable, which lets idleUntil poll for it.
        val bitmap = (image.drawable as? BitmapDrawable)?.bitmap ?: return null
        // Copies the ARGB pixels row by row, with the bitmap width as stride.
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        // The binarizer turns luminance into black and white for the reader; when no code is
        // found, decode throws NotFoundException rather than giving null.
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
    }

    @Test
    fun shareUploadsCardAndShowsItsQrCode() {
        StandInServer.start()
        try {
            val id = SavedCards.save(app, "Ann Lee", "+15550100", "ann@example.com")
            val details = details(id)
            details.findViewById<View>(R.id.fragment_card_details_share).performClick()
            // peekNextStartedActivity leaves the intent queued, so the poll does not consume it.
            assertTrue(SavedCards.idleUntil { shadowOf(app).peekNextStartedActivity() != null })

            val started = shadowOf(app).nextStartedActivity
            assertEquals(QrShareActivity::class.java.name, started.component!!.className)
            val url = started.getStringExtra("img_url")!!
            // The id is the URL's last path segment without ".jpg", the key under which the server
            // stored the upload.
            val imageId = url.substringAfterLast("/").removeSuffix(".jpg")
            assertTrue(StandInServer.requests.contains("POST api.example /zipcard/"))
            val photo = ServiceProvider.provideCardSource(app).getCard(id)!!.image
            // The uploaded bytes must equal the cached enhanced picture.
            assertArrayEquals(AssetFileStore.getFileStore(app).readFile(getEnhancedFilePath(photo)), StandInServer.images[imageId])

            val qrScreen = Robolectric.buildActivity(QrShareActivity::class.java, started).setup().get()
            assertTrue(SavedCards.idleUntil { qrText(qrScreen) != null })
            val json = qrText(qrScreen)!!
            // The JSON text is the failure message, so a mismatch shows what was encoded.
            assertTrue(json, json.contains("\"url\":\"$url\"") && json.contains("\"email\":\"ann@example.com\"")
                    && json.contains("\"number\":\"+15550100\"") && json.contains("\"name\":\"Ann Lee\""))
        } finally {
            StandInServer.stop()
        }
    }

    @Test
    fun failedUploadShowsAnErrorInsteadOfTheQrCode() {
        StandInServer.start()
        try {
            val id = SavedCards.save(app, "Ann Lee", "+15550100", "ann@example.com")
            val details = details(id)
            // Deleting the cached picture before the tap leaves nothing to upload, so the toast
            // appears and no screen starts.
            File(app.filesDir, getEnhancedFilePath(ServiceProvider.provideCardSource(app).getCard(id)!!.image)).delete()
            details.findViewById<View>(R.id.fragment_card_details_share).performClick()
            assertTrue(SavedCards.idleUntil { ShadowToast.getTextOfLatestToast() == "Share failed, please check internet connection." })
            assertEquals(null, shadowOf(app).nextStartedActivity)
        } finally {
            StandInServer.stop()
        }
    }

    /** The phone's contacts as far as the QR screen asks: one contact, found by its number. */
    class ContactsStandIn : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor =
                if (uri.toString().startsWith(ContactsContract.PhoneLookup.CONTENT_FILTER_URI.toString()))
                    MatrixCursor(arrayOf(ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID)).apply {
                        if (uri.lastPathSegment == "+15550100") addRow(arrayOf("Ann Lee", "7"))
                    }
                else MatrixCursor(arrayOf(ContactsContract.Contacts.LOOKUP_KEY)).apply { addRow(arrayOf("ann-key")) }
        /**
         * Type, insert, delete and update do nothing; the QR screen only queries.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun qrScreenSavesPictureAddsAndSharesContact() {
        // The screen reads contacts and writes to shared storage, so these permissions are granted
        // up front.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val id = SavedCards.save(app, "Ann Lee", "+15550100", "ann@example.com")
        details(id)
        // The intent is built with a fixed image URL, so this test needs no upload or server.
        val qrScreen = Robolectric.buildActivity(QrShareActivity::class.java, QrShareActivity.createIntent(app, id, "https://api.example/cards/1.jpg")).setup().get()
        assertTrue(SavedCards.idleUntil { qrText(qrScreen) != null })
        // Taps a view and runs the work the tap posted.
        fun tap(viewId: Int) {
            qrScreen.findViewById<View>(viewId).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }

        tap(R.id.fragment_share_save_to_gallery)
        val album = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ZipCards")
        // Saving puts exactly one picture in the ZipCards folder under the public Pictures folder.
        assertEquals(1, album.listFiles()?.size)

        tap(R.id.fragment_share_add_to_contacts)
        val insert = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_INSERT, insert.action)
        // The contact editor gets the card's number.
        assertEquals("+15550100", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE))

        // Not yet in the phone's contacts: the app says so and opens the contact editor.
        tap(R.id.fragment_share_other_options)
        assertEquals(Intent.ACTION_INSERT, shadowOf(app).nextStartedActivity.action)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Contact not found."))

        // Queries to the contacts authority now reach ContactsStandIn, so the number is found and
        // the tap shares instead.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, Robolectric.setupContentProvider(ContactsStandIn::class.java))
        tap(R.id.fragment_share_other_options)
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/x-vcard", share.type)
        // The vCard is addressed by the lookup key from the second query, appended to
        // CONTENT_VCARD_URI.
        assertEquals(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, "ann-key"), share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }
}
