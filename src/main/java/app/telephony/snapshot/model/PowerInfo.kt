/*
 * Holds power-save, idle and interactive flags plus the background-restriction status, each
 * nullable.
 */
package app.telephony.snapshot.model

data class PowerInfo(
    val isPowerSaveModeOn: Boolean?,
    val isDeviceIdleModeOn: Boolean?,
    val isLightIdleModeOn: Boolean?,
    val isInteractive: Boolean?,
    val restrictBackgroundStatus: Int?,
)
