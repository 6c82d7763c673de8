/*
 * Holds the payload key names and the origin value that PushDataMatcher checks. The private values
 * are exposed only through read-only get-prefixed properties.
 */
package com.gardevia.appcenter.util

object PushKeys {
    private val typeKey = "type"
    val getTypeKey: String
        get() = typeKey

    object OriginKeys {
        private val originKey = "origin"
        val getOriginKey: String
            get() = originKey

        private val appSource = "appcenter"
        val getAppSource: String
            get() = appSource
    }

}
