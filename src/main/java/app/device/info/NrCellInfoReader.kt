/*
 * Extends the shared cell JSON with a 5G NR cell's identity, its NR-ARFCN, its SS signal quality
 * and its connection status.
 */
package app.device.info

import android.telephony.CellIdentityNr
import android.telephony.CellInfoNr
import android.telephony.CellSignalStrengthNr
import app.device.DeviceApi

/** Created from API 29, where NR cells exist. */
class NrCellInfoReader(cellInfo: CellInfoNr, deviceApi: DeviceApi) : CellInfoItem("nr", cellInfo, cellInfo.cellSignalStrength) {
    init {
        // CellInfoNr exposes its identity and signal as the general CellIdentity and
        // CellSignalStrength types. They are cast to the NR types to reach nci, nrarfcn and the SS
        // fields.
        val identity = cellInfo.cellIdentity as CellIdentityNr
        val signal = cellInfo.cellSignalStrength as CellSignalStrengthNr
        // MCC and MNC are strings here and may be null, and JSONObject.put with a null value
        // removes the key.
        json.put("nci", identity.nci)
            .put("pci", identity.pci)
            .put("tac", identity.tac)
            .put("mcc", identity.mccString)
            .put("mnc", identity.mncString)
            .put("nrarfcn", identity.nrarfcn)
            .put("ss_rsrq", signal.ssRsrq)
            .put("ss_sinr", signal.ssSinr)
            .put("cell_connection_status", cellInfo.cellConnectionStatus)
    }
}
