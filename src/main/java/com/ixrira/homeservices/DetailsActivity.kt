/*
 * Shows the details of one place whose id arrives as the "placeId" intent extra. onCreate binds
 * the views and, for a non-empty id, getDetails builds a details URL and starts
 * GooglePlacesClientTask. The task shows the progress bar and fetches the response off the main
 * thread. It then hides the bar and passes a non-empty body to parseJSONResult, which sets the
 * title, address and phone, stores map and dial URIs, and loads the first photo with Picasso.
 * openUrl and callNumber act on those stored URIs, so they rely on a response having been parsed
 * first.
 */
package com.ixrira.homeservices

import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.ixrira.homeservices.Network.GooglePlacesClient
import com.squareup.picasso.Picasso

import java.io.IOException
import java.net.URL

import org.json.JSONException
import org.json.JSONObject

class DetailsActivity : AppCompatActivity() {
    val TAG: String = javaClass.simpleName
    var image: ImageView? = null
    var addressText: TextView? = null
    var addressButton: Button? = null
    var phoneText: TextView? = null
    var phoneButton: Button? = null
    var mProgressBar: ProgressBar? = null
    var mapsUri: Uri? = null
    var phoneUri: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_details)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        image = findViewById<ImageView>(R.id.imageView)
        addressText = findViewById<TextView>(R.id.addressText)
        addressButton = findViewById<Button>(R.id.mapsButton)
        phoneText = findViewById<TextView>(R.id.phoneText)
        phoneButton = findViewById<Button>(R.id.callButton)

        mProgressBar = findViewById<ProgressBar>(R.id.progress_bar)

        val placeId = intent.getStringExtra("placeId")
        // An empty id sends no request, leaving the views as the layout defines them.
        if (placeId.length > 0) {
            getDetails(placeId)
        }
    }

    fun getDetails(placeId: String) {
        val url = GooglePlacesClient.buildDetailsUrl(placeId)
        // AsyncTask runs doInBackground on a worker thread and onPreExecute and onPostExecute on
        // the main thread, so views are touched only in those two callbacks.
        GooglePlacesClientTask().execute(url)
    }

    private fun parseJSONResult(result: String) {
        // A body that is not JSON, or a missing key, throws JSONException and stops the remaining
        // steps, but values already set, such as the title and address, stay on screen.
        try {
            val json = JSONObject(result)
            val jsonResult = json.getJSONObject("result")
            title = jsonResult.getString("name")
            val address = jsonResult.getString("formatted_address")
            addressText!!.text = address
            val googleMapsUrl = jsonResult.getString("url")
            mapsUri = Uri.parse(googleMapsUrl)
            val phone = jsonResult.getString("international_phone_number")
            phoneText!!.text = phone
            phoneUri = Uri.parse("tel:$phone")
            val jsonArray = jsonResult.getJSONArray("photos")
            // Only the first photo is used; an empty photos array makes getJSONObject(0) throw
            // JSONException, which the catch below handles.
            val jsonPhotoObject = jsonArray.getJSONObject(0)
            val reference = jsonPhotoObject.getString("photo_reference")
            // Builds the photo endpoint URL from the reference, asking for an image at most 800
            // pixels wide.
            val imageUrl = GooglePlacesClient.buildUrl("photo", "maxwidth" to "800", "photoreference" to reference).toString()
            Picasso.with(this)
                    .load(imageUrl)
                    .placeholder(R.drawable.image_placeholder)
                    .into(image)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun openUrl(view: View) {
        // mapsUri is set only by parseJSONResult, once the details response has arrived; until then
        // the button does nothing.
        val mapIntent = Intent(Intent.ACTION_VIEW, mapsUri ?: return)
        // Limits the intent to that package, so no other app can handle the map link.
        mapIntent.setPackage("com.google.android.apps.maps")
        startActivity(mapIntent)
    }

    fun callNumber(view: View) {
        // ACTION_DIAL opens the dialer with the tel: number filled in but does not place the call.
        val phoneIntent = Intent(Intent.ACTION_DIAL, phoneUri)
        startActivity(phoneIntent)
    }

    /**
     * Declared inner so it can reach the activity's progress bar and parseJSONResult.
     */
    inner class GooglePlacesClientTask : AsyncTask<URL?, Void?, String>() {
        override fun onPreExecute() {
            super.onPreExecute()
            mProgressBar!!.visibility = View.VISIBLE
        }

        override fun doInBackground(vararg params: URL?): String? {
            val url = params[0]
            // Starting from an empty string means an IOException returns "", which onPostExecute
            // treats as no response and does not parse.
            var result: String? = ""
            try {
                result = GooglePlacesClient.getResponseFromHttpUrl(url)
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return result
        }

        override fun onPostExecute(results: String?) {
            // The bar is hidden whether or not a usable result arrived.
            mProgressBar!!.visibility = View.INVISIBLE
            if (results != null && results != "") {
                parseJSONResult(results)
            }
        }
    }
}
