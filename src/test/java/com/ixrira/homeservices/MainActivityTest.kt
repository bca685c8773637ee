package com.ixrira.homeservices

import android.support.v7.widget.Toolbar
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun eachServiceButtonOpensTheResultsScreenWithItsTypeAndTitle() {
        val services = mapOf(
                R.id.plumber_button to Pair("plumber", "Plumbers"),
                R.id.carpenter_button to Pair("carpenter", "Carpenters"),
                R.id.electrical_button to Pair("electrician", "Electricians"),
                R.id.blacksmith_button to Pair("blacksmith", "Blacksmiths"))
        for ((buttonId, expected) in services) {
            val intent = tapService(buttonId)
            assertEquals(ResultsActivity::class.java.name, intent.component!!.className)
            assertEquals(expected.first, intent.getStringExtra("type"))
            val results = Robolectric.buildActivity(ResultsActivity::class.java, intent).setup().get()
            assertEquals(expected.second, results.title)
            // The toolbar is the action bar, so it shows the title.
            assertEquals(expected.second, results.findViewById<Toolbar>(R.id.toolbar).title)
        }
    }
}
