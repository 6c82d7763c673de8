/*
 * Lists the kinds of card field, and parse matches names without regard to case.
 */
package com.gardevia.zipcardscan.core.model

enum class FieldType {

    PERSON_NAME,
    COMPANY_NAME,
    PHONE,
    ADDRESS,
    EMAIL,
    POSITION,
    WEBSITE;

    companion object {
        fun parse(name: String): FieldType {
            // Unknown names such as "fax" yield PERSON_NAME instead of throwing.
            return try {
                valueOf(name.toUpperCase())
            } catch (e: Exception) {
                PERSON_NAME
            }
        }
    }
}
