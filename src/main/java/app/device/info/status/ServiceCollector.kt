/*
 * Adds the slot's last reported service state and its NR registration to the field data.
 */
package app.device.info.status

import android.telephony.TelephonyManager
import app.telephony.fiveg.CollectorContext
import app.telephony.phone.PhoneStateRepository

/** The slot's service state, and from API 30 whether it is registered on NR. */
class ServiceCollector(private val collectorContext: CollectorContext) : CollectorStep {
    override fun collect(phoneState: PhoneStateRepository): Map<String, Any?> = mapOf(
        "service_state" to phoneState.serviceState?.state,
        "nr_registered" to if (!collectorContext.deviceApi.isApi30OrAbove()) null else {
            // True if any registration entry is registered with NR access technology. Null when no
            // service state has arrived yet.
            phoneState.serviceState?.networkRegistrationInfoList?.any {
                it.isRegistered && it.accessNetworkTechnology == TelephonyManager.NETWORK_TYPE_NR
            }
        },
    )
}
