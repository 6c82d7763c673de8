/*
 * Names the field kinds used as keys in shared card data and maps them to and from FieldType.
 */
package com.gardevia.zipcardscan.presentation.qrshare.card

import com.gardevia.common.logException
import com.gardevia.zipcardscan.core.model.FieldType

enum class ShareField {
    EMAIL, NAME, NUMBER, COMPANY, POSITION, ADDRESS, WEBSITE;

    companion object {

        /**
         * Matches case-insensitively by uppercasing first, so "email" gives EMAIL; an unknown key
         * is logged and treated as NAME.
         */
        fun fromKey(value: String): ShareField {
            return try {
                ShareField.valueOf(value.toUpperCase());
            } catch (e: Exception) {
                e.logException()
                NAME
            }
        }

        fun fromFieldType(fieldType: FieldType): ShareField {
            return when (fieldType) {
                FieldType.PHONE -> NUMBER
                FieldType.PERSON_NAME -> NAME
                FieldType.POSITION -> POSITION
                FieldType.COMPANY_NAME -> COMPANY
                FieldType.EMAIL -> EMAIL
                FieldType.ADDRESS -> ADDRESS
                FieldType.WEBSITE -> WEBSITE
            }
        }
    }
}
