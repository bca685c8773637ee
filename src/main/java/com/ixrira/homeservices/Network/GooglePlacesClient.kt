package com.ixrira.homeservices.Network

import android.net.Uri
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

object GooglePlacesClient {
    const val API_KEY = "YOUR_API_KEY"
    private const val SEARCH_RADIUS_METRES = "5000"

    /**
     * The Places web service's base URL: the system property places.url, else the real service.
     */
    val baseUrl: String
        get() = System.getProperty("places.url", "https://maps.googleapis.com/maps/api/place")

    fun buildSearchUrl(location: String, type: String): URL {
        val uri = Uri.parse("$baseUrl/nearbysearch/json").buildUpon()
                .appendQueryParameter("location", location)
                .appendQueryParameter("radius", SEARCH_RADIUS_METRES)
                .appendQueryParameter("type", type)
                .appendQueryParameter("key", API_KEY)
                .build()
        return URL(uri.toString())
    }

    fun buildDetailsUrl(placeId: String): URL {
        val uri = Uri.parse("$baseUrl/details/json").buildUpon()
                .appendQueryParameter("placeid", placeId)
                .appendQueryParameter("key", API_KEY)
                .build()
        return URL(uri.toString())
    }

    /**
     * Returns the body of the answer; throws IOException when the request fails.
     */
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
