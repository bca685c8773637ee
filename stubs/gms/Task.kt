// Stand-in for Play services' Task (play-services-tasks): one already complete, whose success
// listeners run on the main thread, as the real one's do.
package com.google.android.gms.tasks

import android.app.Activity
import android.os.Handler
import android.os.Looper

fun interface OnSuccessListener<T> {
    fun onSuccess(result: T)
}

class Task<T>(private val result: T) {
    /**
     * Ignores the activity, whereas the real Task removes an activity-scoped listener when that
     * activity stops.
     */
    fun addOnSuccessListener(activity: Activity, listener: OnSuccessListener<in T>): Task<T> {
        Handler(Looper.getMainLooper()).post { listener.onSuccess(result) }
        return this
    }
}
