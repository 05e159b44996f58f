package app.device.info.status

import app.telephony.fiveg.CollectorContext
import app.telephony.phone.PhoneStateRepository

/** The display info's network and override type, which tell 5G NSA apart from LTE. */
class NetworkCollector(private val collectorContext: CollectorContext) : CollectorStep {
    override fun collect(phoneState: PhoneStateRepository): Map<String, Any?> =
        if (!collectorContext.deviceApi.isApi30OrAbove()) emptyMap() else mapOf(
            "network_type" to phoneState.displayInfo?.networkType,
            "override_network_type" to phoneState.displayInfo?.overrideNetworkType,
        )
}
