/*
 * Declares the one callback the main screen uses to report a chosen service type.
 */
package com.ixrira.homeservices.Main

import android.content.Context

interface MainPresenter {
	fun onClicked(context: Context, type: String)
}
