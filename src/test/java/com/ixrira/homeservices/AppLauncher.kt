/*
 * Drives the whole app once under Robolectric and prints what each screen shows. It opens the home
 * screen through the package's launch intent and taps the chosen service. If the results screen
 * asked for permission, it grants it and supplies the fix. It then runs the held background tasks
 * and prints every row. Finally it opens the chosen row and prints the details, whether the photo
 * arrived, and the intents behind the maps and call buttons.
 */
package com.ixrira.homeservices

import android.content.pm.PackageManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf

/** The app's start (README): plays host, device and user as -Dservice, -Dlocation and -Drow say. */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {

    private fun shown(screen: View, vararg ids: Int) = ids.map { screen.findViewById<TextView>(it) }
            .filter { it.visibility == View.VISIBLE }.joinToString(" | ") { it.text }

    @Test
    fun start() {
        holdTasks()
        val app = getApplication()
        val main = follow<android.app.Activity>(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        // A service name that serviceButtons lacks makes getValue throw NoSuchElementException.
        main.findViewById<View>(serviceButtons.getValue(System.getProperty("service", "plumber"))).performClick()
        val results = follow<ResultsActivity>(shadowOf(main).nextStartedActivity)
        // The grant is replayed only when the screen actually requested a permission; a missing
        // -Dlocation grants but sets no fix.
        shadowOf(results).lastRequestedPermission?.let {
            playDevice(System.getProperty("location"))
            results.onRequestPermissionsResult(it.requestCode, it.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        }
        runTasks()
        val list = results.findViewById<RecyclerView>(R.id.results_list)
        // Waits until every adapter item has a laid-out row so the printout is complete; after 5 s
        // it prints whatever is there.
        until { list.childCount == list.adapter!!.itemCount }
        println("== ${results.title} ${shown(results.window.decorView, R.id.no_results)}")
        for (i in 0 until list.childCount) println(shown(list.getChildAt(i), R.id.name, R.id.rating_number, R.id.address))
        val row = Integer.getInteger("row", 0)
        // A row index past the end stops after printing the list.
        if (row >= list.childCount) return
        list.getChildAt(row).performClick()
        val details = follow<DetailsActivity>(shadowOf(results).nextStartedActivity)
        runTasks()
        println("== ${details.title}\n${shown(details.window.decorView, R.id.addressText, R.id.phoneText)}")
        println("photo in place of the placeholder: ${until { photoShown(details) }}")
        for (button in listOf(R.id.mapsButton, R.id.callButton)) {
            details.findViewById<View>(button).performClick()
            val intent = shadowOf(details).nextStartedActivity
            println("starts: ${intent.action} ${intent.dataString} ${intent.`package` ?: ""}")
        }
    }
}
