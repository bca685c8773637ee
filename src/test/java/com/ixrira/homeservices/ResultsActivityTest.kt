package com.ixrira.homeservices

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class ResultsActivityTest {
    private val centre = "40.7128,-74.0060"

    @Before
    fun hold() = holdTasks()

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id)

    @Test
    fun listsTheProvidersNearTheFixAndOpensTheTappedOne() {
        playDevice(centre)
        val results = openResults(R.id.plumber_button)
        val progress = results.findViewById<View>(R.id.progress_bar)
        assertEquals(View.VISIBLE, progress.visibility)
        runTasks()
        assertEquals(View.INVISIBLE, progress.visibility)
        val list = results.findViewById<RecyclerView>(R.id.results_list)
        until { list.childCount == 2 }
        // Nearest first; the plumber far from the fix is left out.
        val rated = list.getChildAt(0)
        assertEquals("Hudson Plumbing", text(rated, R.id.name).text)
        assertEquals("4.0", text(rated, R.id.rating_number).text)
        assertEquals(View.VISIBLE, rated.findViewById<View>(R.id.ratingBar).visibility)
        assertEquals("12 Canal St, New York", text(rated, R.id.address).text)
        val unrated = list.getChildAt(1)
        assertEquals("Pipe Works", text(unrated, R.id.name).text)
        assertEquals(View.GONE, unrated.findViewById<View>(R.id.ratingBar).visibility)
        assertEquals(View.GONE, text(unrated, R.id.rating_number).visibility)
        assertEquals(View.INVISIBLE, results.findViewById<View>(R.id.no_results).visibility)

        unrated.performClick()
        val details = shadowOf(results).nextStartedActivity
        assertEquals(DetailsActivity::class.java.name, details.component!!.className)
        assertEquals("plumber-2", details.getStringExtra("placeId"))
    }

    @Test
    fun showsNoResultsWhenNoProviderIsNear() {
        playDevice(centre)
        val results = openResults(R.id.blacksmith_button)
        runTasks()
        assertEquals(View.VISIBLE, results.findViewById<View>(R.id.no_results).visibility)
    }

    @Test
    fun asksForLocationWithTheRationaleThenSearchesWhenGranted() {
        val packageManager = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        packageManager.setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, true)
        val results = openResults(R.id.carpenter_button)
        val request = shadowOf(results).lastRequestedPermission
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, request.requestedPermissions.single())
        val snackbar = results.findViewById<TextView>(android.support.design.R.id.snackbar_text)
        assertEquals(results.getString(R.string.location_needed), snackbar.text)

        playDevice(centre)
        results.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        shadowOf(results.mainLooper).idle()
        runTasks()
        assertEquals(2, results.findViewById<RecyclerView>(R.id.results_list).adapter!!.itemCount)
    }

    @Test
    fun doesNothingMoreWhenLocationIsDenied() {
        val results = openResults(R.id.carpenter_button)
        val request = shadowOf(results).lastRequestedPermission
        assertNull(results.findViewById(android.support.design.R.id.snackbar_text))
        results.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        shadowOf(results.mainLooper).idle()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(View.INVISIBLE, results.findViewById<View>(R.id.progress_bar).visibility)
        assertEquals(0, results.findViewById<RecyclerView>(R.id.results_list).adapter!!.itemCount)
    }

    @Test
    fun alertsAndClosesWhenThereIsNoLastKnownFix() {
        playDevice(null)
        val results = openResults(R.id.plumber_button)
        val alert = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(results.getString(R.string.app_name), shadowOf(alert).title)
        assertEquals(results.getString(R.string.location_null), shadowOf(alert).message)
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(results.mainLooper).idle()
        assertTrue(results.isFinishing)
    }
}
