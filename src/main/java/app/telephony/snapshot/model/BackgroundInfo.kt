/*
 * Holds whether location is enabled, as a single non-null flag.
 */
package app.telephony.snapshot.model

data class BackgroundInfo(
    val isLocationEnabled: Boolean,
)
