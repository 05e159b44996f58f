package app.telephony.phone

import android.telephony.TelephonyManager
import app.core.subscription.TelephonySubscriptions

class TelephonyManagerProvider(
    private val telephonyManager: TelephonyManager,
    private val telephonySubscriptions: TelephonySubscriptions,
) {

    /** Each SIM slot of the device to the manager of its active subscription, null for a slot with none. */
    @Suppress("DEPRECATION")
    fun telephonyManagers(): Map<Int, TelephonyManager?> =
        (0 until telephonyManager.phoneCount).associateWith { slotIndex ->
            telephonySubscriptions.subscriptionId(slotIndex)?.let { telephonyManager.createForSubscriptionId(it) }
        }
}
