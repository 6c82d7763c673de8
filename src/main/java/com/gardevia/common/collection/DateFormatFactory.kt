/*
 * Each public getter returns a new formatter from a private builder, so callers never share these
 * instances. The three date styles follow the default locale, while the time format is a fixed
 * 24-hour hours-and-minutes pattern. formatDate instead reads the single medium formatter held by
 * DateFormatCache.
 */
package com.gardevia.common.collection

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date

fun getShortDateFormat(): DateFormat {
    return createShortDateFormat()
}

fun getMediumDateFormat(): DateFormat {
    return createMediumDateFormat()
}

fun getFullDateFormat(): DateFormat {
    return createFullDateFormat()
}

fun getTimeFormat(): SimpleDateFormat {
    return createTimeFormat()
}

private fun createMediumDateFormat(): DateFormat {
    return DateFormat.getDateInstance(DateFormat.MEDIUM)
}

private fun createFullDateFormat(): DateFormat {
    return DateFormat.getDateInstance(DateFormat.FULL)

}

private fun createShortDateFormat(): DateFormat {
    return DateFormat.getDateInstance(DateFormat.SHORT)
}

private fun createTimeFormat(): SimpleDateFormat {
    return SimpleDateFormat("HH:mm")
}


/**
 * Every call goes through the one cached medium-style formatter rather than building a new one.
 */
fun Date.formatDate(): String {
    return DateFormatCache.mediumDateFormat.format(this)
}
