package com.dalrarix.n2tango

import android.app.Activity
import android.app.Dialog
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ListView
import android.widget.TextView
import com.dalrarix.n2tango.utils.Utils
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowPendingIntent
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

// The host's part that Robolectric leaves out, and the steps a person takes, for the tests.

// Activity.createPendingResult gives null in Robolectric: these two shadows give a PendingIntent
// whose send hands the result to the activity's onActivityResult, as the activity manager does.
private class PendingResult(val activity: Activity, val requestCode: Int, val data: Intent)

/**
 * There is one entry for each createPendingResult call, and it is removed at the first send.
 */
private val pendingResults = HashMap<PendingIntent, PendingResult>()

@Implements(Activity::class)
class PendingResultActivityShadow : ShadowActivity() {
    @RealObject
    private lateinit var activity: Activity

    @Implementation
    protected fun createPendingResult(requestCode: Int, data: Intent, flags: Int): PendingIntent {
        // The broadcast intent serves only as a key; send below delivers the result itself.
        val pendingIntent = PendingIntent.getBroadcast(activity, requestCode, data, PendingIntent.FLAG_IMMUTABLE)
        pendingResults[pendingIntent] = PendingResult(activity, requestCode, data)
        return pendingIntent
    }
}

@Implements(PendingIntent::class)
class PendingResultShadow : ShadowPendingIntent() {
    @RealObject
    private lateinit var pendingIntent: PendingIntent

    @Implementation
    override fun send(code: Int) {
        // Intents not made by createPendingResult, and a second send of one that was, go the usual
        // Robolectric way.
        val result = pendingResults.remove(pendingIntent) ?: return super.send(code)
        // The result is posted, not called, so onActivityResult runs at the next idle after send
        // returns.
        Handler(Looper.getMainLooper()).post {
            // onActivityResult is protected, so it is called by reflection.
            ReflectionHelpers.callInstanceMethod<Any>(Activity::class.java, result.activity, "onActivityResult",
                ClassParameter.from(Int::class.java, result.requestCode),
                ClassParameter.from(Int::class.java, code),
                ClassParameter.from(Intent::class.java, result.data))
        }
    }
}

// The database server as the tests drive it: it holds each listener until it is removed from its
// reference, and sends the listeners their node's data again (a change) or a denied read.
// Tests that use it name the stand-in's package in instrumentedPackages.
@Implements(DatabaseReference::class, isInAndroidSdk = false)
class ServerShadow {
    @RealObject
    private lateinit var reference: DatabaseReference

    @Implementation
    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        // If a listener is added twice, the last reference it was added to is the one kept.
        listeners[listener] = reference
        return listener
    }

    @Implementation
    fun removeEventListener(listener: ValueEventListener) {
        // A removal counts only from the reference the listener was added on.
        if (listeners[listener] === reference) listeners.remove(listener)
    }

    companion object {
        /**
         * This map is shared by all tests, so a test that uses it clears it first.
         */
        val listeners = LinkedHashMap<ValueEventListener, DatabaseReference>()

        /**
         * The snapshot is read from the reference's node field by name. Each call delivers once to
         * every held listener, in the order they were added.
         */
        fun send() = listeners.forEach { (listener, reference) ->
            listener.onDataChange(ReflectionHelpers.getField<DataSnapshot>(reference, "node"))
        }

        fun deny() = listeners.keys.forEach { it.onCancelled(DatabaseError("Permission denied")) }
    }
}

val context: Context get() = RuntimeEnvironment.getApplication()

fun idle() = shadowOf(Looper.getMainLooper()).idle()

// Idles the main thread until the condition holds; background work (downloads, the polling thread) goes on meanwhile
fun waitUntil(condition: () -> Boolean) {
    // The wait lasts five seconds in all, checking every 20 ms, and fails if the condition never
    // holds.
    val end = System.currentTimeMillis() + 5000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
        idle()
    }
}

/**
 * With every network cleared, Robolectric reports no connection.
 */
fun offline() = shadowOf(context.getSystemService(ConnectivityManager::class.java)).clearAllNetworks()

// Starts the launcher activity as the launcher intent does
fun launch(): Activity {
    val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
    return start(intent)
}

// Starts an activity from its intent, as the system does for startActivity,
// with the media info that Robolectric's MediaPlayer needs for the files the app opens
fun start(intent: Intent): Activity {
    // Every data source plays for 1000 ms, and the audio timing tests rely on this.
    ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(1000, 0) }
    @Suppress("UNCHECKED_CAST")
    val type = Class.forName(intent.component!!.className) as Class<Activity>
    val controller = Robolectric.buildActivity(type, intent).setup().visible()
    // The controller is kept so that current, leave and returnTo can drive the same lifecycle
    // later.
    controllers[controller.get()] = controller
    idle()
    return controller.get()
}

private val controllers = HashMap<Activity, ActivityController<out Activity>>()

// The activity's instance now, after the activity recreated itself
fun current(activity: Activity): Activity = controllers[activity]!!.get()

// Leaves an activity, as the back key does
fun leave(activity: Activity) {
    activity.finish()
    // finish alone does not run the lifecycle, so the controller runs pause, stop and destroy, and
    // the listeners removed there go away.
    controllers[activity]!!.pause().stop().destroy()
    idle()
}

// Comes back to an activity that another one covered
fun returnTo(activity: Activity) {
    // restart comes before start, as it does when another activity covered this one.
    controllers[activity]!!.pause().stop().restart().start().resume()
    idle()
}

// The way from the start to the chapters, a chapter's sections and a section's words
fun openChapters(language: String): Activity {
    // The language is stored before launch, so the app finds it set when it starts.
    Utils.addLanguage(context, language)
    val main = launch()
    main.findViewById<View>(R.id.start_learn).performClick()
    return next(main)
}

fun openSections(language: String, chapterRow: Int = 0): Activity {
    val chapters = openChapters(language)
    chapters.findViewById<ListView>(R.id.chapter_list_view).clickRow(chapterRow)
    return next(chapters)
}

fun openSection(language: String = "en", chapterRow: Int = 0, sectionRow: Int = 0): Activity {
    val sections = openSections(language, chapterRow)
    sections.findViewById<ListView>(R.id.section_list_view).clickRow(sectionRow)
    return next(sections)
}

// Follows the activity's last startActivity
fun next(activity: Activity): Activity = start(shadowOf(activity).nextStartedActivity)

/**
 * getLatestDialog also returns dismissed dialogs, so only one that is still showing counts.
 */
fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

/**
 * Hidden views and blank texts give nothing. The order is the view tree's, depth first.
 */
fun texts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

// Lays the view's window out at the screen's size, as a frame does
fun layOutWindow(view: View) {
    // The looper idles first, so pending adapter changes reach the list before it lays out.
    idle()
    val metrics = view.resources.displayMetrics
    view.rootView.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY))
    view.rootView.layout(0, 0, metrics.widthPixels, metrics.heightPixels)
}

fun AbsListView.row(position: Int): View {
    layOutWindow(this)
    // A list's children are only its visible rows, hence the shift. A row that is off screen gives
    // null.
    return getChildAt(position - firstVisiblePosition)
}

fun AbsListView.clickRow(position: Int) {
    // performItemClick runs the list's item listener as a tap does. The position also serves as
    // the id.
    performItemClick(row(position), position, position.toLong())
    idle()
}
