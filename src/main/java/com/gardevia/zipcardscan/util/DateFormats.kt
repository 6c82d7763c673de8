/*
 * Factory functions for short, medium and page-save date formats, plus a Date extension that
 * formats through the shared page-save instance.
 */
package com.gardevia.zipcardscan.util

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date

private fun createShortDateFormat(): DateFormat =
    DateFormat.getDateInstance(DateFormat.SHORT)

private fun createMediumDateFormat(): DateFormat =
    DateFormat.getDateInstance(DateFormat.MEDIUM)

/**
 * The fields run milliseconds, seconds, minutes, then the 12-hour hour, then day, month and year;
 * because hh is 12-hour, 1 AM and 1 PM print alike.
 */
private fun createPageSaveFormat(): SimpleDateFormat =
    SimpleDateFormat("SSSssmmhh-ddMMyyyy")

fun getShortDateFormat(): DateFormat = createShortDateFormat()
fun getMediumDateFormat(): DateFormat = createMediumDateFormat()
fun getPageSaveFormat(): SimpleDateFormat = createPageSaveFormat()

inline fun Date.formatPageSave(): String = DateFormatHolder.pageSaveFormat.format(this)
