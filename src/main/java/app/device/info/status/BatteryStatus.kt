/*
 * Battery readings from the sticky ACTION_BATTERY_CHANGED intent. Every getter fetches it afresh,
 * so two getters may see different broadcasts.
 */
package app.device.info.status

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager

/** Reads the sticky ACTION_BATTERY_CHANGED broadcast at each call; a value it lacks is null. */
class BatteryStatus(private val context: Context) {
    /**
     * Level is out of scale(): level 45 with scale 100 means 45 percent.
     */
    fun level() = intExtra(BatteryManager.EXTRA_LEVEL)
    fun scale() = intExtra(BatteryManager.EXTRA_SCALE)
    fun voltage() = intExtra(BatteryManager.EXTRA_VOLTAGE)
    fun health() = intExtra(BatteryManager.EXTRA_HEALTH)
    /**
     * In tenths of a degree Celsius, so 312 means 31.2 °C.
     */
    fun temperature() = intExtra(BatteryManager.EXTRA_TEMPERATURE)
    fun technology(): String? = battery()?.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY)
    fun status() = intExtra(BatteryManager.EXTRA_STATUS)
    fun plugged() = intExtra(BatteryManager.EXTRA_PLUGGED)

    fun isPresent(): Boolean? = battery()?.takeIf { it.hasExtra(BatteryManager.EXTRA_PRESENT) }
        ?.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false)

    /**
     * Checking hasExtra first keeps a missing extra as null instead of the default 0.
     */
    private fun intExtra(name: String): Int? = battery()?.takeIf { it.hasExtra(name) }?.getIntExtra(name, 0)

    /**
     * Registering a null receiver only returns the current sticky intent, or null if there is
     * none, and leaves no receiver registered.
     */
    private fun battery(): Intent? = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
}
