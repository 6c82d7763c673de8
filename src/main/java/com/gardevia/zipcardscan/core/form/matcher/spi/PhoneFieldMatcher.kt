/*
 * Accepts phone numbers after stripping everything but digits and plus signs, such as "(030)
 * 12-34" giving "0301234".
 */
package com.gardevia.zipcardscan.core.form.matcher.spi

import com.gardevia.zipcardscan.core.model.FieldType

class PhoneFieldMatcher : FieldMatcher() {
    override val matchRegex = "\\+?\\(?\\d{2,4}\\)?[\\d\\s-]{3,}"
    override val stripRegex = "[^0-9+]"
    override val fieldType = FieldType.PHONE
}
