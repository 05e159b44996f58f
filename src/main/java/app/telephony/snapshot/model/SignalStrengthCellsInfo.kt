/*
 * Holds four LTE signal values matching LteSignalField's entries, each nullable.
 */
package app.telephony.snapshot.model

data class SignalStrengthCellsInfo(
    val lteSignalStrength: Int?,
    val lteRsrp: Int?,
    val lteRsrq: Int?,
    val lteRssnr: Int?,
)
