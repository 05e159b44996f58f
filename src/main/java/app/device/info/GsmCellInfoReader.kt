package app.device.info

import android.telephony.CellInfoGsm
import app.device.DeviceApi

@Suppress("DEPRECATION")
class GsmCellInfoReader(cellInfo: CellInfoGsm, deviceApi: DeviceApi) : CellInfoItem("gsm", cellInfo) {
    init {
        val identity = cellInfo.cellIdentity
        val signal = cellInfo.cellSignalStrength
        json.put("cid", identity.cid)
            .put("lac", identity.lac)
            .put("mcc", identity.mcc)
            .put("mnc", identity.mnc)
            .put("asu_level", signal.asuLevel)
            .put("dbm", signal.dbm)
            .put("level", signal.level)
        if (deviceApi.isApi24OrAbove()) {
            json.put("arfcn", identity.arfcn).put("bsic", identity.bsic)
        }
    }
}
