/*
 * Holds which location and phone-state permissions are granted; only backgroundLocationPermission
 * may be null.
 */
package app.telephony.snapshot.model

data class SimCapacityInfo(
    val locationPermission: Boolean,
    val coarseLocationPermission: Boolean,
    val phoneStatePermission: Boolean,
    val backgroundLocationPermission: Boolean?,
)
