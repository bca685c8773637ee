// Stand-in for Google Play services' fused location client (play-services-location), whose real
// client talks to the Play services app that this host lacks. It hands on the newest last known fix
// of Android's LocationManager, or null when there is none.
package com.google.android.gms.location

import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.google.android.gms.tasks.Task

object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(activity: Activity) = FusedLocationProviderClient(activity)
}

class FusedLocationProviderClient(private val activity: Activity) {
    val lastLocation: Task<Location?>
        get() {
            val manager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            return Task(manager.allProviders.mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time })
        }
}
