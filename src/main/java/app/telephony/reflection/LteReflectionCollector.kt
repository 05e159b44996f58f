package app.telephony.reflection

import android.telephony.SignalStrength
import app.telephony.phone.PhoneStateRepository
import app.telephony.phone.TelephonyInfo

class LteReflectionCollector(
    val phoneState: PhoneStateRepository,
    val helper: ReflectionHelper,
    val telephony: TelephonyInfo,
) {

    /** Whether there is a signal strength and this release's SignalStrength declares every LTE field. */
    fun isAvailable(): Boolean = phoneState.signalStrength != null &&
        LteSignalField.values().all { field ->
            SignalStrength::class.java.declaredFields.any { it.name == field.fieldName }
        }
}
