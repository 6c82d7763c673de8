/*
 * Converts app lists to and from JSON shaped as an "apps" array of objects with title,
 * description, image, id and url keys. parseApps reads the same keys that toJson writes, skips
 * ignored ids, and copes with bad input without throwing.
 */
package com.gardevia.appslist.repository

import com.gardevia.appslist.model.AppItem
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object AppsJsonMapper {

    @Throws(JSONException::class)
    fun toJson(apps: ArrayList<AppItem>): JSONObject {
        val jObject = JSONObject()
        val jArray = JSONArray()

        for (item in apps) {
            val app = JSONObject()
            app.put("title", item.title)
            app.put("description", item.description)
            app.put("image", item.image)
            app.put("id", item.id)
            app.put("url", item.url)
            jArray.put(app)
        }

        jObject.put("apps", jArray)
        return jObject
    }

    /**
     * Convert the api response from JSON to {@link ArrayList<AppItem>} objects.
     *
     * @param ignore source messages ignore list.
     * @param response api response as a [JSONObject].
     * @return parsed array of [AppItem] objects.
     */
    fun parseApps(ignore: ArrayList<String>, response: JSONObject): ArrayList<AppItem> {
        val apps = ArrayList<AppItem>()

        // Without an "apps" array the result is empty; an entry that is not an object ends the
        // loop and keeps the entries parsed before it.
        try {
            val appsArray = response.getJSONArray("apps")
            val length = appsArray.length()

            (0 until length)
                    .forEach { index ->
                        val app = appsArray[index] as JSONObject
                        // A missing key makes get throw, which skips only this entry.
                        try {
                            val id =  app["id"].toString()

                            // Ids are compared as text: for ids a, b and c with ignore [b], the
                            // result is a and c.
                            if (!ignore.contains(id)) {
                                val item = AppItem(app["title"].toString(), app["description"].toString(), app["image"].toString(), id, app["url"].toString())
                                apps.add(item)
                            }
                        } catch (ignored: Exception) {}
                    }
        } catch (ignored: Exception) {}

        return apps
    }
}
