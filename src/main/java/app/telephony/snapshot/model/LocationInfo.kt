/*
 * Holds one location fix; only provider is nullable. The test expects the fix timed 2000 over one
 * timed 1000.
 */
package app.telephony.snapshot.model

data class LocationInfo(
    val latitude: Double,
    val longitude: Double,
    val altitude: Double,
    val accuracy: Double,
    val age: Long,
    val isFromMockProvider: Boolean,
    val speed: Double,
    val timestamp: Long,
    val provider: String?,
)
