/*
 * Keeps the app list as one JSON string under a fixed preference key. cacheApps writes that string
 * and loadApps parses it back. Construction initializes Prefs, so both methods work only through
 * an instance. getOrCreate returns the same instance on every call after the first.
 */
package com.gardevia.appslist.repository.local

import android.content.Context
import android.util.Log
import com.gardevia.appslist.model.AppItem
import com.gardevia.appslist.util.Prefs
import com.gardevia.appslist.repository.AppsDataSource
import com.gardevia.appslist.repository.AppsJsonMapper
import org.json.JSONObject

/**
 * Источник приложений из кэша (Shared Preferences).
 *
 * При создании инициализирует SharedPreferences через [Prefs.init].
 *
 * Для сохранения приложений достаточно вызвать метод
 *  [cacheApps] этого класса.
 *
 */

class LocalAppsRepository(context: Context): AppsDataSource{

    /**
     * Preference key under which the serialized list is stored.
     */
    private val PREFS_KEY = "muo_apps"

    init {
        Prefs.init(context)
    }

    override fun cacheApps(apps: ArrayList<AppItem>) {
        try {
            // A serialization failure is logged and nothing is written, so the earlier cached list
            // stays.
            Prefs.putString(PREFS_KEY, AppsJsonMapper.toJson(apps).toString())
        } catch (e: Exception) {
            Log.e("ololo", "Can't parse apps to json")
        }
    }

    override fun loadApps(ignoreApps: ArrayList<String>, callback: AppsDataSource.Callback) {
        try {
            // An empty or absent entry means nothing was cached, and then neither callback method
            // is invoked.
            if (Prefs.getString(PREFS_KEY).isNotEmpty()) {
                val json = JSONObject(Prefs.getString(PREFS_KEY))
                val apps = AppsJsonMapper.parseApps(ignoreApps, json)
                callback.onSuccess(apps)
            }
        } catch (e: Exception) {
            // A corrupt cache likewise ends without a callback.
            Log.e("ololo", "Apps parse exception ${e.message}")
        }
    }

    companion object {
        private var instance: AppsDataSource? = null

        fun getOrCreate(context: Context): AppsDataSource {
            if (instance == null) {
                instance = LocalAppsRepository(context)
            }
            return instance!!
        }
    }
}
