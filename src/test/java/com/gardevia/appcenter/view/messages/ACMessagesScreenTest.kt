/*
 * Both tests run one helper. It starts ACMessagesActivity with an explicit class-name intent and
 * can recreate it. It then drains the main looper and reads each bound row's title and content.
 * These are compared, in order, with what the inbox repository returns for this device id and
 * package.
 */
package com.gardevia.appcenter.view.messages

import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.gardevia.appcenter.AppCenterManager
import com.gardevia.appcenter.provider.RepositoryProvider
import com.gardevia.zipcardscan.AppRun
import com.gardevia.zipcardscan.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The inbox screen, started by class name as a host app would, lists its repository's messages. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
class ACMessagesScreenTest {

    /**
     * When recreated is true, the activity is rebuilt before the list is read, so the second test
     * checks that the list is filled again.
     */
    private fun assertListsTheRepositorysMessages(recreated: Boolean) {
        AppRun.prepareDevice()
        val app = RuntimeEnvironment.getApplication()
        val controller = Robolectric.buildActivity(ACMessagesActivity::class.java,
                Intent().setClassName(app, ACMessagesActivity::class.java.name)).setup()
        if (recreated) controller.recreate()
        // Runs pending main-thread work; without it, the RecyclerView may have no children yet.
        shadowOf(Looper.getMainLooper()).idle()
        val list = controller.get().findViewById<RecyclerView>(R.id.messages_recycler)
        // Only rows laid out as children are read, so the comparison holds only if every message
        // fits the configured screen size.
        val shown = (0 until list.childCount).map { list.getChildAt(it) }.map {
            it.findViewById<TextView>(R.id.adapter_message_title).text.toString() to
                    it.findViewById<TextView>(R.id.adapter_message_content).text.toString()
        }
        val given = RepositoryProvider.getInboxRepository(app)
                .getMessages(AppCenterManager.getAndroidId(app), app.packageName).map { it.title to it.content }
        // Without this check, two empty lists would compare equal and the test would pass.
        assertTrue(given.isNotEmpty())
        assertEquals(given, shown)
    }

    @Test
    fun inboxListsTheRepositorysMessages() = assertListsTheRepositorysMessages(false)

    @Test
    fun inboxListsThemAgainAfterTheScreenIsRecreated() = assertListsTheRepositorysMessages(true)
}
