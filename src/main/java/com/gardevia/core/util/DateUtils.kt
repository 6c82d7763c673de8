/*
 * Parses and formats timestamps in one fixed pattern, using the device's default time zone.
 */
package com.gardevia.core.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit

object DateUtils {

    /**
     * Counts whole days, truncated: a date 36 hours ago gives 1. Future dates give 0 or a negative
     * number, and unparsable input gives 0.
     */
    fun daysSince(date: String): Int {
        return try {
            val updateDateFormat = createDateFormat()
            updateDateFormat.timeZone = TimeZone.getDefault()
            val updateDate = updateDateFormat.parse(date)
            val currentDate = Date()
            val diff = currentDate.time - updateDate.time
            TimeUnit.MILLISECONDS.toDays(diff).toInt()
        }
        catch (e: Exception) {
            0
        }
    }

    fun getCurrentTimestamp(): String {
        val format = createDateFormat()
        format.timeZone = TimeZone.getDefault()
        return format.format(Date())
    }

    private fun createDateFormat(): SimpleDateFormat {
        // The trailing Z is a quoted literal, not a zone, so the text carries local time.
        return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
    }
}
