/*
 * Holds nine battery values, each nullable; the test expects batteryLevel from the sticky
 * ACTION_BATTERY_CHANGED level extra.
 */
package app.telephony.snapshot.model

data class BatteryInfo(
    val batteryLevel: Int?,
    val batteryScale: Int?,
    val batteryHealth: Int?,
    val batteryTemperature: Int?,
    val batteryTechnology: String?,
    val batteryChargeStatus: Int?,
    val batteryVoltage: Int?,
    val batteryPlugged: Int?,
    val batteryPresent: Boolean?,
)
