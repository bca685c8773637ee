package com.ixrira.homeservices.Main

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageButton

import com.ixrira.homeservices.R

class MainActivity : AppCompatActivity(), View.OnClickListener {

	/**
	 * Made once per activity instance; onClicked receives this activity as its context.
	 */
	val presenter = MainPresenterImpl()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_main)
		val plumberButton = findViewById(R.id.plumber_button) as ImageButton
		plumberButton.setOnClickListener(this)
		val carpenterButton = findViewById(R.id.carpenter_button) as ImageButton
		carpenterButton.setOnClickListener(this)
		val electricalButton = findViewById(R.id.electrical_button) as ImageButton
		electricalButton.setOnClickListener(this)
		val blacksmithButton = findViewById(R.id.blacksmith_button) as ImageButton
		blacksmithButton.setOnClickListener(this)
	}

	/**
	 * All four buttons share this listener; the tapped id picks the type string sent to the
	 * presenter.
	 */
	override fun onClick(view: View) {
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
