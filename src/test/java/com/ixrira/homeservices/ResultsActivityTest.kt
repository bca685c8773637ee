/*
 * Checks the results screen, reached through the home-screen buttons. open() holds background
 * tasks so the progress bar can be seen. playDevice grants location and sets a last known fix, and
 * runTasks lets the search finish. The tests cover a listed search with a tapped row, an empty
 * search, the permission request with and without its rationale, a denial, and a device without a
 * fix, which ends in an alert that closes the screen.
 */
package com.ixrira.homeservices

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.support.design.R.id.snackbar_text
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class ResultsActivityTest {
    /**
     * The fix every search here starts from, given as "lat,lng" for playDevice.
     */
    private val centre = "40.7128,-74.0060"

    private fun open(buttonId: Int): ResultsActivity {
        holdTasks()
        return follow(tapService(buttonId))
    }

    /**
     * True only when the view is VISIBLE; INVISIBLE and GONE both count as hidden.
     */
    private fun View.shows(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun ResultsActivity.rows() = findViewById<RecyclerView>(R.id.results_list)

    @Test
    fun listsTheProvidersNearTheFixAndOpensTheTappedOne() {
        playDevice(centre)
        val results = open(R.id.plumber_button)
        val screen = results.window.decorView
        assertTrue(screen.shows(R.id.progress_bar))
        runTasks()
        assertFalse(screen.shows(R.id.progress_bar) || screen.shows(R.id.no_results))
        val list = results.rows()
        // The rows may not be laid out right after the tasks run, so until keeps running the
        // looper for up to 5 s.
        assertTrue(until { list.childCount == 2 })
        // Nearest first; the plumber far from the fix is left out; unrated hides the stars.
        val rated = list.getChildAt(0)
        // The rating shows as "4.0", and the address is the service's short vicinity text, not the
        // full formatted address.
        assertEquals("Hudson Plumbing 4.0 12 Canal St, New York", "${rated.text(R.id.name)} ${rated.text(R.id.rating_number)} ${rated.text(R.id.address)}")
        assertTrue(rated.shows(R.id.ratingBar) && rated.shows(R.id.rating_number))
        val unrated = list.getChildAt(1)
        assertEquals("Pipe Works", unrated.text(R.id.name))
        assertFalse(unrated.shows(R.id.ratingBar) || unrated.shows(R.id.rating_number))

        unrated.performClick()
        val details = shadowOf(results).nextStartedActivity
        assertEquals(DetailsActivity::class.java.name, details.component!!.className)
        assertEquals("plumber-2", details.getStringExtra("placeId"))
    }

    @Test
    fun showsNoResultsWhenNoProviderIsNear() {
        playDevice(centre)
        val results = open(R.id.blacksmith_button)
        runTasks()
        assertTrue(results.window.decorView.shows(R.id.no_results))
    }

    @Test
    fun asksForLocationWithTheRationaleThenSearchesWhenGranted() {
        // With Robolectric's rationale flag set, the screen shows the location_needed snackbar as
        // it asks for permission.
        shadowOf(getApplication().packageManager).setShouldShowRequestPermissionRationale(ACCESS_COARSE_LOCATION, true)
        val results = open(R.id.carpenter_button)
        val request = shadowOf(results).lastRequestedPermission
        assertArrayEquals(arrayOf(ACCESS_COARSE_LOCATION), request.requestedPermissions)
        assertEquals(results.getString(R.string.location_needed), results.window.decorView.text(snackbar_text))
        // The fix is set before the grant is reported, so the lookup that follows the grant finds
        // it.
        playDevice(centre)
        results.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PERMISSION_GRANTED))
        runTasks()
        assertEquals(2, results.rows().adapter!!.itemCount)
    }

    @Test
    fun doesNothingMoreWhenLocationIsDenied() {
        val results = open(R.id.carpenter_button)
        // Without the rationale flag no snackbar is shown before the request.
        assertNull(results.findViewById(snackbar_text))
        val request = shadowOf(results).lastRequestedPermission
        results.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PERMISSION_DENIED))
        runTasks()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(0, results.rows().adapter!!.itemCount)
    }

    @Test
    fun alertsAndClosesWhenThereIsNoLastKnownFix() {
        // Grants location but sets no fix, so the last location comes back null.
        playDevice(null)
        val results = open(R.id.plumber_button)
        val alert = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(results.getString(R.string.app_name), shadowOf(alert).title)
        alert.getButton(BUTTON_POSITIVE).performClick()
        // Runs whatever the button click posted to the main looper before isFinishing is checked.
        shadowOf(results.mainLooper).idle()
        assertTrue(results.isFinishing)
    }
}
