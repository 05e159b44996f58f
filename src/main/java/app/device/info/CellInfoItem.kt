package app.device.info

import android.telephony.CellInfo
import org.json.JSONObject

/** One cell as JSON: its type, whether it is registered, and what its reader adds. */
abstract class CellInfoItem(type: String, cellInfo: CellInfo) {
    val json: JSONObject = JSONObject().put("type", type).put("registered", cellInfo.isRegistered)
}
