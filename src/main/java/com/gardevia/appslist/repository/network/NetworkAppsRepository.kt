package com.gardevia.appslist.repository.network

import android.content.Context
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.gardevia.appslist.model.AppItem
import com.gardevia.appslist.repository.AppsDataSource
import com.gardevia.appslist.repository.AppsJsonMapper
import org.json.JSONObject

/**
 * Репозиторий-посредник для получения списка приложений с сервера.
 *
 */

class NetworkAppsRepository(context: Context): AppsDataSource {

    /**
     * The queue is created once per repository, and getOrCreate keeps one repository, so every
     * request shares it.
     */
    private var requestQueue: RequestQueue = Volley.newRequestQueue(context)

    override fun loadApps(ignoreApps: ArrayList<String>, callback: AppsDataSource.Callback) {
        val request = JsonObjectRequest(Request.Method.GET, "https://apps-catalog.example/apps/android/",
                null as String?,
                object : Response.Listener<JSONObject> {
                    override fun onResponse(response: JSONObject) {
                        // Parsing runs in the response listener, which Volley calls on the main
                        // thread by default.
                        val apps = AppsJsonMapper.parseApps(ignoreApps, response)
                        callback.onSuccess(apps)
                    }
                },
                object : Response.ErrorListener {
                    override fun onErrorResponse(error: VolleyError) {
                        // An error without a message, such as a timeout, is named by its type.
                        callback.onError(error.message ?: error.javaClass.simpleName)
                    }

                })
        requestQueue.add(request)
    }

    /**
     * Left empty on purpose: this source never writes a cache, so a list fetched here reaches the
     * cache only through another layer.
     */
    override fun cacheApps(apps: ArrayList<AppItem>) {
        // Если и правда необходимо апеать в кэш с сети - вторым слоем постройте
        // репозиторий, который будет проксировать в LocalAppsRepository.
    }

    companion object {
        private var instance: AppsDataSource? = null

        /**
         * The first context passed in is kept by the queue for as long as the process lives.
         */
        fun getOrCreate(context: Context): AppsDataSource {
            if (instance == null) {
                instance = NetworkAppsRepository(context)
            }
            return instance!!
        }
    }
}
