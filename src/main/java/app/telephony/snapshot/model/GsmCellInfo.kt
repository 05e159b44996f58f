/*
 * Holds a GSM cell's identity codes, channel and signal values, each nullable.
 */
package app.telephony.snapshot.model

data class GsmCellInfo(
    val cid: Int?,
    val lac: Int?,
    val mcc: Int?,
    val mnc: Int?,
    val arfcn: Int?,
    val bsic: Int?,
    val asuLevel: Int?,
    val dbm: Int?,
    val level: Int?,
)
