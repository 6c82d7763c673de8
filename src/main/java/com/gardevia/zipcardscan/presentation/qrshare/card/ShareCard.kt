/*
 * Converts between the app's Card model and a shareable form made of an image reference and a map
 * of field values keyed by lowercase ShareField names. The annotated properties set the JSON
 * names. create builds the shareable form from a Card, and toCardFields rebuilds CardField entries
 * from a received one. ShareField translates the keys in both directions.
 */
package com.gardevia.zipcardscan.presentation.qrshare.card

import com.google.gson.annotations.SerializedName
import com.gardevia.zipcardscan.core.model.Card
import com.gardevia.zipcardscan.core.model.CardField
import com.gardevia.zipcardscan.core.model.FieldType

data class ShareCard(
        @SerializedName("image") val image: ShareImage?,
        @SerializedName("fields") private val fields: Map<String, String>?) {

    fun toCardFields(): ArrayList<CardField> {
        val list = ArrayList<CardField>()
        // A null map gives an empty list; a key ShareField does not recognise falls back to NAME,
        // so it arrives as a PERSON_NAME field.
        fields?.keys?.forEach { keyName ->
            val fieldType = when (ShareField.fromKey(keyName)) {
                ShareField.EMAIL -> FieldType.EMAIL
                ShareField.NAME -> FieldType.PERSON_NAME
                ShareField.NUMBER -> FieldType.PHONE
                ShareField.COMPANY -> FieldType.COMPANY_NAME
                ShareField.POSITION -> FieldType.POSITION
                ShareField.ADDRESS -> FieldType.ADDRESS
                ShareField.WEBSITE -> FieldType.WEBSITE
            }
            list.add(CardField("", fields?.get(keyName) ?: "", fieldType))
        }
        return list
    }

    companion object {

        fun create(url: String, card: Card): ShareCard {
            return ShareCard(
                    image = ShareImage(url,
                            (card.image.filter.toString()).toLowerCase()),
                    fields = card.fields.associateTo(HashMap<String, String>()) {
                        ShareField.fromFieldType(it.type).toString().toLowerCase() to it.content
                    })
        }
    }
}
