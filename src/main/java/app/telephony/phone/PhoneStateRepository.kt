/*
 * A PhoneStateListener for one slot that caches the latest service state, signal strength and
 * display info, each with the wall-clock time it arrived. Values appear only after register() is
 * called. Until the first callback, each value and its time stay null. Display info is requested
 * only from API 30, so below that displayInfo and lastUpdated stay null.
 */
package app.telephony.phone

import android.telephony.PhoneStateListener
import android.telephony.ServiceState
import android.telephony.SignalStrength
import android.telephony.TelephonyDisplayInfo
import android.telephony.TelephonyManager
import app.device.DeviceApi

/** Keeps what Android last reported for one SIM slot, and when. */
@Suppress("DEPRECATION")
class PhoneStateRepository(val slotIndex: Int, private val deviceApi: DeviceApi) : PhoneStateListener() {
    var serviceState: ServiceState? = null
        private set
    /**
     * Wall-clock time of the last service-state callback.
     */
    var time: Long? = null
        private set
    var signalStrength: SignalStrength? = null
        private set
    var signalStrengthTime: Long? = null
        private set
    var displayInfo: TelephonyDisplayInfo? = null
        private set
    var lastUpdated: Long? = null
        private set

    fun register(telephonyManager: TelephonyManager) {
        val events = LISTEN_SERVICE_STATE or LISTEN_SIGNAL_STRENGTHS
        // LISTEN_DISPLAY_INFO_CHANGED exists only from API 30, so older releases listen for
        // service state and signal strengths only. Callbacks come for the subscription of the
        // manager passed in.
        telephonyManager.listen(this, if (deviceApi.isApi30OrAbove()) events or LISTEN_DISPLAY_INFO_CHANGED else events)
    }

    override fun onServiceStateChanged(serviceState: ServiceState?) {
        this.serviceState = serviceState
        // Stamped with the wall clock, so a change to the device time shifts these stamps.
        time = System.currentTimeMillis()
    }

    override fun onSignalStrengthsChanged(signalStrength: SignalStrength?) {
        this.signalStrength = signalStrength
        // The stamp is set even when the reported strength is null.
        signalStrengthTime = System.currentTimeMillis()
    }

    override fun onDisplayInfoChanged(telephonyDisplayInfo: TelephonyDisplayInfo) {
        displayInfo = telephonyDisplayInfo
        lastUpdated = System.currentTimeMillis()
    }
}
