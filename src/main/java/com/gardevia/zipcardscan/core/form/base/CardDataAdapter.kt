/*
 * Adapts CardRepository to CardSource: deletes pass straight through, and a fetched record becomes
 * a Card model, or null when the repository finds none.
 */
package com.gardevia.zipcardscan.core.form.base

import com.gardevia.zipcardscan.core.model.Card
import com.gardevia.zipcardscan.core.util.toCardModel
import com.gardevia.zipcardscan.data.card.CardRepository

open class CardDataAdapter(private val mCardSource:CardRepository):CardSource {

    override fun getCard(id: Int): Card? {
        return mCardSource.getCard(id)?.toCardModel()
    }

    override fun deleteCard(id: Int): Boolean {
        return mCardSource.deleteCard(id)
    }
}
