/*
 * Turns a scanned Card into the flat contact strings that ContactHelper passes to the system
 * contacts app. Each property takes the content of the first card field with the matching
 * FieldType, so a null card or a missing field gives an empty string.
 */
package com.gardevia.contact

import com.gardevia.zipcardscan.core.model.Card
import com.gardevia.zipcardscan.core.model.FieldType

data class AddContactEntity(
    val name: String,
    val phone: String,
    val email: String,
    val address: String,
    val company: String,
    val position: String,
    val website: String
) {
    companion object {
        fun create(card: Card?): AddContactEntity {
            return AddContactEntity(
                name = card.getFieldValue(FieldType.PERSON_NAME),
                phone = card.getFieldValue(FieldType.PHONE),
                email = card.getFieldValue(FieldType.EMAIL),
                address = card.getFieldValue(FieldType.ADDRESS),
                company = card.getFieldValue(FieldType.COMPANY_NAME),
                position = card.getFieldValue(FieldType.POSITION),
                website = card.getFieldValue(FieldType.WEBSITE)
            )
        }

        /**
         * Only the first field of a type is used, so a card with two PHONE fields contributes only
         * the first one.
         */
        private fun Card?.getFieldValue(type: FieldType): String =
            this?.fields?.firstOrNull { it.type == type }?.content ?: ""
    }
}
