/*
 * Checks the details screen. Each test opens it with a placeId extra while background tasks are
 * held, so the loading state is visible. It then runs the tasks and compares the title, address
 * and phone, the photo, and the intents the maps and call buttons start. The last test reads the
 * manifest's parent and launch-mode entries that Up navigation relies on.
 */
package com.ixrira.homeservices

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.support.v4.app.NavUtils
import android.view.View
import android.widget.TextView
import com.ixrira.homeservices.Main.MainActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DetailsActivityTest {

    /** Starts the details screen as a row of the results screen does. */
    private fun open(placeId: String): DetailsActivity {
        holdTasks()
        return follow(Intent(getApplication(), DetailsActivity::class.java).putExtra("placeId", placeId))
    }

    /**
     * Joins title, address and phone with "|", so an unset field shows as nothing between bars, as
     * in "Home Services||".
     */
    private fun DetailsActivity.shown() =
            listOf(title, findViewById<TextView>(R.id.addressText).text, findViewById<TextView>(R.id.phoneText).text).joinToString("|")

    private fun DetailsActivity.tap(id: Int): Intent? {
        findViewById<View>(id).performClick()
        return shadowOf(this).nextStartedActivity
    }

    @Test
    fun showsThePlaceAndItsPhotoAndOpensMapsAndTheDialler() {
        val details = open("plumber-1")
        assertEquals(View.VISIBLE, details.findViewById<View>(R.id.progress_bar).visibility)
        // While the details are still loading, the maps button starts nothing.
        assertNull(details.tap(R.id.mapsButton))
        runTasks()
        assertEquals("Hudson Plumbing|12 Canal St, New York, NY 10013, USA|+1 212-555-0101", details.shown())
        assertTrue(until { photoShown(details) })

        val maps = details.tap(R.id.mapsButton)!!
        assertEquals(listOf(Intent.ACTION_VIEW, "https://maps.google.com/?cid=1001", "com.google.android.apps.maps"),
                listOf(maps.action, maps.dataString, maps.`package`))
        val dial = details.tap(R.id.callButton)!!
        assertEquals(listOf(Intent.ACTION_DIAL, "tel:+1 212-555-0101"), listOf(dial.action, dial.dataString))
    }

    @Test
    fun keepsWhatWasSetWhenDetailsAreMissing() {
        val noPhone = open("electrician-1")
        runTasks()
        assertEquals("Bright Spark Electric|3 Park Pl, New York, NY 10007, USA|", noPhone.shown())
        assertFalse(photoShown(noPhone))
        // An id the service does not know leaves the screen's initial title and empty fields.
        val unknown = open("nobody")
        runTasks()
        assertEquals("Home Services||", unknown.shown())
        // An empty placeId fetches nothing.
        assertEquals(View.INVISIBLE, open("").findViewById<View>(R.id.progress_bar).visibility)
    }

    @Test
    fun upLeadsToTheScreenBefore() {
        val app = getApplication()
        val results = ComponentName(app, ResultsActivity::class.java)
        // Up from the details screen leads to the results screen, and Up from the results screen
        // leads to the home screen, as the manifest's parent entries declare.
        assertEquals(results.className, NavUtils.getParentActivityName(app, ComponentName(app, DetailsActivity::class.java)))
        assertEquals(MainActivity::class.java.name, NavUtils.getParentActivityName(app, results))
        // Up clears the task down to the results screen, which, being single top, keeps its type.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, app.packageManager.getActivityInfo(results, 0).launchMode)
    }
}
