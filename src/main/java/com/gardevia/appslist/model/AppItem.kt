/*
 * Holds one app's title, description, image address, id and url.
 */
package com.gardevia.appslist.model

class AppItem(
    val title: String,
    val description: String,
    val image: String,
    val id: String,
    val url: String) {

}
