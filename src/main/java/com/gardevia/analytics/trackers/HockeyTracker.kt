/*
 * Sends events to HockeyApp's MetricsManager, passing the attribute map only when it has entries.
 */
package com.gardevia.analytics.trackers

import com.gardevia.common.logException
import net.hockeyapp.android.metrics.MetricsManager

object HockeyTracker {
    fun logEvent(eventName: String, options: HashMap<String, String>) {
        try {
            // An empty map, such as the default from Analytics.logEvent, takes the overload that
            // sends only the name.
            if (options.size > 0) {
                MetricsManager.trackEvent(eventName, options)
            } else {
                MetricsManager.trackEvent(eventName)
            }
        } catch (ex: Exception)
        {
            ex.logException()
        }
    }
}
