/*
 * Holds date formats that are created once, when the object is first used; only the page-save
 * format is public.
 */
package com.gardevia.zipcardscan.util

import java.text.DateFormat
import java.text.SimpleDateFormat

object DateFormatHolder {
    private val shortDateFormat: DateFormat = getShortDateFormat()
    val pageSaveFormat: SimpleDateFormat = getPageSaveFormat()
    private val mediumDateFormat: DateFormat = getMediumDateFormat()
}
