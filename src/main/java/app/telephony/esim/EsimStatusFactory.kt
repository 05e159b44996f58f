/*
 * Looks up the EuiccManager once, at construction, and leaves it null on releases below API 28.
 */
package app.telephony.esim

import android.content.Context
import android.telephony.euicc.EuiccManager
import app.device.DeviceApi

class EsimStatusFactory(context: Context, val deviceApi: DeviceApi) {
    /** The system's EuiccManager from API 28, else null. */
    val euiccManager: EuiccManager? =
        if (deviceApi.isApi28OrAbove()) context.getSystemService(EuiccManager::class.java) else null
}
