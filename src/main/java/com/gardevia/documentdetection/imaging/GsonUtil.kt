/*
 * Serialises any object to JSON with a new default Gson instance.
 */
package com.gardevia.documentdetection.imaging

import com.google.gson.Gson

fun Any.toJson(): String = Gson().toJson(this)
