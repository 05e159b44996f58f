/*
 * Adds a CDMA cell's identity and its CDMA and EVDO signal values to the JSON that CellInfoItem
 * begins with the shared type, registration and level fields.
 */
package app.device.info

import android.telephony.CellInfoCdma
import app.device.DeviceApi

class CdmaCellInfoReader(cellInfo: CellInfoCdma, deviceApi: DeviceApi) : CellInfoItem("cdma", cellInfo, cellInfo.cellSignalStrength) {
    init {
        val identity = cellInfo.cellIdentity
        val signal = cellInfo.cellSignalStrength
        // Each put returns the same JSONObject, so the chain adds every key to the inherited json.
        // Values the modem does not report arrive as the platform's unavailable value, not as
        // null.
        json.put("basestation_id", identity.basestationId)
            .put("system_id", identity.systemId)
            .put("network_id", identity.networkId)
            .put("latitude", identity.latitude)
            .put("longitude", identity.longitude)
            .put("cdma_dbm", signal.cdmaDbm)
            .put("cdma_ecio", signal.cdmaEcio)
            .put("cdma_level", signal.cdmaLevel)
            .put("evdo_dbm", signal.evdoDbm)
            .put("evdo_ecio", signal.evdoEcio)
            .put("evdo_level", signal.evdoLevel)
            .put("evdo_snr", signal.evdoSnr)
    }
}
