package app.telephony.phone

import android.telephony.CellInfo

class CellsInfoRepository {

    /** The slot's current cells, null when there are none. */
    fun cellInfoList(telephony: TelephonyInfo): List<CellInfo>? = telephony.allCellInfo().ifEmpty { null }
}
