/*
 * Contract for fetching a card by id and deleting one.
 */
package com.gardevia.zipcardscan.core.form.base

import com.gardevia.zipcardscan.core.model.Card

interface CardSource {

    fun deleteCard(id:Int):Boolean

    fun getCard(id:Int):Card?
}
