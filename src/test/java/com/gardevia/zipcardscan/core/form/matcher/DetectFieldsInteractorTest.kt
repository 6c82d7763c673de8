/*
 * Runs DetectFieldsInteractor over a list of recognised text lines and checks which typed fields
 * come out. Each field appears in the order of the matchers it was given, not the order of the
 * lines.
 */
package com.gardevia.zipcardscan.core.form.matcher

import com.gardevia.coroutines.result.Result
import com.gardevia.vision.TextRecognizer
import com.gardevia.zipcardscan.core.domain.matcher.spi.CardFieldMatcher
import com.gardevia.zipcardscan.core.form.matcher.spi.PhoneFieldMatcher
import com.gardevia.zipcardscan.core.model.CardField
import com.gardevia.zipcardscan.core.model.FieldType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class DetectFieldsInteractorTest {

    @Test
    fun recognisedLinesBecomePhoneAndEmailFieldsInMatcherOrder() {
        // The matchers the app gives the interactor (ServiceProvider), phone before e-mail.
        val interactor = DetectFieldsInteractor(TextRecognizer.getInstance(),
                arrayListOf(PhoneFieldMatcher(), CardFieldMatcher()), Dispatchers.Unconfined)

        val result = runBlocking {
            interactor.processTextFields(arrayListOf("ann.lee@example.com", "Ann Lee", "Tel: +1 (555) 123-4567", "Acme Corp"))
        }

        // The e-mail line comes first in the input but its field comes second, the name and
        // company lines yield nothing, and the phone keeps only the plus sign and digits.
        assertEquals(listOf(CardField("", "+15551234567", FieldType.PHONE), CardField("", "ann.lee@example.com", FieldType.EMAIL)),
                (result as Result.Success).data)
    }
}
