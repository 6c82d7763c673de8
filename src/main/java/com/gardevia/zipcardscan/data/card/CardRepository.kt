/*
 * Declares saving, fetching by id, listing and deleting of RCard records.
 */
package com.gardevia.zipcardscan.data.card

import com.gardevia.zipcardscan.data.card.model.RCard

interface CardRepository {
    fun saveCard(rCard: RCard): Long

    fun getCard(id: Int): RCard?

    fun getAll(): List<RCard>

    fun deleteCard(id: Int): Boolean
}
