/*
 * Extends the shared cell JSON with a TD-SCDMA cell's identity: cell and area codes, string MCC
 * and MNC, CPID and UARFCN.
 */
package app.device.info

import android.telephony.CellInfoTdscdma
import app.device.DeviceApi

/** Created from API 29, where TD-SCDMA cells exist. */
class TdscdmaCellInfoReader(cellInfo: CellInfoTdscdma, deviceApi: DeviceApi) : CellInfoItem("tdscdma", cellInfo, cellInfo.cellSignalStrength) {
    init {
        val identity = cellInfo.cellIdentity
        // A null MCC or MNC string leaves that key out, since putting null removes it.
        json.put("cid", identity.cid)
            .put("lac", identity.lac)
            .put("mcc", identity.mccString)
            .put("mnc", identity.mncString)
            .put("cpid", identity.cpid)
            .put("uarfcn", identity.uarfcn)
    }
}
