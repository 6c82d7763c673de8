/*
 * Serializes ShareCard to JSON and back with Gson, using the names from its annotations.
 */
package com.gardevia.zipcardscan.presentation.qrshare.json

import com.google.gson.Gson
import com.gardevia.zipcardscan.presentation.qrshare.card.ShareCard

internal class CardJsonConverter {

    fun toJson(card: ShareCard): String {
        return Gson().toJson(card)
    }

    /**
     * Malformed input returns null instead of throwing.
     */
    fun fromJson(content: String): ShareCard? {
        return try {
            Gson().fromJson(content, ShareCard::class.java)
        } catch (e: Exception) {
            null
        }
    }
}
