/*
 * Groups a card's titled text fields, creation date and photo settings into one value.
 */
package com.gardevia.zipcardscan.core.model

import java.util.Date

data class Card(
    val id: Long = 0,
    val title: String = "",
    var fields: ArrayList<CardField> = ArrayList(),
    val createdAt: Date = Date(),
    var image: CardPhoto = CardPhoto()
)
