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
@Config(qualifiers = "w411dp-h731dp-xxhdpi", shadows = [DeviceCamera::class, DeviceYuvImage::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppRun {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Back stack: the last entry is the resumed activity. Each entry keeps the intent it was
     * started with, so its result can be matched to the request of the activity beneath.
     */
    private val stack = ArrayList<Pair<ActivityController<out Activity>, Intent>>()
    /** Intents the script started (as a launcher or host app would): their results go to no activity of the app. */
    private val scripted = ArrayList<Intent>()

    /**
     * Drawing into this 1x1 bitmap only runs the views' draw passes in settle; its pixels are
     * never read.
     */
    private val frame = Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))

    /**
     * Throws on an empty stack; settle and handOn check the stack before using it.
     */
    private val top: Activity get() = stack.last().first.get()

    @Test
    fun run() {
        prepareDevice()
        StandInServer.start()
        try {
            // The manifest's first launcher activity; first() throws if there is none.
            val launcher = app.packageManager.queryIntentActivities(
                    Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName), 0)
                    .first().activityInfo
            launch(Intent(Intent.ACTION_MAIN).setClassName(app, launcher.name))
            println("> start")
            report()
            // Lines are trimmed, blank and '#' lines skipped; every other line is echoed, run, and
            // followed by a report.
            File(System.getProperty("app.script")).readLines().map { it.trim() }
                    .filter { it.isNotEmpty() && !it.startsWith("#") }
                    .forEach { line ->
                        println("> $line")
                        step(line)
                        report()
                    }
        } finally {
            // Stopped in finally so a failing step does not leave the server running.
            StandInServer.stop()
        }
    }

    companion object {
        /** The device's part that Robolectric leaves out: an Android id, a back camera and the manifest's content providers. */
        fun prepareDevice() {
            val app = RuntimeEnvironment.getApplication()
            Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5a1e0c0ffee0d00d")
            DeviceCamera.install()
            // One external storage, as on a device: its public Pictures folder lies inside it (FileProvider's external-path).
            org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).parentFile!!.toPath())
            // Each provider is created from its own manifest ProviderInfo, so its authority
            // matches the manifest.
            app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.forEach {
                @Suppress("UNCHECKED_CAST")
                Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
            }
        }
    }

    private fun step(line: String) {
        // A limit of 3 keeps everything after the target as one word, so typed text may hold
        // spaces.
        val words = line.split(" ", limit = 3)
        when (words[0]) {
            // A touch on a view that takes no clicks goes to its nearest clickable parent (a list row).
            "tap" -> find(words[1]).let { v -> generateSequence(v) { it.parent as? View }.firstOrNull { it.isClickable } ?: v }.performClick()
            "type" -> (find(words[1]) as EditText).apply { requestFocus(); setText(words.getOrElse(2) { "" }) }
            "back" -> dialog()?.onBackPressed() ?: top.onBackPressed()
            "start" -> launch(Intent().setClassName(app, words[1]).also { scripted.add(it) })
            "camera" -> System.setProperty("camera.picture", File(words[1]).absolutePath)
            "gallery" -> File(words[1]).copyTo(File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), File(words[1]).name), overwrite = true)
            // A word without '=' belongs to the value before it, so values may hold spaces.
            "push" -> push(line.substringAfter(' ').split(Regex(" (?=\\S*=)")).associate { it.substringBefore('=') to it.substringAfter('=') })
            "shot" -> shot(File(words[1]))
            "dump" -> dump()
            "swipe" -> swipe()
            "touch" -> touch(words[1], line.split(" ").drop(2).map { it.toFloat() })
            "crop" -> crop(File(words[1]), line.split(" ").drop(2))
            else -> throw IllegalArgumentException("unknown command: $line")
        }
        // Every command ends with the app idle, so the next one sees a settled screen.
        settle()
    }

    /** Starts an activity of the manifest and brings it to resumed, the one beneath paused (and stopped, unless the new one is translucent). */
    private fun launch(intent: Intent) {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<out Activity>
        // The one beneath is paused before the new one is built, as the system does; whether to
        // stop it waits for the new window's theme.
        val beneath = stack.lastOrNull()?.first?.pause()
        stack.add(Robolectric.buildActivity(type, intent).setup() to intent)
        if (!translucent(top)) beneath?.stop()
        settle()
    }

    /** A translucent window (the permission prompt's, a swipe-back screen's) leaves the activity beneath it visible, so not stopped. */
    private fun translucent(activity: Activity) =
            activity.theme.obtainStyledAttributes(intArrayOf(android.R.attr.windowIsTranslucent)).getBoolean(0, false)

    /** Does what the system would until the app is idle: runs the main looper and waits for background work. */
    private fun settle() {
        val looper = shadowOf(Looper.getMainLooper())
        // An 8 s cap ends settle even if an animation never stops.
        val end = System.currentTimeMillis() + 8000
        // Idle once quiet for 300 ms, longer than the camera stand-in's 250 ms between frames.
        var quietSince = System.currentTimeMillis()
        while (System.currentTimeMillis() - quietSince < 300 && System.currentTimeMillis() < end) {
            // idleFor advances the clock 50 ms, so posted delays and animations move on.
            looper.idleFor(50, TimeUnit.MILLISECONDS)
            // The display draws each frame; scrolling views (drawer, pager) move on as they are drawn.
            if (stack.isNotEmpty()) root().draw(frame)
            // Wall-clock sleep lets background threads (detection, server) do their work.
            Thread.sleep(20)
            // The camera (android.hardware.Camera) delivers the preview frames asked for.
            val busy = handOn() or (stack.isNotEmpty() && DeviceCamera.frame(root()))
            // A task due within 100 ms (a running timer or animation) is work still going on.
            val due = looper.nextScheduledTaskTime.toMillis().let { it != 0L && it - android.os.SystemClock.uptimeMillis() <= 100 }
            // Any sign of work restarts the 300 ms quiet window.
            if (busy || due || !looper.isIdle || cameraWorking()) quietSince = System.currentTimeMillis()
        }
    }

    /** Whether the camera stand-in is making a frame or taking a picture, or the card detection (which starts the countdown) runs. */
    private fun cameraWorking() = Thread.getAllStackTraces().any { (thread, calls) ->
        thread.state == Thread.State.RUNNABLE && (thread.name == "Camera frames" || thread.name == "Document detection pool") ||
                calls.any { it.className == "io.fotoapparat.Fotoapparat" && it.methodName == "takePicture" }
    }

    /** Grants requested permissions, starts requested activities and returns finished ones' results. */
    private fun handOn(): Boolean {
        if (stack.isEmpty()) return false
        // nextStartedActivity takes one intent per call; settle keeps calling until none are left.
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
            // An explicit component wins, else the intent is resolved; intents for other apps or
            // ones that do not resolve are only printed.
            val target = intent.component ?: intent.resolveActivity(app.packageManager)
            if (target != null && target.packageName == app.packageName && isActivity(target)) {
                launch(intent.setComponent(target))
            } else {
                println("  intent: $intent ${intent.extras?.keySet()?.associateWith { intent.extras?.get(it) } ?: ""}")
            }
            return true
        }
        // The bottom activity is never popped, so top stays valid.
        if (top.isFinishing && stack.size > 1) {
            val (finished, request) = stack.removeAt(stack.size - 1)
            val result = shadowOf(finished.get())
            println("  result: ${finished.get().javaClass.simpleName} code=${result.resultCode} " +
                    "${result.resultIntent?.extras?.let { e -> e.keySet().associateWith { e.get(it) } } ?: ""}")
            finished.pause().stop().destroy()
            // Compared by identity: a scripted intent and an app's own request may be equal in
            // content. The result arrives before the one beneath resumes, as on a device.
            if (scripted.none { it === request }) shadowOf(top).receiveResult(request, result.resultCode, result.resultIntent)
            // The activity beneath a translucent one was never stopped, so it is only resumed.
            stack.last().first.apply { if (!translucent(finished.get())) start() }.resume()
            return true
        }
        return false
    }

    private fun isActivity(name: ComponentName) =
            try { app.packageManager.getActivityInfo(name, 0); true } catch (e: PackageManager.NameNotFoundException) { false }

    private fun push(data: Map<String, String>) {
        // The app's messaging service; first() throws if the manifest declares none.
        val service = app.packageManager.queryIntentServices(
                Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName), 0).first().serviceInfo
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(service.name) as Class<com.google.firebase.messaging.FirebaseMessagingService>
        // A new service per push, created so onCreate runs before the message.
        Robolectric.buildService(type).create().get()
                .onMessageReceived(com.google.firebase.messaging.RemoteMessage(data))
    }

    /** As a host app would: opens documentdetection's crop screen on a picture and four corners "x,y" (TL TR BR BL). */
    private fun crop(picture: File, corners: List<String>) {
        // The crop screen is given only the file name, so the picture is copied into the app's
        // files folder first.
        picture.copyTo(File(app.filesDir, picture.name), overwrite = true)
        // "120,80" becomes (120, 80); a word without a comma throws.
        val points = corners.map { it.split(",").let { (x, y) -> x.toInt() to y.toInt() } }
        launch(com.gardevia.documentdetection.crop.CropActivity.createIntent(app, picture.name,
                com.gardevia.documentdetection.result.DetectedRectangle(points[0], points[1], points[2], points[3])).also { scripted.add(it) })
    }

    private var touchStart = 0L

    /** One finger event (down, move or up) at X Y, pixels of the top window: a drag a step at a time. */
    private fun touch(action: String, at: List<Float>) {
        val now = android.os.SystemClock.uptimeMillis()
        // move and up reuse the down time, since every event of a gesture carries the time its
        // down happened; getValue throws on any other action.
        if (action == "down") touchStart = now
        val code = mapOf("down" to android.view.MotionEvent.ACTION_DOWN, "move" to android.view.MotionEvent.ACTION_MOVE,
                "up" to android.view.MotionEvent.ACTION_UP).getValue(action)
        val event = android.view.MotionEvent.obtain(touchStart, now, code, at[0], at[1], 0)
        root().dispatchTouchEvent(event)
        event.recycle()
    }

    /** A finger drawn from the left edge across 60% of the screen, as a user swiping back. */
    private fun swipe() {
        val view = top.window.decorView
        val start = android.os.SystemClock.uptimeMillis()
        (0..12).forEach { step ->
            val action = when (step) { 0 -> android.view.MotionEvent.ACTION_DOWN; 12 -> android.view.MotionEvent.ACTION_UP; else -> android.view.MotionEvent.ACTION_MOVE }
            // On a 1080 px wide screen x runs from 2 to 2 + 12·1080/20 = 650, about 60%, in 12
            // moves 16 ms apart (192 ms).
            val event = android.view.MotionEvent.obtain(start, start + step * 16L, action, 2f + step * view.width / 20f, view.height / 2f, 0)
            view.dispatchTouchEvent(event)
            event.recycle()
        }
    }

    /**
     * A dismissed dialog no longer counts, so input and reports fall back to the activity.
     */
    private fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    private fun root(): View = dialog()?.window?.decorView ?: top.window.decorView

    private fun find(name: String): View {
        // The app's ids are tried before the framework's; getIdentifier returns 0 when a name is
        // absent.
        val id = listOf(app.packageName, "android").map { app.resources.getIdentifier(name, "id", it) }.firstOrNull { it != 0 }
                ?: throw IllegalArgumentException("no id $name")
        // Only views on screen match, so a hidden view with the same id is skipped; the first
        // match in depth-first order wins.
        return visible(root()).firstOrNull { it.id == id } ?: throw IllegalStateException("no visible view $name")
    }

    private fun visible(view: View): List<View> =
            if (!view.isShown || !view.getGlobalVisibleRect(Rect())) emptyList()
            else listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { visible(group.getChildAt(it)) } } ?: emptyList())

    private fun idName(view: View) =
            if (view.id == View.NO_ID) "" else try { app.resources.getResourceEntryName(view.id) } catch (e: Exception) { "${view.id}" }

    private fun shot(file: File) {
        val view = root()
        // A view not yet laid out has size 0, which createBitmap rejects, so the shot is at least
        // 1x1.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // A shot path may name a folder that does not exist yet.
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
        reportOutside()
        reportDevice()
    }

    /**
     * Counters of what earlier reports printed, so each report shows only what is new.
     */
    private var toastsSeen = 0
    private val picturesSeen = HashSet<String>()

    /** What the user saw or the device got besides the screen: toasts shown, new files in the Pictures folder. */
    private fun reportDevice() {
        val toasts = org.robolectric.shadows.ShadowToast.shownToastCount()
        if (toasts > toastsSeen) println("  toast: ${org.robolectric.shadows.ShadowToast.getTextOfLatestToast()}")
        toastsSeen = toasts
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).walkTopDown().filter { it.isFile }
                .filter { picturesSeen.add(it.path) }.forEach { println("  pictures: ${it.path.substringAfter("Pictures/")} ${it.length()} bytes") }
    }

    private var requestsSeen = 0
    private var pingsSeen = 0
    private var notificationsSeen = 0

    /** What reached the outside since the last step: server requests, pings, posted notifications, analytics events, crash registration. */
    private fun reportOutside() {
        StandInServer.requests.drop(requestsSeen).forEach { println("  server: $it") }
        requestsSeen = StandInServer.requests.size
        StandInServer.pings.drop(pingsSeen).forEach { println("  ping: $it") }
        pingsSeen = StandInServer.pings.size
        val posted = shadowOf(app.getSystemService(android.app.NotificationManager::class.java)).allNotifications
        posted.drop(notificationsSeen).forEach {
            println("  notification: channel=${it.channelId} title=${it.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)}" +
                    " text=${it.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)}" +
                    " tap=${it.contentIntent?.let { p -> shadowOf(p).savedIntent.component?.className }}")
        }
        notificationsSeen = posted.size
        // Analytics events are read from the log under these tags.
        val events = org.robolectric.shadows.ShadowLog.getLogs().filter { it.tag == "Answers" || it.tag == "FirebaseAnalytics" }
        events.drop(eventsSeen).forEach { println("  analytics: ${it.tag}: ${it.msg}") }
        eventsSeen = events.size
        // The static field weakContext is read by reflection; a change of context, compared by
        // identity, prints once.
        val crashContext = (net.hockeyapp.android.CrashManager::class.java.getDeclaredField("weakContext")
                .apply { isAccessible = true }.get(null) as? java.lang.ref.WeakReference<*>)?.get()
        if (crashContext != null && crashContext !== crashRegistered) println("  crash manager registered: ${crashContext.javaClass.simpleName}")
        crashRegistered = crashContext
    }

    private var eventsSeen = 0
    private var crashRegistered: Any? = null
}
