/*
 * Base activity that registers crash reporting on every resume, using an app identifier read from
 * the application's manifest meta-data. It also calls empty setup and cleanup hooks from onCreate,
 * onPause and onDestroy.
 */
package com.gardevia.base

import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

/**
 * Extending this will provide the basics for any Activity
 *
 */
open class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setup()
    }

    override fun onResume() {
        super.onResume()
        registerForUpdates()
    }

    override fun onPause() {
        super.onPause()
        cleanup()
    }

    override fun onDestroy() {
        super.onDestroy()
        cleanup()
    }

    private fun registerForUpdates() {
        // Any failure here, such as meta-data that is absent, is only printed, and the activity
        // then runs without crash reporting.
        try {
            net.hockeyapp.android.CrashManager.register(this, packageManager.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA).metaData.getString("net.hockeyapp.android.appIdentifier"),
                    HockeyAppListener())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Any logic to be implemented post activity creation
     */
    private fun setup() {}

    /**
     * Any cleanup logic ot be implemented here
     */
    private fun cleanup() {}

    internal class HockeyAppListener : net.hockeyapp.android.CrashManagerListener() {
        /**
         * Returning true makes the crash manager send stored crash reports without asking the
         * user.
         */
        override fun shouldAutoUploadCrashes(): Boolean {
            return true
        }
    }

}
