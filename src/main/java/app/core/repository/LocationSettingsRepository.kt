/*
 * Reports whether location is switched on, using the system-wide switch on releases that have it.
 */
package app.core.repository

import android.location.LocationManager
import app.device.DeviceApi

class LocationSettings(val isLocationEnabled: Boolean)

class LocationSettingsRepository(private val locationManager: LocationManager, private val deviceApi: DeviceApi) {

    fun locationSettings() = LocationSettings(
        if (deviceApi.isApi28OrAbove()) {
            locationManager.isLocationEnabled
        } else {
            // Before API 28, location counts as on when either the GPS provider or the network
            // provider is enabled.
            locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        }
    )
}
