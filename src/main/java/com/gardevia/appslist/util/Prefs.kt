/*
 * Wraps one private SharedPreferences file that init must open before use. Until then, writes are
 * silently dropped and every read returns an empty string.
 */
package com.gardevia.appslist.util

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

object Prefs {

    private var prefsName = "muo_apps SP"
    private var preferences: SharedPreferences? = null

    fun init(context: Context) {
        try {
            // A second init keeps the first preferences and only logs.
            if (preferences == null) {
                preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
            } else {
                Log.e("ololo", "Shared prefs already initialized")
            }
        } catch (e: Exception) {
            Log.e("ololo", "Fail init shared prefs")
        }
    }

    fun putString(key: String, value: String) {
        try {
            // apply() writes to disk in the background.
            preferences?.edit()?.putString(key, value)?.apply()
        } catch (e: Exception) {
            Log.e("ololo", "Can't put to shared prefs")
        }
    }

    fun getString(key: String): String {
        return preferences?.getString(key, "") ?: ""
    }
}
