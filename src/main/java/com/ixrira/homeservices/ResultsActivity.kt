/*
 * Shows a list of nearby places for the service type passed in the "type" extra, and opens
 * DetailsActivity when a row is tapped. onCreate sets up the list and its adapter, then either
 * asks for coarse location permission or reads the last known location straight away;
 * onRequestPermissionsResult reads the location once permission is granted. A non-null location
 * goes to getResults, which builds the search URL and starts GooglePlacesClientTask. The task
 * downloads the response off the main thread, and parseJSONResult refills placesList and tells the
 * adapter to redraw.
 */
package com.ixrira.homeservices

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.AsyncTask
import android.os.Bundle
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.Snackbar
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.ixrira.homeservices.Adapters.ResultsAdapter
import com.ixrira.homeservices.Models.Place
import com.ixrira.homeservices.Network.GooglePlacesClient
import java.io.IOException
import java.net.URL
import org.jetbrains.anko.alert
import org.json.JSONException
import org.json.JSONObject

class ResultsActivity : AppCompatActivity() {

    val TAG = javaClass.simpleName

    private var mRecyclerView: RecyclerView? = null
    private var mAdapter: RecyclerView.Adapter<*>? = null
    private var mLayoutManager: RecyclerView.LayoutManager? = null
    private var mNoResultsTextView: TextView? = null
    private var mProgressBar: ProgressBar? = null
    private var mType: String? = null

    /**
     * parseJSONResult clears and refills this same list object instead of assigning a new one,
     * then calls notifyDataSetChanged, so it must stay the list that was handed to ResultsAdapter.
     */
    private var placesList: MutableList<Place> = mutableListOf()

    private var mFusedLocationProviderClient: FusedLocationProviderClient? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_results)

        val coordinatorLayout = findViewById<CoordinatorLayout>(R.id.coordinatorLayout)

        // setup toolbar
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // setup views
        mNoResultsTextView = findViewById<TextView>(R.id.no_results)
        mProgressBar = findViewById<ProgressBar>(R.id.progress_bar)

        // setup recyclerview
        mRecyclerView = findViewById<RecyclerView>(R.id.results_list)
        // use a linear layout manager
        mLayoutManager = LinearLayoutManager(this)
        // add divider
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        mRecyclerView!!.addItemDecoration(dividerItemDecoration)

        mRecyclerView!!.layoutManager = mLayoutManager
        // specify an adapter
        mAdapter = ResultsAdapter(placesList) { item ->
            val intent = Intent(this, DetailsActivity::class.java)
            intent.putExtra("placeId", item.placeId)
            startActivity(intent)
        }
        mRecyclerView!!.adapter = mAdapter

        mType = intent.getStringExtra("type")
        // The "type" extra is required: if it is missing, this log line throws, and getResults
        // would throw later as well.
        Log.d(TAG, "Type: ${mType!!}")

        // Types not listed here keep the activity's default title.
        when (mType){
            "blacksmith" -> setTitle(getString(R.string.blacksmiths))
            "plumber" -> setTitle(getString(R.string.plumbers))
            "carpenter" -> setTitle(getString(R.string.carpenters))
            "electrician" -> setTitle(getString(R.string.electricians))
        }

        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)
        // Permission is requested only when neither fine nor coarse location is granted, so having
        // either one is enough to read the location right away.
        if (ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Both branches request the same permission; the rationale branch only adds a Snackbar
            // first.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.ACCESS_COARSE_LOCATION)) {
                Snackbar.make(coordinatorLayout, getString(R.string.location_needed), Snackbar.LENGTH_LONG).show()
                ActivityCompat.requestPermissions(this,
                        arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION),
                        MY_PERMISSIONS_REQUEST_COARSE_LOCATION)
            } else {
                ActivityCompat.requestPermissions(this,
                        arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION),
                        MY_PERMISSIONS_REQUEST_COARSE_LOCATION)

            }
        } else {
            // When the last known location is null there is nothing to search around, so the
            // alert's OK button closes the screen.
            mFusedLocationProviderClient!!.lastLocation.addOnSuccessListener(this) { location: Location? ->
                if (location != null) {
                    getResults(location)
                } else {
                    alert(getString(R.string.location_null), getString(R.string.app_name)) {
                        positiveButton(getString(android.R.string.ok)) {
                            finish()
                        }
                    }.show()
                }
                // Got last known location. In some rare situations this can be null.
            }
        }

    }

    companion object {
        /**
         * This code links the request made in onCreate to the check in onRequestPermissionsResult.
         */
        private val MY_PERMISSIONS_REQUEST_COARSE_LOCATION = 100
        /**
         * Compared with the response's "status" field to detect an empty search.
         */
        private val ZERO_RESULTS = "ZERO_RESULTS"
    }

    fun getResults(location: Location) {
        // location should not be null as we check for null before calling this function

        val locString = location.latitude.toString() + "," + location.longitude
        val searchURL: URL = GooglePlacesClient.buildSearchUrl(locString, mType!!)
        GooglePlacesClientTask().execute(searchURL)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only grantResults[0] is checked because a single permission is requested. On denial the
        // request is only logged, so the list stays empty and no message is shown.
        if (requestCode == MY_PERMISSIONS_REQUEST_COARSE_LOCATION) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                @SuppressLint("MissingPermission")
                mFusedLocationProviderClient!!.lastLocation.addOnSuccessListener(this) { location: Location? ->
                    if (location != null) {
                        getResults(location)
                    } else {
                        alert(getString(R.string.location_null), getString(R.string.app_name)) {
                            positiveButton(getString(android.R.string.ok)) {
                                finish()
                            }
                        }.show()
                    }
                    // Got last known location. In some rare situations this can be null.
                }
            } else {
                Log.d(TAG, "Permission Denied")
            }
        }
    }

    private fun parseJSONResult(result: String){
        try {
            val body = JSONObject(result)
            // A "ZERO_RESULTS" status only shows the no-results text and leaves the current list
            // as it is. Any other status is parsed as a result set. A missing "status" or
            // "results" key throws JSONException, which is caught below.
            if (body.getString("status") == ZERO_RESULTS) {
                mNoResultsTextView!!.visibility = View.VISIBLE
            } else {
                mNoResultsTextView!!.visibility = View.INVISIBLE
                val resultsArray = body.getJSONArray("results")
                placesList.clear()
                for (i in 0 until resultsArray.length()){
                    val place = resultsArray.getJSONObject(i)
                    val name = place.getString("name")
                    // -1 marks a place without a rating. getInt truncates a decimal rating, so 4.6
                    // becomes 4.
                    var rating = -1
                    if (place.has("rating")){
                        rating = place.getInt("rating")
                    }
                    val address = place.getString("vicinity")
                    val placeId = place.getString("place_id")
                    val addedPlace = Place(placeId, name, rating, address)
                    placesList.add(addedPlace)
                }
                mAdapter!!.notifyDataSetChanged()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    } // end of parseJSONResult

    /**
     * Declared inner so the task can reach the activity's views and parseJSONResult. onPreExecute
     * and onPostExecute run on the main thread, and doInBackground runs on a worker thread.
     */
    internal inner class GooglePlacesClientTask : AsyncTask<URL, Void, String>() {

        override fun onPreExecute() {
            super.onPreExecute()
            // first, show loading indicator
            mProgressBar!!.visibility = View.VISIBLE

        }
        override fun doInBackground(vararg params: URL): String? {

            val searchURL = params[0]
            // Starts as "", so an IOException returns "" and onPostExecute skips parsing.
            var results: String? = ""
            try {
                results = GooglePlacesClient.getResponseFromHttpUrl(searchURL)
            } catch (e: IOException) {
                e.printStackTrace()
            }

            return results
        }

        override fun onPostExecute(results: String?) {
            // remove loading indicator
            mProgressBar!!.visibility = View.INVISIBLE

            // The progress bar is hidden whether or not there is anything to parse.
            if (results != null && results != "") {
                parseJSONResult(results)
            }
        }
    }

}
