/*
 * Declares what a card form presenter offers: loading or creating a card form, editing its fields
 * and photo, tracking changes, listing invalid field positions, saving, and clearing temporary
 * files.
 */
package com.gardevia.zipcardscan.core.form.presenter

import com.gardevia.zipcardscan.core.model.Card
import com.gardevia.zipcardscan.core.model.CardField
import com.gardevia.zipcardscan.core.model.CardPhoto

interface CardFieldsContract {
    fun getCard(index: Int) : Card?
    fun setCardPhoto(cardPhoto: CardPhoto) : Card?
    fun createForm(cardPhoto: CardPhoto?, fields: ArrayList<CardField>) : Card
    fun updateFields(fields: ArrayList<CardField>)
    fun setFieldValue(index: Int, value: String): Boolean
    fun appendFieldText(index: Int, text: String) : CardField?
    fun isModified() : Boolean
    fun getCurrentForm(): Card?
    fun getInvalidIndices(): ArrayList<Int>
    fun save() : Int
    fun cleanup()
}
