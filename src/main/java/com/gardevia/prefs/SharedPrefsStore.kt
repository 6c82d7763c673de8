package com.gardevia.prefs

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

/**
 * A [SharedContract] implementation that uses Android's [SharedPreferences] as the storage backend.
 */
class SharedPrefsStore(
    context: Context,
    mSharedFileName: String = "shared_prefs"
) : SharedContract {

    /**
     * The first call fixes the instance for the whole process, and later calls ignore their
     * context. It always uses the default file name, so a store built with another file name is
     * never returned here.
     */
    companion object SharedPrefsStoreFactory {
        private var instance: SharedContract? = null

        fun getOrCreate(context: Context): SharedContract {
            if (instance == null) {
                instance = SharedPrefsStore(context)
            }
            return instance!!
        }
    }

    /**
     * This must stay above prefs. Property initializers run in declaration order, and loadPrefs
     * reads fileName.
     */
    private var fileName: String = mSharedFileName

    private var prefs: SharedPreferences? = loadPrefs(context)

    /**
     * Loads the shared preferences instance based on the provided context and file name.
     *
     * @param context The application context used to access shared preferences.
     * @return The [SharedPreferences] instance associated with the specified [fileName].
     */
    private fun loadPrefs(context: Context): SharedPreferences =
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE)

    /**
     * Safely performs a transactional edit on the underlying SharedPreferences.
     *
     * This function opens a SharedPreferences editor, executes the provided
     * [action], and then commits the changes asynchronously.
     *
     * @param action A lambda containing the modifications to apply
     * using the SharedPreferences.Editor. Exceptions inside this block
     * will be caught and ignored.
     */
    @SuppressLint("UseKtx")
    private fun applyEdit(action: SharedPreferences.Editor.() -> Unit) {
        // apply() still runs after action throws, so any puts made before the exception are still
        // saved. apply() writes asynchronously.
        prefs?.edit()?.apply {
            try {
                action()
            } catch (e: Exception) {
                // intentionally ignored
            }
            apply()
        }
    }

    /**
     * Stores a value in SharedPreferences by mapping its type to the
     * corresponding typed putter method.
     *
     * @param key The storage key.
     * @param value The value to store (String, Float, Int, Boolean, Long, or Set<String>).
     */
    override fun <T> put(key: String, value: T) =
        applyEdit {
            // Types not listed here, such as Double, match no branch, and nothing is written. A
            // Set is stored as a string set without its elements being checked.
            when (value) {
                is String      -> putString(key, value)
                is Float       -> putFloat(key, value)
                is Int         -> putInt(key, value)
                is Boolean     -> putBoolean(key, value)
                is Set<*>      -> @Suppress("UNCHECKED_CAST") putStringSet(key, value as Set<String>)
                is Long        -> putLong(key, value)
            }
        }

    /**
     * Retrieves a value from SharedPreferences based on the type of [defaultValue].
     *
     * @param key The storage key.
     * @param defaultValue The fallback value if the key is missing or retrieval fails.
     * @return The retrieved value, or the default value.
     */
    override fun <T> get(key: String, defaultValue: T): T =
        try {
            @Suppress("UNCHECKED_CAST")
            prefs?.run {
                // The getter is chosen by the type of defaultValue, not by what is stored. A null
                // default matches no branch and returns null.
                when (defaultValue) {
                    is String      -> getString(key, defaultValue)
                    is Float       -> getFloat( key, defaultValue)
                    is Int         -> getInt(   key, defaultValue)
                    is Boolean     -> getBoolean(key, defaultValue)
                    is Set<*>      -> getStringSet(key, defaultValue as Set<String>)
                    is Long        -> getLong(  key, defaultValue)
                    else           -> defaultValue
                } as T
            } ?: defaultValue
        } catch (e: Exception) {
            // A stored value whose type differs from the default's throws inside the getter and
            // lands here, returning the default.
            defaultValue
        }
}
