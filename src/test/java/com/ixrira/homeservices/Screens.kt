package com.ixrira.homeservices

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import com.ixrira.homeservices.Main.MainActivity
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPausedAsyncTask

/** Runs the main looper until the condition holds; Picasso loads on threads of its own. */
fun until(condition: () -> Boolean) {
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(25)
    }
    fail("timed out")
}

/** Holds the screens' AsyncTasks, so that the loading state can be seen; runTasks() does them. */
private val heldTasks = mutableListOf<Runnable>()

fun holdTasks() {
    heldTasks.clear()
    ShadowPausedAsyncTask.overrideExecutor { heldTasks += it }
}

fun runTasks() {
    while (heldTasks.isNotEmpty()) heldTasks.removeAt(0).run()
    shadowOf(Looper.getMainLooper()).idle()
}

/** Plays the device: grants coarse location and, given "lat,lng", sets the last known fix. */
fun playDevice(location: String?) {
    val application = RuntimeEnvironment.getApplication()
    shadowOf(application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
    if (location == null) return
    val fix = Location(LocationManager.NETWORK_PROVIDER)
    fix.latitude = location.substringBefore(",").toDouble()
    fix.longitude = location.substringAfter(",").toDouble()
    val manager = application.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix)
}

/** Taps the service's button on the home screen and returns the intent that it starts. */
fun tapService(buttonId: Int): Intent {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    main.findViewById<View>(buttonId).performClick()
    return shadowOf(main).nextStartedActivity
}

fun openResults(buttonId: Int): ResultsActivity =
        Robolectric.buildActivity(ResultsActivity::class.java, tapService(buttonId)).setup().get()
