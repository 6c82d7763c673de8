package com.gardevia.zipcardscan.core.domain.matcher.spi

import com.gardevia.zipcardscan.core.form.matcher.spi.FieldMatcher
import com.gardevia.zipcardscan.core.model.FieldType

class CardFieldMatcher : FieldMatcher() {
    /**
     * A whole word of the form name@domain.tld, so "mail: jo@ex.com" gives "jo@ex.com".
     */
    override val matchRegex = "^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$"
    /**
     * Empty, so the text is checked word by word and the matching word is kept as it is.
     */
    override val stripRegex = ""
    override val fieldType = FieldType.EMAIL
}
