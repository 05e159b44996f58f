package app.telephony.phone

import android.telephony.CellInfo
import android.telephony.CellInfoCdma
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoTdscdma
import android.telephony.CellInfoWcdma
import android.telephony.CellLocation
import android.telephony.TelephonyManager
import android.telephony.cdma.CdmaCellLocation
import android.telephony.gsm.GsmCellLocation
import app.device.DeviceApi
import java.util.regex.Pattern

/** One SIM slot's telephony, read live through its manager; values through a null manager are null. */
@Suppress("DEPRECATION")
class TelephonyInfo(
    val manager: TelephonyManager?,
    val phoneState: PhoneStateRepository?,
    val capability: DeviceApi,
    val slotIndex: Int,
) {
    /** Finds the flag in simState()'s text. */
    val statePattern: Pattern = Pattern.compile("true|false")

    /** Whether the slot's SIM is ready. */
    fun simState(): Boolean? = manager?.let { it.simState == TelephonyManager.SIM_STATE_READY }

    fun isRoaming(): Boolean? = manager?.isNetworkRoaming

    fun phoneCount(): Int? = manager?.phoneCount

    /** The slots that hold a SIM. */
    fun simCount(): Int? = if (!capability.isApi26OrAbove()) null else manager?.let { manager ->
        (0 until manager.phoneCount).count { manager.getSimState(it) != TelephonyManager.SIM_STATE_ABSENT }
    }

    fun networkOperator(): String? = manager?.networkOperator

    /** The registered network's name, from the service state. */
    fun networkOperatorName(): String? = phoneState?.serviceState?.operatorAlphaLong

    /** The SIM operator's name. */
    fun operatorName(): String? = manager?.simOperatorName

    /** The distinct operators among the slot's cells. */
    fun operatorCount(): Int? = cellOperators()?.size

    /** The distinct operators among the slot's cells other than the registered one. */
    fun secondaryOperatorCount(): Int? = cellOperators()?.count { it != networkOperator() }

    fun allCellInfo(): List<CellInfo> = try {
        manager?.allCellInfo
    } catch (e: SecurityException) {
        null
    } ?: emptyList()

    fun gsmCellIdentity(cells: List<CellInfo>) = cell<CellInfoGsm>(cells)?.cellIdentity

    fun gsmSignalStrength(cells: List<CellInfo>) = cell<CellInfoGsm>(cells)?.cellSignalStrength

    fun lteCellIdentity(cells: List<CellInfo>) = cell<CellInfoLte>(cells)?.cellIdentity

    fun lteSignalStrength(cells: List<CellInfo>) = cell<CellInfoLte>(cells)?.cellSignalStrength

    fun cdmaCellIdentity(cells: List<CellInfo>) = cell<CellInfoCdma>(cells)?.cellIdentity

    fun cdmaSignalStrength(cells: List<CellInfo>) = cell<CellInfoCdma>(cells)?.cellSignalStrength

    fun wcdmaCellIdentity(cells: List<CellInfo>) = cell<CellInfoWcdma>(cells)?.cellIdentity

    fun wcdmaSignalStrength(cells: List<CellInfo>) = cell<CellInfoWcdma>(cells)?.cellSignalStrength

    fun gsmCellLocation() = cellLocation() as? GsmCellLocation

    fun cdmaCellLocation() = cellLocation() as? CdmaCellLocation

    private fun cellLocation(): CellLocation? = try {
        manager?.cellLocation
    } catch (e: SecurityException) {
        null
    }

    /** The registered cell of that type, else the first of it. */
    private inline fun <reified T : CellInfo> cell(cells: List<CellInfo>): T? =
        cells.filterIsInstance<T>().let { typed -> typed.firstOrNull { it.isRegistered } ?: typed.firstOrNull() }

    private fun cellOperators(): List<String>? = if (!capability.isApi28OrAbove()) null else {
        allCellInfo().mapNotNull {
            when (it) {
                is CellInfoGsm -> it.cellIdentity.mobileNetworkOperator
                is CellInfoLte -> it.cellIdentity.mobileNetworkOperator
                is CellInfoWcdma -> it.cellIdentity.mobileNetworkOperator
                is CellInfoTdscdma -> it.cellIdentity.mobileNetworkOperator
                else -> null
            }
        }.distinct()
    }
}
