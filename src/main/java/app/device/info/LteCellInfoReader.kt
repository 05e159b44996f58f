/*
 * Extends the shared cell JSON with an LTE cell's identity and timing advance. It then adds EARFCN
 * from API 24, RSRQ and RSSNR from API 26, and connection status from API 28.
 */
package app.device.info

import android.telephony.CellInfoLte
import app.device.DeviceApi

@Suppress("DEPRECATION")
class LteCellInfoReader(cellInfo: CellInfoLte, deviceApi: DeviceApi) : CellInfoItem("lte", cellInfo, cellInfo.cellSignalStrength) {
    init {
        val identity = cellInfo.cellIdentity
        val signal = cellInfo.cellSignalStrength
        json.put("ci", identity.ci)
            .put("pci", identity.pci)
            .put("tac", identity.tac)
            .put("mcc", identity.mcc)
            .put("mnc", identity.mnc)
            .put("timing_advance", signal.timingAdvance)
        // Each gated key is left out on older releases, so a reader must treat a missing key as
        // not reported.
        if (deviceApi.isApi24OrAbove()) json.put("earfcn", identity.earfcn)
        if (deviceApi.isApi26OrAbove()) json.put("rsrq", signal.rsrq).put("rssnr", signal.rssnr)
        if (deviceApi.isApi28OrAbove()) json.put("cell_connection_status", cellInfo.cellConnectionStatus)
    }
}
