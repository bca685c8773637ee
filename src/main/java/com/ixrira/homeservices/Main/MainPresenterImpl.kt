/*
 * Starts the results screen from the given context and hands the tapped service's type over in the
 * intent's "type" extra.
 */
package com.ixrira.homeservices.Main

import android.content.Context
import android.content.Intent

import com.ixrira.homeservices.ResultsActivity

class MainPresenterImpl : MainPresenter {

	override fun onClicked(context: Context, type: String) {
		val intent = Intent(context, ResultsActivity::class.java)
		intent.putExtra("type", type)
		context.startActivity(intent)
	}
}
