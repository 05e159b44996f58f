package app.device.info

import android.telephony.CellInfo
import android.telephony.CellSignalStrength
import org.json.JSONObject

/** One cell as JSON: its type, whether it is registered, its signal levels, and what its reader adds. */
abstract class CellInfoItem(type: String, cellInfo: CellInfo, signal: CellSignalStrength) {
    val json: JSONObject = JSONObject()
        .put("type", type)
        .put("registered", cellInfo.isRegistered)
        .put("asu_level", signal.asuLevel)
        .put("dbm", signal.dbm)
        .put("level", signal.level)
}
