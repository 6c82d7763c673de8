/*
 * Opens the system contact editor or shares a contact as a vCard, using the values in an
 * AddContactEntity. Both public entry points first ask PermissionHelper for READ_CONTACTS and do
 * their work only in the granted callback. The phone number is the key: queryContactIdByPhone
 * finds a row _ID through PhoneLookup, and queryLookupKey turns that id into a lookup key to build
 * a contact URI. An empty id means no match, which leads to an insert form, while a found id leads
 * to viewing that contact or sharing its vCard. Each method catches its own exceptions, logging
 * most of them, and returns empty or does nothing instead of throwing.
 */
package com.gardevia.contact

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.provider.ContactsContract
import com.gardevia.common.logException
import com.gardevia.common.showShortToast
import com.gardevia.permission.PermissionHelper
import com.gardevia.zipcardscan.R

object ContactHelper {

    /**
     * Resolves a contact row _ID to its LOOKUP_KEY by reading the single projected column of the
     * first matching row; an unmatched id or any failure during the query returns an empty string.
     */
    private fun Context.queryLookupKey(lookupId: String): String {
        var lookupKey = ""
        var cursor: Cursor? = null
        try {
            cursor = contentResolver.query(
                ContactsContract.Contacts.CONTENT_URI,
                arrayOf(ContactsContract.Contacts.LOOKUP_KEY),
                ContactsContract.Contacts._ID + " = " + lookupId,
                null,
                null
            )
            if (cursor.moveToFirst()) {
                lookupKey = cursor.getString(0)
            }
        } catch (e: Exception) {
            logException(e)
        } finally {
            // Closed in finally so the cursor is released even when reading the row throws.
            cursor?.close()
        }
        return lookupKey
    }

    /**
     * Returns, as a string, the _ID of a contact whose number matches phoneNumber, or an empty
     * string when nothing matches or the query fails.
     */
    private fun queryContactIdByPhone(activity: Activity, phoneNumber: String): String {
        var lookupId = ""
        try {
            // Uri.encode keeps characters such as plus signs and spaces in the number from
            // breaking the appended path segment.
            val filterUri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber)
            )
            val lookupProjection = arrayOf(
                ContactsContract.PhoneLookup.DISPLAY_NAME,
                ContactsContract.PhoneLookup._ID
            )
            // A null cursor from the provider skips this block and leaves the id empty.
            activity.contentResolver.query(filterUri, lookupProjection, null, null, null)?.let { cursor ->
                try {
                    // The last matching row wins
                    while (cursor.moveToNext()) {
                        cursor.getString(
                            cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME)
                        )
                        lookupId =
                            cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID))
                    }
                } catch (e: Exception) {
                    logException(e)
                } finally {
                    cursor.close()
                }
            }
        } catch (e: Exception) {
            logException(e)
        }
        return lookupId
    }

    /**
     * Runs the READ_CONTACTS permission flow and opens the contact editor only in the granted
     * callback; onDialog is passed through to PermissionHelper.
     */
    fun addContact(activity: Activity, contactEntity: AddContactEntity, onDialog: (Dialog) -> Unit) {
        try {
            PermissionHelper.requestPermission(activity,
                Manifest.permission.READ_CONTACTS,
                "Contacts",
                "This allows " + activity.getString(R.string.const_app_name) + " to let you add and edit new contacts to your address book.",
                {
                    openContactEditor(activity, contactEntity)
                }, {

                }, onDialog = onDialog
            )
        } catch (e: Exception) {
            logException(e)
        }
    }

    private fun openContactEditor(activity: Activity, contactEntity: AddContactEntity) {
        try {
            val contactId = queryContactIdByPhone(activity, contactEntity.phone)
            // An empty id means no contact has this phone, so an insert form is opened; otherwise
            // the existing contact is viewed. For example, a phone that matches row 42 gives
            // ACTION_VIEW on that contact's lookup URI.
            val action = if (contactId.isEmpty()) Intent.ACTION_INSERT else Intent.ACTION_VIEW
            val intent = Intent(action)
            if (contactId.isEmpty()) {
                intent.type = ContactsContract.Contacts.CONTENT_TYPE
                intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                intent.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK)
            } else {
                val lookupKey = activity.queryLookupKey(contactId)
                // The id comes from the numeric _ID column, so toLong parses it, and the lookup
                // URI pairs it with the key from queryLookupKey.
                val uri = ContactsContract.Contacts.getLookupUri(contactId.toLong(), lookupKey)
                intent.setDataAndType(uri, ContactsContract.Contacts.CONTENT_ITEM_TYPE)
            }


            // These Insert extras are added to both the insert and the view intent.
            intent.putExtra(ContactsContract.Intents.Insert.NAME, contactEntity.name)
            intent.putExtra(ContactsContract.Intents.Insert.COMPANY, contactEntity.company)
            intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, contactEntity.position)
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, contactEntity.phone)


            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, contactEntity.email)

            // Insert has no dedicated website extra, so the website goes in as a Data row list
            // under Insert.DATA, tagged with the Website MIME type and TYPE_HOME.
            val list = ArrayList<ContentValues>()
            val website = ContentValues()
            website.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
            website.put(ContactsContract.CommonDataKinds.Website.URL, contactEntity.website)
            website.put(ContactsContract.CommonDataKinds.Website.TYPE, ContactsContract.CommonDataKinds.Website.TYPE_HOME)

            list.add(website)

            intent.putExtra(ContactsContract.Intents.Insert.DATA, list)
            // Asks the contacts editor to close itself once the save completes.
            intent.putExtra("finishActivityOnSaveCompleted", true)
            activity.startActivity(intent)
        } catch (e: Exception) {
            logException(e)
        }
    }

    /**
     * Tells the user that a contact must be saved before it can be shared, then opens the editor
     * prefilled from the entity so it can be saved.
     */
    private fun handleContactNotFound(activity: Activity, contactEntity: AddContactEntity): Dialog? {
        try {
            activity.showShortToast("Contact not found.\nFor share option, you need to save it to Contacts.")
            openContactEditor(activity, contactEntity)
        } catch (e: Exception) { }
        return null
    }

    /**
     * Shares the contact as a vCard stream: the lookup key is appended to CONTENT_VCARD_URI and
     * the send intent goes through a chooser.
     */
    private fun startVcardShare(context: Context, lookupId: String) {
        try {
            val lookupKey = context.queryLookupKey(lookupId)
            val uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey)
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "text/x-vcard"
                putExtra(Intent.EXTRA_STREAM, uri)
                putExtra(Intent.EXTRA_SUBJECT, "Share contact")
            }
            context.startActivity(Intent.createChooser(shareIntent, "Share via"))
        } catch (e: Exception) {
            logException(e)
        }
    }

    /**
     * Requests READ_CONTACTS, then looks the contact up by the entity's phone; a match is shared
     * as a vCard, and no match sends the user to the editor to save it first.
     */
    fun shareContact(
        activity: Activity,
        contact: AddContactEntity,
        onDialog: (Dialog) -> Unit
    ) {
        try {
            PermissionHelper.requestPermission(
                activity = activity,
                permission = Manifest.permission.READ_CONTACTS,
                title = "Contacts",
                description = "This allows ${activity.getString(R.string.const_app_name)} to let you share contacts from your address book.",
                onGranted = {
                    val lookupId = queryContactIdByPhone(activity, contact.phone)
                    if (lookupId.isEmpty()) {
                        val dialog = handleContactNotFound(activity, contact)
                        if (dialog != null) onDialog(dialog)
                    } else {
                        startVcardShare(activity, lookupId)
                    }
                },
                {},
                onDialog = onDialog
            )
        } catch (e: Exception) {
            logException(e)
        }
    }
}
