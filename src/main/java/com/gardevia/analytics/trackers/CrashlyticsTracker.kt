/*
 * Sends an event to Crashlytics Answers as a custom event, copying each map entry into a custom
 * attribute of that event.
 */
package com.gardevia.analytics.trackers

import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.gardevia.common.logException

object CrashlyticsTracker
{
    fun logEvent(eventName: String, options: HashMap<String, String> )
    {
        // Any exception from building or sending the event is logged and swallowed, so callers
        // never see it.
        try
        {
            val event = CustomEvent(eventName)

            options.keys.forEach {
                event.putCustomAttribute(it, options[it])
            }

            Answers.getInstance().logCustom(event)
        }
        catch (ex: Exception)
        {
            ex.logException()
        }
    }
}
