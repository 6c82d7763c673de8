/*
 * Checks that PhoneFieldMatcher.extractField reduces a number to its digits and any leading plus
 * sign, and answers an empty string for names, short numbers and e-mail addresses.
 */
package com.gardevia.zipcardscan.core.form.matcher.spi

import org.junit.Assert.assertEquals
import org.junit.Test

class PhoneFieldMatcherTest {

    private val matcher = PhoneFieldMatcher()

    @Test
    fun keepsTheDigitsOfANumberAndRejectsTextWithFewDigits() {
        assertEquals("+15551234567", matcher.extractField("Tel. +1 (555) 123-4567"))
        assertEquals("88005553535", matcher.extractField("8 800 555 35 35"))
        assertEquals("", matcher.extractField("Ann Lee"))
        assertEquals("", matcher.extractField("Suite 12"))
        assertEquals("", matcher.extractField("ann.lee@example.com"))
    }
}
