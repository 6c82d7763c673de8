/*
 * Runs once when the process starts. It calls Realm.init and RealmSetup.setupRealm(1), registers
 * HockeyApp metrics and Crashlytics through Fabric, then starts the Firebase tracker and Firebase.
 * Last, it subscribes to the app's messaging topic and registers the messaging token.
 */
package com.gardevia.zipcardscan

import android.app.Application
import com.crashlytics.android.Crashlytics
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.gardevia.analytics.trackers.FirebaseTracker
import com.gardevia.base.BaseApplication
import com.gardevia.realm.RealmSetup
import com.gardevia.zipcardscan.fcm.FCMService
import io.fabric.sdk.android.Fabric
import io.realm.Realm
import net.hockeyapp.android.metrics.MetricsManager

class ZipCardsApp : BaseApplication() {

    override fun onCreate() {
        super.onCreate()

        application = this

        // Realm.init has to run before RealmSetup configures Realm.
        Realm.init(this)
        RealmSetup.setupRealm(1)

        MetricsManager.register(application)
        Fabric.with(this, Crashlytics())


        FirebaseTracker.init(this)

        FirebaseApp.initializeApp(this)

        // Wrapped so that a throwing subscription does not stop startup and the token below is
        // still registered.
        try {
            FirebaseMessaging.getInstance().subscribeToTopic("com.gardevia.zipcardscan")
        } catch (e: Exception) {
            // a failed topic subscription is ignored
        }

        FCMService.registerToken(this)
    }

    companion object {

        private lateinit var application: Application
    }

}
