/*
 * Extends the shared cell JSON with a WCDMA cell's identity and scrambling code, plus UARFCN from
 * API 24.
 */
package app.device.info

import android.telephony.CellInfoWcdma
import app.device.DeviceApi

@Suppress("DEPRECATION")
class WcdmaCellInfoReader(cellInfo: CellInfoWcdma, deviceApi: DeviceApi) : CellInfoItem("wcdma", cellInfo, cellInfo.cellSignalStrength) {
    init {
        val identity = cellInfo.cellIdentity
        json.put("cid", identity.cid)
            .put("lac", identity.lac)
            .put("mcc", identity.mcc)
            .put("mnc", identity.mnc)
            .put("psc", identity.psc)
        // Older releases lack this getter, so the key is omitted there.
        if (deviceApi.isApi24OrAbove()) json.put("uarfcn", identity.uarfcn)
    }
}
