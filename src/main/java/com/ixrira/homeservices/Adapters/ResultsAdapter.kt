/*
 * Shows a list of Place records in a RecyclerView, one results_row per item, and passes a tapped
 * row's Place to a callback the caller supplies. onCreateViewHolder inflates the row and gives the
 * callback to a ViewHolder, which finds its child views once. onBindViewHolder then calls
 * bindPlace with the Place at that position, which fills in the views and sets the click listener.
 * The list is read as given and is never changed here.
 */
package com.ixrira.homeservices.Adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import android.widget.TextView

import com.ixrira.homeservices.Models.Place
import com.ixrira.homeservices.R

import java.text.DecimalFormat

class ResultsAdapter(private val mDataset: List<Place>, private val itemClick: (Place) -> Unit) : RecyclerView.Adapter<ResultsAdapter.ViewHolder>() {

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
		val v = LayoutInflater.from(parent.context).inflate(R.layout.results_row, parent, false)
		return ViewHolder(v, itemClick)
	}

	override fun onBindViewHolder(holder: ViewHolder, position: Int) {
		holder.bindPlace(mDataset[position])
	}

	override fun getItemCount(): Int {
		return mDataset.size
	}

	class ViewHolder(v : View, val itemClick: (Place) -> Unit) : RecyclerView.ViewHolder(v) {
		var mNameTextView: TextView = v.findViewById(R.id.name)
		var mRatingNumberTextView: TextView = v.findViewById(R.id.rating_number)
		var mRatingBar : RatingBar = v.findViewById(R.id.ratingBar)
		var mAddressTextView : TextView = v.findViewById(R.id.address)
		fun bindPlace(place: Place) {
			mNameTextView.text = place.name
			// A rating of -1 means the place has no rating
			if (place.rating == -1) {
				mRatingBar.visibility = View.GONE
				mRatingNumberTextView.visibility = View.GONE
			} else {
				mRatingBar.visibility = View.VISIBLE
				mRatingNumberTextView.visibility = View.VISIBLE
			}
			// The pattern ".0" keeps one fractional digit, so a rating of 4 is shown as "4.0".
			val format = DecimalFormat(".0")
			mRatingNumberTextView.text = format.format(place.rating)
			mRatingBar.rating = place.rating.toFloat()
			mAddressTextView.text = place.address
			// The listener is set again on each bind so that a recycled row reports the Place it
			// now shows, not an earlier one.
			itemView.setOnClickListener { itemClick(place) }
		}
	}
}
