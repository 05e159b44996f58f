/*
 * Extends the shared cell JSON with a GSM cell's identity, adding ARFCN and BSIC only from API 24,
 * where those getters exist.
 */
package app.device.info

import android.telephony.CellInfoGsm
import app.device.DeviceApi

@Suppress("DEPRECATION")
class GsmCellInfoReader(cellInfo: CellInfoGsm, deviceApi: DeviceApi) : CellInfoItem("gsm", cellInfo, cellInfo.cellSignalStrength) {
    init {
        val identity = cellInfo.cellIdentity
        json.put("cid", identity.cid)
            .put("lac", identity.lac)
            .put("mcc", identity.mcc)
            .put("mnc", identity.mnc)
        // Below API 24 these keys are absent from the JSON, not null.
        if (deviceApi.isApi24OrAbove()) {
            json.put("arfcn", identity.arfcn).put("bsic", identity.bsic)
        }
    }
}
