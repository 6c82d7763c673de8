/*
 * Loads every stored card on a background context and wraps the converted models in a success
 * result, while single-card lookup and deletion are inherited from CardDataAdapter.
 */
package com.gardevia.zipcardscan.core.form.cardlist

import com.gardevia.coroutines.CoroutineDispatchers
import com.gardevia.coroutines.result.Result
import com.gardevia.zipcardscan.core.form.base.CardDataAdapter
import com.gardevia.zipcardscan.core.model.Card
import com.gardevia.zipcardscan.core.util.toCardModels
import com.gardevia.zipcardscan.data.card.CardRepository
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

open class CardListInteractor(private val mCardSource:CardRepository,
                         private val ioContext: CoroutineContext = CoroutineDispatchers.ioDispatcher):CardDataAdapter(mCardSource),CardListUseCase {
    override suspend fun getCardList(): Result<List<Card>> {
        // The repository read runs inside withContext, so the suspending caller's thread is not
        // blocked; any other context can be passed in place of the IO dispatcher.
        return withContext(ioContext){
            val result = mCardSource.getAll()
            // Exceptions from getAll are not caught here and reach the caller.
            return@withContext Result.Success(result.toCardModels())
        }
    }
}
