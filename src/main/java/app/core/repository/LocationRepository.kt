/*
 * Builds a DeviceLocation from the newest of the location providers' cached fixes.
 */
package app.core.repository

import android.location.LocationManager

class LocationRepository(private val locationManager: LocationManager) {

    /** The newest last-known fix among all providers. */
    fun lastLocation(): DeviceLocation = DeviceLocation(
        try {
            // Providers with no cached fix are skipped. If none has one, maxByOrNull gives null
            // and hasLocation() is false.
            locationManager.allProviders
                .mapNotNull { locationManager.getLastKnownLocation(it) }
                .maxByOrNull { it.time }
        } catch (e: SecurityException) {
            // Without location permission the lookup throws, and the result is an empty
            // DeviceLocation.
            null
        }
    )
}
