/*
 * A Volley-based implementation of AppCenterApi, shared as one instance through the companion's
 * get operator. Each call builds a JSON body, adds platform "android" to it and enqueues a
 * JsonObjectRequest on the single request queue. Replies and errors go to the stateless listener
 * objects. Volley sends requests asynchronously, so sendPing returns before any reply arrives.
 */
package com.gardevia.appcenter.api

import android.content.Context
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.gardevia.appcenter.api.model.AppPingData
import com.gardevia.appcenter.api.model.Message
import org.json.JSONObject

internal class AppCenterApiClient(context: Context) : AppCenterApi {

    companion object Factory {
        private var instance: AppCenterApiClient? = null
        /**
         * Called as AppCenterApiClient[context]. The context of the first call builds the instance
         * and its queue, and contexts passed in later calls are ignored.
         */
        operator fun get(context: Context): AppCenterApi {
            if (instance == null) instance = AppCenterApiClient(context)
            return instance!!
        }
    }

    /**
     * Volley.newRequestQueue creates and starts a queue, and every request from this client shares
     * it.
     */
    private var queue: RequestQueue = Volley.newRequestQueue(context)

    override fun sendPing(pingData: AppPingData) {
        // toJson yields the snake_case keys, and platform is added after serialization, giving
        // app_id, firebase_token, device_token and platform.
        val body = pingData.toJson().apply {
            put("platform", "android")
        }
        val request = JsonObjectRequest(Request.Method.POST, "https://api.example/ping", body, PingListener, PingErrorListener)
        queue.add(request)
    }

    override fun fetchMessages(deviceToken: String, appId: String): List<Message> {
        // The keys use the same snake_case form as the serialized AppPingData.
        val body = JSONObject()
        body.put("app_id", appId)
        body.put("device_token", deviceToken)
        body.put("platform", "android")
        val request = JsonObjectRequest(Request.Method.GET, "https://api.example/messages", body, MessagesListener, MessagesErrorListener)
        queue.add(request)
        return listOf()
    }

    // Messages listeners
    private object MessagesListener : Response.Listener<JSONObject> {
        /**
         * Listeners are singleton objects with no state, so one object serves every request.
         */
        override fun onResponse(response: JSONObject?) {
            // DO NOTHING
        }
    }

    private object MessagesErrorListener : Response.ErrorListener {
        override fun onErrorResponse(error: VolleyError?) {
            // DO NOTHING
        }
    }

    // Ping listeners
    private object PingListener : Response.Listener<JSONObject> {
        override fun onResponse(response: JSONObject?) {
            // DO NOTHING
        }
    }

    private object PingErrorListener : Response.ErrorListener {
        override fun onErrorResponse(error: VolleyError?) {
            // DO NOTHING
        }
    }
}
