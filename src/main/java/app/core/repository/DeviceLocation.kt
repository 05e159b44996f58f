/*
 * Wraps an optional last-known fix so that readers always get values. A missing fix is replaced by
 * an empty Location. age() measures how old the fix is, on the clock that LocationConfig picks.
 */
package app.core.repository

import android.location.Location
import app.core.task.LocationConfig

/** A last-known fix; without one, hasLocation() is false and the values are those of an empty Location. */
class DeviceLocation(private val fix: Location?) {
    private val location = fix ?: Location("")

    fun hasLocation() = fix != null
    val latitude get() = location.latitude
    val longitude get() = location.longitude
    val altitude get() = location.altitude
    val accuracy get() = location.accuracy
    val speed get() = location.speed
    @Suppress("DEPRECATION")
    val isFromMockProvider get() = location.isFromMockProvider
    val timestamp get() = location.time
    val provider: String? get() = location.provider

    fun age(dateTimeRepository: DateTimeRepository, locationConfig: LocationConfig): Long =
        if (locationConfig.useElapsedRealtime) {
            // Both sides are in milliseconds since boot, so the fix's nanoseconds are divided by
            // 1,000,000. A fix at 5,000,000,000 ns read at 8,000 ms gives 3,000. Without a fix the
            // fix time is 0, so the age is the whole clock value.
            dateTimeRepository.elapsedRealtimeMillis() - location.elapsedRealtimeNanos / 1_000_000
        } else {
            dateTimeRepository.currentTimeMillis() - location.time
        }
}
