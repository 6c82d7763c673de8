/*
 * Applies each configured FieldMatcher to every text block on the IO context. It collects one
 * CardField for each block a matcher recognises and returns them all in a single success result.
 */
package com.gardevia.zipcardscan.core.form.matcher

import com.gardevia.coroutines.CoroutineDispatchers
import com.gardevia.coroutines.result.Result
import com.gardevia.vision.TextRecognizer
import com.gardevia.zipcardscan.core.form.matcher.spi.FieldMatcher
import com.gardevia.zipcardscan.core.model.CardField
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

/**
 * Receives lines of text and processes them into
 * CardFields based on what patterns are found
 */
class DetectFieldsInteractor(private val mVisionUtil: TextRecognizer,
                             private val mMatchers: ArrayList<FieldMatcher> = ArrayList(),
                             private val ioContext:CoroutineContext = CoroutineDispatchers.ioDispatcher) : DetectFieldsUseCase {

    override suspend fun processTextFields(blocks: ArrayList<String>): Result<ArrayList<CardField>> {
        return withContext(ioContext){
            val cardFields = ArrayList<CardField>()
            // Matchers drive the outer loop, so fields come out grouped by matcher in list order,
            // and one block can yield fields for several matchers; with the default empty list the
            // result is empty.
            for(matcher in mMatchers){
                blocks.forEach {
                    val found = matcher.extractField(it)
                    if(found.isNotEmpty()){
                        // The first CardField argument is left empty; only the matched value and
                        // the matcher's field type are filled in.
                        val field = CardField("",found,matcher.fieldType)
                        cardFields.add(field)
                    }
                }
            }
            return@withContext Result.Success(cardFields)
        }
    }
}
