/*
 * Checks every home-screen button. Its intent must carry the button's service type, and the
 * results screen it opens must title its toolbar with the capitalised plural, so "plumber" gives
 * "Plumbers".
 */
package com.ixrira.homeservices

import android.support.v7.widget.Toolbar
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun eachServiceButtonOpensTheResultsScreenWithItsTypeAndTitle() {
        for ((type, buttonId) in serviceButtons) {
            val intent = tapService(buttonId)
            assertEquals(type, intent.getStringExtra("type"))
            val results = follow<ResultsActivity>(intent)
            // The toolbar is the action bar, so it shows the title.
            assertEquals(type.replaceFirstChar { it.uppercase() } + "s", results.findViewById<Toolbar>(R.id.toolbar).title)
        }
    }
}
