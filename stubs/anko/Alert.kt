// Stand-in for Anko's alert (org.jetbrains.anko, not served): the members the app calls, over
// android.app.AlertDialog.
package org.jetbrains.anko

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

/**
 * Wraps AlertDialog.Builder: alert sets message, title and init; show() displays it.
 */
class AlertBuilder(context: Context) {
    val builder = AlertDialog.Builder(context)

    fun positiveButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    fun show(): AlertDialog = builder.show()
}

fun Context.alert(message: CharSequence, title: CharSequence, init: AlertBuilder.() -> Unit): AlertBuilder {
    val alertBuilder = AlertBuilder(this)
    alertBuilder.builder.setMessage(message).setTitle(title)
    alertBuilder.init()
    return alertBuilder
}
