/*
 * Builds four date and time formatters once, on first access of the object, and keeps them for
 * reuse.
 */
package com.gardevia.common.collection

object DateFormatCache {
    private val shortDateFormat = getShortDateFormat()
    val mediumDateFormat = getMediumDateFormat()
    private val fullDateFormat = getFullDateFormat()
    private val timeFormat = getTimeFormat()

}
