/*
 * Forwards events to Firebase Analytics as a Bundle of string parameters. init must run first to
 * store the FirebaseAnalytics instance that logEvent uses.
 */
package com.gardevia.analytics.trackers

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.gardevia.common.logException

object FirebaseTracker
{

    // Stays null until init is called.
    private var firebase: FirebaseAnalytics? = null

    fun init(context: Context)
    {
        firebase = FirebaseAnalytics.getInstance(context)
    }

    fun logEvent(eventName: String, options: HashMap<String, String>)
    {
        try
        {
            val bundle = Bundle()
            for (key in options.keys)
            {
                bundle.putString(key, options[key])
            }
            // Before init, firebase is null and the safe call drops the event without any error.
            firebase?.logEvent(eventName, bundle)
        }
        catch (ex: Exception)
        {
            ex.logException()
        }
    }
}
