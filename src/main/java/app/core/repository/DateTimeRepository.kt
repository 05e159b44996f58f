/*
 * Gives the wall-clock time and the time since boot, both in milliseconds.
 */
package app.core.repository

import android.os.SystemClock

class DateTimeRepository {
    fun currentTimeMillis(): Long = System.currentTimeMillis()

    fun elapsedRealtimeMillis(): Long = SystemClock.elapsedRealtime()
}
