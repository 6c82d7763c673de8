/*
 * Sends one named event with string attributes to the Crashlytics, Firebase and Hockey trackers,
 * in that order, and builds attribute maps from key-value pairs.
 */
package com.gardevia.analytics

import com.gardevia.analytics.trackers.CrashlyticsTracker
import com.gardevia.analytics.trackers.FirebaseTracker
import com.gardevia.analytics.trackers.HockeyTracker
import com.gardevia.common.logException

object Analytics
{
    // Later pairs overwrite earlier ones with the same key, so pairsToMap("a" to "1", "a" to "2")
    // yields {a=2}. With no arguments the map is empty.
    fun pairsToMap(vararg values: Pair<String, String>): HashMapView<String, String> {
        val map = HashMapView<String, String>()
        for (pair in values){
            map[pair.first] = pair.second
        }
        return map
    }

    // The default is a new empty map on each call. Each tracker catches its own exceptions, so a
    // failing tracker does not stop the ones after it.
    fun logEvent(eventName: String, options: HashMap<String, String> = pairsToMap())
    {
        try
        {
            CrashlyticsTracker.logEvent(eventName,options)
            FirebaseTracker.logEvent(eventName,options)
            HockeyTracker.logEvent(eventName,options)
        }
        catch (ex: Exception)
        {
            ex.logException()
        }
    }
}
