/*
 * Reports power-saving, idle and interactive states from PowerManager and the data saver status
 * from ConnectivityManager. Each value is null when its service is missing.
 */
package app.device.info.status.system

import android.net.ConnectivityManager
import android.os.Build
import android.os.PowerManager
import app.device.DeviceSdk

class SystemStatus(
    private val powerManager: PowerManager?,
    private val connectivityManager: ConnectivityManager?,
    private val deviceSdk: DeviceSdk,
) {
    /**
     * True while battery saver is on.
     */
    fun isPowerSaveModeOn() = powerManager?.isPowerSaveMode
    fun isDeviceIdleModeOn() = powerManager?.isDeviceIdleMode

    /** Null below API 33, which first reports light idle. */
    fun isLightIdleModeOn() = if (deviceSdk.apiLevel >= Build.VERSION_CODES.TIRAMISU) powerManager?.isDeviceLightIdleMode else null
    fun isInteractive() = powerManager?.isInteractive
    /**
     * Returns a RESTRICT_BACKGROUND_STATUS constant: disabled, whitelisted or enabled. Null below
     * API 24.
     */
    fun restrictBackgroundStatus() = if (deviceSdk.isApi24OrAbove()) connectivityManager?.restrictBackgroundStatus else null
}
