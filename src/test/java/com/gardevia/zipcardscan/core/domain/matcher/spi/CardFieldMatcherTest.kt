/*
 * Checks that CardFieldMatcher.extractField pulls just the e-mail address out of a recognised line
 * and answers an empty string when the line holds none.
 */
package com.gardevia.zipcardscan.core.domain.matcher.spi

import org.junit.Assert.assertEquals
import org.junit.Test

class CardFieldMatcherTest {

    private val matcher = CardFieldMatcher()

    @Test
    fun picksTheWholeEmailWordOutOfALine() {
        assertEquals("ann.lee@example.com", matcher.extractField("mail: ann.lee@example.com"))
        assertEquals("a_b-c+d@mail.example.co", matcher.extractField("a_b-c+d@mail.example.co Ann"))
        // A domain with no dotted suffix is not taken as an address.
        assertEquals("", matcher.extractField("ann.lee@example"))
        assertEquals("", matcher.extractField("Ann Lee +1 555 123 4567"))
    }
}
