/*
 * Keeps an editable current card form, rebuilt on load into a fixed seven-field default layout
 * whose fields are matched by type. getCard or createForm must run first. Until then the edit
 * methods change nothing and return false or null, except setCardPhoto, which still sets the
 * modified flag. Each edit path sets that flag, and save writes only when it is set. Saving
 * converts the form with toRealmCard, moves a camera or edit image to its saved path, and stores
 * the card through the repository. Validators and matchers are picked by field type.
 */
package com.gardevia.zipcardscan.core.form.presenter

import com.gardevia.common.collection.hasIndex
import com.gardevia.common.io.FileStore
import com.gardevia.common.log
import com.gardevia.common.logException
import com.gardevia.zipcardscan.core.form.base.CardDataAdapter
import com.gardevia.zipcardscan.core.form.matcher.spi.FieldMatcher
import com.gardevia.zipcardscan.core.form.presenter.validator.FieldValidator
import com.gardevia.zipcardscan.core.model.Card
import com.gardevia.zipcardscan.core.model.CardField
import com.gardevia.zipcardscan.core.model.CardPhoto
import com.gardevia.zipcardscan.core.model.FieldType
import com.gardevia.zipcardscan.core.util.clearTempFolders
import com.gardevia.zipcardscan.core.util.isCameraOrEditPath
import com.gardevia.zipcardscan.core.util.savedPath
import com.gardevia.zipcardscan.core.util.toRealmCard
import com.gardevia.zipcardscan.data.card.CardRepository

class CardFieldsPresenter(mCardSource: CardRepository, mIoService: FileStore, mValidators: ArrayList<FieldValidator>,
                          mMatchers: ArrayList<FieldMatcher>)
    : CardDataAdapter(mCardSource), CardFieldsContract {

    private var baseForm : Card? = null
    private var currentForm : Card? = null
    /**
     * Nothing in this class sets this back to false, so once set, every later save writes again.
     */
    private var modified : Boolean = false

    private val cardSource: CardRepository = mCardSource
    private val ioService = mIoService
    private val validators : ArrayList<FieldValidator> = mValidators
    private val matchers : ArrayList<FieldMatcher> = mMatchers

    /**
     * Returns a new default list in fixed order, copying content into the first default of the
     * same type. Unknown types are logged and dropped, and for a repeated type the last one wins.
     * For example, [EMAIL "a@b", PHONE "1"] gives phone "1" at index 1, email "a@b" at index 2,
     * and the rest empty.
     */
    private fun mergeFieldValues(fields: ArrayList<CardField>): ArrayList<CardField> {
        val defaultFields : ArrayList<CardField> = buildDefaultFields()

        fields.forEach { field ->
            val index = defaultFields.indexOfFirst { it.type == field.type }
            if (index >= 0) {
                defaultFields[index].content = field.content
            } else {
                log("Can't find $field")
            }
        }

        return defaultFields
    }

    private fun updateField(index: Int, value: String) : Boolean {
        val fields = currentForm?.fields

        // A case-sensitive equal value counts as no change, so retyping the same text leaves the
        // modified flag alone.
        if (fields != null && fields.hasIndex(index) && !fields[index].content.equals(value, ignoreCase = false)) {
            fields[index].content = value
            return true
        }

        return false
    }

    /**
     * Returns -1 when nothing is modified or no form is loaded. The stored image path is replaced
     * only when saveImage returns a non-empty path.
     */
    private fun saveCard() : Int {
        if (modified) {
            val card = currentForm?.toRealmCard()

            if (card != null) {
                val path = saveImage()

                if (path.isNotEmpty())
                    card.image?.path = path

                return cardSource.saveCard(card).toInt()
            }
        }
        return -1
    }

    //region Image handle
    private fun isValidImagePath()
        = (currentForm?.image?.path ?: "").isCameraOrEditPath()

    /**
     * Returns an empty string for a path that is not a camera or edit path, or when the move
     * throws. The finally block runs cleanup on every exit, including the early return.
     */
    private fun saveImage() : String {
        try {
            if (!isValidImagePath()) return ""

            val imagePath = currentForm?.image?.path ?: ""
            // Only the file name is kept, so "dir/x.jpg" becomes "x.jpg".savedPath().
            val saveTo = imagePath.substringAfterLast("/").savedPath()

            ioService.moveFiles(arrayListOf(imagePath), arrayListOf(saveTo))
            return saveTo
        } catch (e : Exception) {} finally {
            cleanup()
        }

        return ""
    }
    //endregion

    //region CardFieldsContract implementation
    override fun createForm(cardPhoto: CardPhoto?, fields: ArrayList<CardField>): Card {
        modified = true

        baseForm = Card()
        baseForm!!.fields = mergeFieldValues(fields)
        // Stores a copy of the given photo, or an empty photo when it is null.
        baseForm!!.image = cardPhoto?.copy() ?: CardPhoto()

        currentForm = baseForm?.copy()

        return currentForm!!
    }

    override fun getCard(index: Int): Card? {
        // On a miss, both forms are built from defaults and marked modified, and null is returned.
        // On a hit, the returned card itself has its fields swapped for the merged list.
        val card = super.getCard(index)

        if (card == null) {
            modified = true

            baseForm = Card()
            baseForm!!.fields.addAll(buildDefaultFields())

            currentForm = Card()
            currentForm!!.fields.addAll(buildDefaultFields())
        } else {
            // stored card has fewer fields than the defaults
            if (card.fields.size < buildDefaultFields().size)
                modified = true

            card.fields = mergeFieldValues(card.fields)

            baseForm = card.copy()
            currentForm = card.copy()
        }

        return card
    }

    override fun setFieldValue(index: Int, value: String): Boolean {
        val updated = updateField(index, value)

        if (updated)
            modified = true

        return updated
    }

    /**
     * Unlike setFieldValue, this does not set the modified flag. A field whose type is absent, or
     * every field when no form is loaded, is only logged.
     */
    override fun updateFields(fields: ArrayList<CardField>) {
        fields.forEach { field ->
            val index = currentForm?.fields?.indexOfFirst { it.type == field.type }

            if (index != null && index >= 0) {
                currentForm?.fields?.get(index)?.content = field.content
            } else {
                log("Can't find $field")
            }
        }
    }

    override fun save(): Int {
        return saveCard()
    }

    override fun isModified() : Boolean = modified

    override fun getCurrentForm(): Card? = currentForm

    /**
     * Collects indices in validator order, testing only the first field of each validator's type.
     * An exception stops the loop, and the indices found so far are returned.
     */
    override fun getInvalidIndices(): ArrayList<Int> {
        val invalidIndices = ArrayList<Int>()

        try {
            validators.forEach { validator ->
                val index = currentForm?.fields?.indexOfFirst { it.type == validator.fieldType } ?: -1

                if (index >= 0) {
                    val field = currentForm?.fields?.get(index)
                    if (field != null && !validator.isValid(field)) {
                        invalidIndices.add(index)
                    }
                }
            }
        } catch (e: Exception) {
            logException(e)
        }

        return invalidIndices
    }

    /**
     * The field is copied, changed and put back at the same index. A matcher for the type takes
     * priority and replaces the content with its extraction of text. ADDRESS appends on a new
     * line, so "1 Main St" plus "Town" gives "1 Main St\nTown". Other types replace the content
     * with text.
     */
    override fun appendFieldText(index: Int, text: String) : CardField? {
        val fields = currentForm?.fields

        if (fields != null && fields.hasIndex(index)) {
            modified = true

            val field = fields[index].copy()
            var newText = text

            val matcherIndex = matchers.indexOfFirst { it.fieldType == field.type }

            if (matcherIndex >= 0) {
                newText = matchers[matcherIndex].extractField(text)
            } else {
                when (field.type) {
                    FieldType.ADDRESS ->
                        newText = "${field.content}${if (field.content.isNotEmpty()) "\n" else ""}$text"
                    else -> {}
                }
            }

            field.content = newText
            currentForm?.fields?.set(index, field)

            return field
        }

        return null
    }

    override fun setCardPhoto(cardPhoto: CardPhoto): Card? {
        // The flag is set even when no form is loaded, and then null is returned.
        currentForm?.image = cardPhoto
        modified = true

        return currentForm
    }

    override fun cleanup() {
        clearTempFolders(ioService)
    }


    //endregion
    companion object DefaultFields {
        /**
         * A new list is built on each call, so merging never changes shared state. Its order fixes
         * the indices that the index-based methods use.
         */
        private fun buildDefaultFields(): ArrayList<CardField> {
            return arrayListOf(
                    CardField("name", "", FieldType.PERSON_NAME),
                    CardField("phone", "", FieldType.PHONE),
                    CardField("email", "", FieldType.EMAIL),
                    CardField("company", "", FieldType.COMPANY_NAME),
                    CardField("position", "", FieldType.POSITION),
                    CardField("address", "", FieldType.ADDRESS),
                    CardField("website", "", FieldType.WEBSITE)
            )
        }
    }
}
