/*
 * Reads and writes single values in the private preferences file "shared_app_rate".
 */
package com.gardevia.core.util

import android.content.Context
import android.content.SharedPreferences

object SharedPrefsHelper {

    /**
     * Only Int, Boolean, String and Float values are written. A null or any other type writes
     * nothing, but commit still runs.
     */
    fun <T> putValue(context: Context, key: String, value: T?) {
        val preferences = getPreferences(context)
        val editor = preferences.edit()

        when(value) {
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is String -> editor.putString(key, value)
            is Float -> editor.putFloat(key, value)
        }

        // commit writes synchronously on the calling thread and returns whether it succeeded; that
        // result is ignored here.
        editor.commit()
    }

    fun getFloat(context: Context, key: String): Float {
        return getPreferences(context).getFloat(key, 0.0f)
    }

    fun getString(context: Context, key: String): String {
        return getPreferences(context).getString(key, "")
    }

    private fun getPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences("shared_app_rate", Context.MODE_PRIVATE)
    }
}
