/*
 * Reports whether the screen is on and whether the keyguard is locked; each is null when its
 * service is missing.
 */
package app.device.info.status

import android.app.KeyguardManager
import android.os.PowerManager

class ScreenStatus(private val powerManager: PowerManager?, private val keyguardManager: KeyguardManager?) {
    @Suppress("DEPRECATION")
    fun isScreenOn() = powerManager?.isScreenOn
    fun isKeyguardLocked() = keyguardManager?.isKeyguardLocked
}
