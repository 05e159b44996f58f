package app.device.info

import android.telephony.CellInfoWcdma
import app.device.DeviceApi

@Suppress("DEPRECATION")
class WcdmaCellInfoReader(cellInfo: CellInfoWcdma, deviceApi: DeviceApi) : CellInfoItem("wcdma", cellInfo) {
    init {
        val identity = cellInfo.cellIdentity
        val signal = cellInfo.cellSignalStrength
        json.put("cid", identity.cid)
            .put("lac", identity.lac)
            .put("mcc", identity.mcc)
            .put("mnc", identity.mnc)
            .put("psc", identity.psc)
            .put("asu_level", signal.asuLevel)
            .put("dbm", signal.dbm)
            .put("level", signal.level)
        if (deviceApi.isApi24OrAbove()) json.put("uarfcn", identity.uarfcn)
    }
}
