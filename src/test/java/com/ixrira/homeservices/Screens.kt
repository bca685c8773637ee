/*
 * Shared helpers that let the tests drive the app as a user would. holdTasks and runTasks decide
 * when the screens' AsyncTasks run, and playDevice supplies the permission and a location fix.
 * tapService and follow move between screens by building each started activity from its intent.
 * until and photoShown wait for and detect the photo loaded into the details screen.
 */
package com.ixrira.homeservices

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.ImageView
import com.ixrira.homeservices.Main.MainActivity
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPausedAsyncTask

/** Runs the main looper and its clock until the condition holds, for at most 5 s. */
fun until(condition: () -> Boolean): Boolean {
    // Gives 200 rounds of 25 ms of looper time, with a real 25 ms sleep after each so background
    // threads such as Picasso's can finish. The condition is checked after each idle, so one that
    // already holds returns after the first round.
    repeat(200) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(25))
        if (condition()) return true
        Thread.sleep(25)
    }
    return false
}

/**
 * Picasso sets a PicassoDrawable once it has loaded an image; a placeholder drawable has another
 * class.
 */
fun photoShown(details: Activity) =
        details.findViewById<ImageView>(R.id.imageView).drawable.javaClass.simpleName == "PicassoDrawable"

/** Holds the screens' AsyncTasks, so that the loading state shows; runTasks() does them. */
private val heldTasks = mutableListOf<Runnable>()

fun holdTasks() {
    heldTasks.clear()
    // From here on, every AsyncTask executed is queued in heldTasks instead of running.
    ShadowPausedAsyncTask.overrideExecutor { heldTasks += it }
}

fun runTasks() {
    shadowOf(getMainLooper()).idle()
    // Tasks run in the order they were executed, and any they queue are run too. The second idle
    // delivers the results they post to the main thread.
    while (heldTasks.isNotEmpty()) heldTasks.removeAt(0).run()
    shadowOf(getMainLooper()).idle()
}

/** Plays the device: grants coarse location and, given "lat,lng", sets the last known fix. */
fun playDevice(location: String?) {
    shadowOf(getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
    if (location == null) return
    val fix = Location(LocationManager.NETWORK_PROVIDER)
    // For example, "40.7128,-74.0060" gives latitude 40.7128 and longitude -74.006.
    fix.latitude = location.substringBefore(",").toDouble()
    fix.longitude = location.substringAfter(",").toDouble()
    val manager = getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager
    shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix)
}

/** The home screen's button for each service type. */
val serviceButtons = mapOf("plumber" to R.id.plumber_button, "carpenter" to R.id.carpenter_button,
        "electrician" to R.id.electrical_button, "blacksmith" to R.id.blacksmith_button)

/** Taps the button on the home screen and returns the intent that it starts. */
fun tapService(buttonId: Int): Intent {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    main.findViewById<View>(buttonId).performClick()
    return shadowOf(main).nextStartedActivity
}

/** Starts the screen that the intent names, as Android would. */
@Suppress("UNCHECKED_CAST")
fun <T : Activity> follow(intent: Intent): T =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()
