/*
 * Holds a WCDMA cell's identity, psc, uarfcn and signal values, each nullable.
 */
package app.telephony.snapshot.model

data class WcdmaCellInfo(
    val cid: Int?,
    val lac: Int?,
    val mcc: Int?,
    val mnc: Int?,
    val psc: Int?,
    val uarfcn: Int?,
    val asuLevel: Int?,
    val dbm: Int?,
    val level: Int?,
)
