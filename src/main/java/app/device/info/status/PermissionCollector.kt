/*
 * Adds the phone-state and fine-location permission flags to the field data, read from the shared
 * PermissionChecker on each collection.
 */
package app.device.info.status

import app.telephony.fiveg.CollectorContext
import app.telephony.phone.PhoneStateRepository

/** Whether the permissions that the 5G readings need are held. */
class PermissionCollector(private val collectorContext: CollectorContext) : CollectorStep {
    /**
     * Both values are plain booleans at every API level, so these keys never hold null.
     */
    override fun collect(phoneState: PhoneStateRepository): Map<String, Any?> = mapOf(
        "phone_state_permission" to collectorContext.permissionChecker.phoneStatePermissionState(),
        "location_permission" to collectorContext.permissionChecker.locationPermissionState(),
    )
}
