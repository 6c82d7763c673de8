package com.gardevia.zipcardscan

import android.app.Activity
import android.app.Dialog
import android.content.ContentProvider
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import server.StandInServer
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The app's start: Robolectric hosts ZipCardScan as a device would. It boots the app from the
 * manifest, launches the launcher activity and runs the script named by -Dapp.script, one command
 * a line (see README), doing the system's part between steps. Run it with the README's command.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppRun {

    private val app = RuntimeEnvironment.getApplication()
    private val stack = ArrayList<Pair<ActivityController<out Activity>, Intent>>()

    private val frame = Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))

    private val top: Activity get() = stack.last().first.get()

    @Test
    fun run() {
        prepareDevice()
        StandInServer.start()
        try {
            val launcher = app.packageManager.queryIntentActivities(
                    Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName), 0)
                    .first().activityInfo
            launch(Intent(Intent.ACTION_MAIN).setClassName(app, launcher.name))
            println("> start")
            report()
            File(System.getProperty("app.script")).readLines().map { it.trim() }
                    .filter { it.isNotEmpty() && !it.startsWith("#") }
                    .forEach { line ->
                        println("> $line")
                        step(line)
                        report()
                    }
        } finally {
            StandInServer.stop()
        }
    }

    companion object {
        /** The device's part that Robolectric leaves out: an Android id and the manifest's content providers. */
        fun prepareDevice() {
            val app = RuntimeEnvironment.getApplication()
            Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5a1e0c0ffee0d00d")
            app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.forEach {
                @Suppress("UNCHECKED_CAST")
                Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
            }
        }
    }

    private fun step(line: String) {
        val words = line.split(" ", limit = 3)
        when (words[0]) {
            "tap" -> find(words[1]).performClick()
            "type" -> (find(words[1]) as EditText).apply { requestFocus(); setText(words.getOrElse(2) { "" }) }
            "back" -> dialog()?.onBackPressed() ?: top.onBackPressed()
            "start" -> launch(Intent().setClassName(app, words[1]))
            "camera" -> System.setProperty("camera.picture", File(words[1]).absolutePath)
            "gallery" -> File(words[1]).copyTo(File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), File(words[1]).name), overwrite = true)
            "push" -> push(line.split(" ").drop(1).associate { it.substringBefore('=') to it.substringAfter('=') })
            "shot" -> shot(File(words[1]))
            "dump" -> dump()
            else -> throw IllegalArgumentException("unknown command: $line")
        }
        settle()
    }

    /** Starts an activity of the manifest and brings it to resumed, the one beneath paused. */
    private fun launch(intent: Intent) {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<out Activity>
        stack.lastOrNull()?.first?.pause()?.stop()
        stack.add(Robolectric.buildActivity(type, intent).setup() to intent)
        settle()
    }

    /** Does what the system would until the app is idle: runs the main looper and waits for background work. */
    private fun settle() {
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 8000
        var quiet = 0
        while (quiet < 10 && System.currentTimeMillis() < end) {
            looper.idleFor(50, TimeUnit.MILLISECONDS)
            // The display draws each frame; scrolling views (drawer, pager) move on as they are drawn.
            if (stack.isNotEmpty()) root().draw(frame)
            Thread.sleep(20)
            val busy = handOn()
            quiet = if (busy || !looper.isIdle) 0 else quiet + 1
        }
    }

    /** Grants requested permissions, starts requested activities and returns finished ones' results. */
    private fun handOn(): Boolean {
        if (stack.isEmpty()) return false
        shadowOf(app).nextStartedActivity?.let { intent ->
            if (intent.action == "android.content.pm.action.REQUEST_PERMISSIONS") {
                // The system's permission dialog, answered as a user tapping Allow.
                val names = intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
                shadowOf(app).grantPermissions(*names)
                println("  granted: ${names.joinToString()}")
                shadowOf(top).receiveResult(intent, Activity.RESULT_OK, Intent()
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(names.size)))
                return true
            }
            val target = intent.component ?: intent.resolveActivity(app.packageManager)
            if (target != null && target.packageName == app.packageName && isActivity(target)) {
                launch(intent.setComponent(target))
            } else {
                println("  intent: $intent ${intent.extras?.keySet()?.associateWith { intent.extras?.get(it) } ?: ""}")
            }
            return true
        }
        if (top.isFinishing && stack.size > 1) {
            val (finished, request) = stack.removeAt(stack.size - 1)
            val result = shadowOf(finished.get())
            finished.pause().stop().destroy()
            shadowOf(top).receiveResult(request, result.resultCode, result.resultIntent)
            stack.last().first.start().resume()
            return true
        }
        return false
    }

    private fun isActivity(name: ComponentName) =
            try { app.packageManager.getActivityInfo(name, 0); true } catch (e: PackageManager.NameNotFoundException) { false }

    private fun push(data: Map<String, String>) {
        val service = app.packageManager.queryIntentServices(
                Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName), 0).first().serviceInfo
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(service.name) as Class<com.google.firebase.messaging.FirebaseMessagingService>
        Robolectric.buildService(type).create().get()
                .onMessageReceived(com.google.firebase.messaging.RemoteMessage(data))
    }

    private fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    private fun root(): View = dialog()?.window?.decorView ?: top.window.decorView

    private fun find(name: String): View {
        val id = listOf(app.packageName, "android").map { app.resources.getIdentifier(name, "id", it) }.firstOrNull { it != 0 }
                ?: throw IllegalArgumentException("no id $name")
        return visible(root()).firstOrNull { it.id == id } ?: throw IllegalStateException("no visible view $name")
    }

    private fun visible(view: View): List<View> =
            if (!view.isShown || !view.getGlobalVisibleRect(Rect())) emptyList()
            else listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { visible(group.getChildAt(it)) } } ?: emptyList())

    private fun idName(view: View) =
            if (view.id == View.NO_ID) "" else try { app.resources.getResourceEntryName(view.id) } catch (e: Exception) { "${view.id}" }

    private fun shot(file: File) {
        val view = root()
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.absoluteFile.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  shot: ${file.path} ${bitmap.width}x${bitmap.height}")
    }

    private fun dump() {
        println("  activity: ${top.javaClass.name}  dialog: ${dialog()?.javaClass?.name ?: "none"}")
        visible(root()).forEach { view ->
            println("    ${idName(view)} ${view.javaClass.simpleName} ${(view as? TextView)?.text ?: ""}")
        }
    }

    private fun report() {
        println("  activity: ${top.javaClass.simpleName}${dialog()?.let { "  dialog: " + it.javaClass.simpleName } ?: ""}")
        println("  texts: " + visible(root()).mapNotNull { (it as? TextView)?.text?.toString()?.takeIf { t -> t.isNotBlank() } }.joinToString(" | "))
    }
}
