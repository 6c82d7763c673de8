/*
 * Combines two optional card repositories: reading a single card falls back to the second when the
 * first is absent or finds nothing. Listing, saving and deleting use only the first.
 */
package com.gardevia.zipcardscan.data.card

import com.gardevia.zipcardscan.data.card.model.RCard

class FallbackCardRepository(
    private val primary: CardRepository?,
    private val fallback: CardRepository?
) : CardRepository {

    override fun getAll(): List<RCard> {
        // Without a primary, this returns an empty list and does not consult the fallback.
        return if (primary == null) emptyList() else primary.getAll()
    }

    override fun getCard(id: Int): RCard? {
        return primary?.getCard(id) ?: fallback?.getCard(id)
    }

    override fun deleteCard(id: Int): Boolean {
        return primary?.deleteCard(id) ?: false
    }

    override fun saveCard(rCard: RCard): Long {
        return primary?.saveCard(rCard) ?: -1L
    }

    companion object {
        private var instance: CardRepository? = null

        fun getInstance(
            primary: CardRepository?,
            fallback: CardRepository?
        ): CardRepository {
            // Only the first call's repositories are kept, and later arguments are ignored.
            if (instance == null) {
                instance = FallbackCardRepository(primary, fallback)
            }
            return instance!!
        }
    }
}
