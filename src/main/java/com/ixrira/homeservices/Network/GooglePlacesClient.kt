/*
 * Builds Places web service URLs and fetches their bodies. Both builders go through buildUrl,
 * which joins baseUrl with the endpoint path, appends the given pairs in order and puts the key
 * last. getResponseFromHttpUrl then reads the whole reply as one string. Because baseUrl reads the
 * places.url property on every call, setting that property sends all later requests to another
 * server.
 */
package com.ixrira.homeservices.Network

import android.net.Uri
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

object GooglePlacesClient {
    const val API_KEY = "YOUR_API_KEY"
    private const val SEARCH_RADIUS_METRES = "5000"

    /** The web service's base URL: the system property places.url, else the real service. */
    val baseUrl: String
        get() = System.getProperty("places.url", "https://maps.googleapis.com/maps/api/place")

    fun buildSearchUrl(location: String, type: String) =
            buildUrl("nearbysearch/json", "location" to location, "radius" to SEARCH_RADIUS_METRES, "type" to type)

    fun buildDetailsUrl(placeId: String) = buildUrl("details/json", "placeid" to placeId)

    fun buildUrl(path: String, vararg query: Pair<String, String>): URL {
        val builder = Uri.parse("$baseUrl/$path").buildUpon()
        for ((name, value) in query) builder.appendQueryParameter(name, value)
        // For example, buildDetailsUrl("p 1") gives
        // baseUrl/details/json?placeid=p%201&key=API_KEY, since appendQueryParameter escapes the
        // space.
        return URL(builder.appendQueryParameter("key", API_KEY).build().toString())
    }

    /** The body of the answer; IOException when the request fails. */
    @Throws(IOException::class)
    fun getResponseFromHttpUrl(url: URL?): String {
        val connection = url!!.openConnection() as HttpURLConnection
        try {
            return connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }
}
