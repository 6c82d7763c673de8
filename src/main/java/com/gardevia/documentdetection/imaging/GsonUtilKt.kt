package com.gardevia.documentdetection.imaging

import com.google.gson.Gson

/**
 * Creates a new Gson instance on every call, so no configuration is shared between calls.
 */
fun Any.toJson2(): String = Gson().toJson(this)
