package app.telephony.fiveg

import app.core.task.FieldDataConfig
import app.device.DeviceSdk
import app.device.info.status.CollectorStep
import app.telephony.phone.PhoneStateRepository
import org.json.JSONObject

class FieldDataCollector(
    val collectors: List<CollectorStep>,
    val deviceSdk: DeviceSdk,
    val phoneState: PhoneStateRepository,
) {

    /** Runs the steps in order and returns, as one JSON text, what they found under the names the config lists. */
    fun collect(fieldDataConfig: FieldDataConfig): String {
        val json = JSONObject()
        for (collector in collectors) {
            for ((name, value) in collector.collect(phoneState)) {
                if (name in fieldDataConfig.fields) json.put(name, value)
            }
        }
        return json.toString()
    }
}
