package com.gardevia.prefs

/**
 * Abstract definition of a key-value storage.
 */
interface SharedContract {

    /**
     * Stores a value associated with the given key.
     *
     * @param key the identifier under which to store the value.
     * @param value the value to be stored.
     */
    fun <T> put(key: String, value: T)

    /**
     * Retrieves a value associated with the given key,
     * or returns the provided default value if the key is not found.
     *
     * @param key the identifier for the stored value.
     * @param defaultValue the value to return if no stored value is found.
     * @return the retrieved value, or the default.
     */
    fun <T> get(key: String, defaultValue: T): T
}
