/*
 * Robolectric tests of SharedPrefsStore: values written through one instance are read through
 * another, and a value read under the wrong type falls back to the default.
 */
package com.gardevia.prefs

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SharedPrefsStoreTest {

    private val context: Application = RuntimeEnvironment.getApplication()

    @Test
    fun keepsEachValueUnderItsKeyAcrossStores() {
        // Each put goes through a new instance, so the read below passes only if every instance
        // shares the same stored preferences.
        SharedPrefsStore(context).put("camera_flash_key", "ON")
        SharedPrefsStore(context).put("count", 3)

        val store = SharedPrefsStore(context)
        assertEquals("ON", store.get("camera_flash_key", "OFF"))
        assertEquals(3, store.get<Int>("count", 0))
        assertEquals("OFF", store.get("missing", "OFF"))
    }

    @Test
    fun readingUnderAnotherTypeGivesTheDefault() {
        val store = SharedPrefsStore(context)
        store.put("camera_flash_key", "AUTO")

        // The key holds a String, so a Boolean read returns the default false instead of failing.
        assertEquals(false, store.get("camera_flash_key", false))
    }
}
