// Stand-in for the Kotlin Android Extensions plugin's synthetic views of res/layout/activity_main.xml
// (the plugin no longer runs on Kotlin 1.9): each view is looked up by its id on the activity.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.support.v4.widget.DrawerLayout
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.gardevia.appslist.view.AppsView
import com.gardevia.zipcardscan.R

/**
 * Each access here calls findViewById again, whereas the plugin's synthetic properties cache each
 * view per activity after the first lookup.
 */
val Activity.drawer_layout: DrawerLayout get() = findViewById(R.id.drawer_layout)
val Activity.nav_container: View get() = findViewById(R.id.nav_container)
val Activity.nav_close: View get() = findViewById(R.id.nav_close)
val Activity.muo_apps_list: AppsView get() = findViewById(R.id.muo_apps_list)
val Activity.nav_scan: TextView get() = findViewById(R.id.nav_scan)
val Activity.nav_list: TextView get() = findViewById(R.id.nav_list)
val Activity.nav_settings: TextView get() = findViewById(R.id.nav_settings)
val Activity.nav_scan_icon: ImageView get() = findViewById(R.id.nav_scan_icon)
val Activity.nav_list_icon: ImageView get() = findViewById(R.id.nav_list_icon)
val Activity.nav_settings_icon: ImageView get() = findViewById(R.id.nav_settings_icon)
val Activity.nav_scan_selected: View get() = findViewById(R.id.nav_scan_selected)
val Activity.nav_list_selected: View get() = findViewById(R.id.nav_list_selected)
val Activity.nav_settings_selected: View get() = findViewById(R.id.nav_settings_selected)
val Activity.nav_scan_arrow: View get() = findViewById(R.id.nav_scan_arrow)
val Activity.nav_list_arrow: View get() = findViewById(R.id.nav_list_arrow)
val Activity.nav_settings_arrow: View get() = findViewById(R.id.nav_settings_arrow)
