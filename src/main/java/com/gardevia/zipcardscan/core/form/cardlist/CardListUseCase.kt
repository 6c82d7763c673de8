/*
 * Card list contract: one card by id, or all cards in a Result.
 */
package com.gardevia.zipcardscan.core.form.cardlist

import com.gardevia.coroutines.result.Result
import com.gardevia.zipcardscan.core.model.Card

interface CardListUseCase {
    fun getCard(id:Int):Card?

    suspend fun getCardList():Result<List<Card>>
}
