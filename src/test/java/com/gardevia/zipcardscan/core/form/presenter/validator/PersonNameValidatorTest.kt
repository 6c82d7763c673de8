/*
 * Builds the edit form's CardFieldsPresenter with only PersonNameValidator, an empty
 * FallbackCardRepository and no file store behind it. It then checks that a form created from no
 * fields reports index 0 as invalid until a value is set there.
 */
package com.gardevia.zipcardscan.core.form.presenter.validator

import com.gardevia.common.io.FileStore
import com.gardevia.zipcardscan.core.form.presenter.CardFieldsPresenter
import com.gardevia.zipcardscan.data.card.FallbackCardRepository
import org.junit.Assert.assertEquals
import org.junit.Test

class PersonNameValidatorTest {

    /**
     * Every file operation throws, so the test fails if creating or validating the form touches
     * the file store.
     */
    private val noFiles = object : FileStore {
        override fun writeFile(bytes: ByteArray, path: String) = throw UnsupportedOperationException()
        override fun readFile(name: String) = throw UnsupportedOperationException()
        override fun deleteFile(path: String, filesOnly: Boolean) = throw UnsupportedOperationException()
        override fun exists(path: String) = throw UnsupportedOperationException()
        override fun moveFiles(fromPaths: List<String>, toPaths: List<String>, overwrite: Boolean) = throw UnsupportedOperationException()
    }

    @Test
    fun formWithoutANameMarksTheNameFieldInvalid() {
        // The edit screen's form with the app's validators (ServiceProvider).
        val form = CardFieldsPresenter(FallbackCardRepository(null, null), noFiles, arrayListOf(PersonNameValidator()), arrayListOf())
        // A null photo and no detected fields still give the form a field at index 0 for
        // setFieldValue to fill.
        form.createForm(null, arrayListOf())

        assertEquals(listOf(0), form.getInvalidIndices())
        form.setFieldValue(0, "Ann Lee")
        assertEquals(emptyList<Int>(), form.getInvalidIndices())
    }
}
