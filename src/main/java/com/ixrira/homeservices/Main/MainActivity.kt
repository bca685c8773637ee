/*
 * Shows a screen of four trade buttons and turns a tap into a service type string. That string
 * goes to a MainPresenterImpl, with the activity passed as the Context. onCreate makes the
 * activity the click listener for each button, and onClick maps the button id to its type.
 */
package com.ixrira.homeservices.Main

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageButton

import com.ixrira.homeservices.R

class MainActivity : AppCompatActivity(), View.OnClickListener {

	val presenter = MainPresenterImpl()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_main)
		val plumberButton = findViewById<ImageButton>(R.id.plumber_button)
		plumberButton.setOnClickListener(this)
		val carpenterButton = findViewById<ImageButton>(R.id.carpenter_button)
		carpenterButton.setOnClickListener(this)
		val electricalButton = findViewById<ImageButton>(R.id.electrical_button)
		electricalButton.setOnClickListener(this)
		val blacksmithButton = findViewById<ImageButton>(R.id.blacksmith_button)
		blacksmithButton.setOnClickListener(this)
	}

	override fun onClick(view: View) {
		// If a view other than the four buttons is clicked, type stays empty and is still passed
		// to the presenter.
		var type = ""
		when (view.id) {
			R.id.plumber_button -> type = "plumber"
			R.id.carpenter_button -> type = "carpenter"
			R.id.electrical_button -> type = "electrician"
			R.id.blacksmith_button -> type = "blacksmith"
		}

		presenter.onClicked(this, type)
	}
}
