package app.device.info.status

import app.telephony.phone.PhoneStateRepository

/** One step of 5G field-data collection: the named values it finds in a slot's phone state. */
interface CollectorStep {
    fun collect(phoneState: PhoneStateRepository): Map<String, Any?>
}
