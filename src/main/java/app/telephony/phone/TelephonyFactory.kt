/*
 * Creates per-slot telephony objects. For a slot that already has a PhoneStateRepository in the
 * list, that repository is reused rather than a second listener being registered. With a null
 * manager, a new repository is returned unregistered and never receives values.
 */
package app.telephony.phone

import android.telephony.TelephonyManager
import app.device.DeviceApi

class TelephonyFactory(private val deviceApi: DeviceApi) {

    /** The slot's repository from the list, else a new one registered on the manager. */
    fun createPhoneStateRepository(
        slotIndex: Int,
        telephonyManager: TelephonyManager?,
        repositories: List<PhoneStateRepository>
    ): PhoneStateRepository = repositories.firstOrNull { it.slotIndex == slotIndex }
        ?: PhoneStateRepository(slotIndex, deviceApi).also { repository -> telephonyManager?.let(repository::register) }

    /**
     * The TelephonyInfo takes the manager and the phone state as given; either may be null, and
     * its readings through a null one are null.
     */
    fun createTelephony(telephonyManager: TelephonyManager?, phoneState: PhoneStateRepository?, slotIndex: Int) =
        TelephonyInfo(telephonyManager, phoneState, deviceApi, slotIndex)
}
