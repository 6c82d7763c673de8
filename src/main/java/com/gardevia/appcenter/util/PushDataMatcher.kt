/*
 * Recognises App Center pushes. The map must have a "type" key, and its "origin" value must read
 * "appcenter" as text. For example, origin "appcenter" with no type key gives false.
 */
package com.gardevia.appcenter.util

object PushDataMatcher {
    fun isAppCenterPush(data: Map<String, Any?>): Boolean {
        return try {
            data.containsKey(PushKeys.getTypeKey) &&
                    "${data[PushKeys.OriginKeys.getOriginKey]}" == PushKeys.OriginKeys.getAppSource
        } catch (e: Exception) {
            false
        }
    }
}
