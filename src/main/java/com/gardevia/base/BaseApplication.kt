/*
 * Installs MultiDex while the base context is attached, before the application's own onCreate
 * runs.
 */
package com.gardevia.base

import android.app.Application
import android.content.Context

abstract class BaseApplication : Application() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        android.support.multidex.MultiDex.install(this)
    }

}
