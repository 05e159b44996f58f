/*
 * Holds one LTE cell's identity and signal values; the test expects the registered cell's ci and
 * rsrq here, not the first listed cell's.
 */
package app.telephony.snapshot.model

data class LteCellInfo(
    val ci: Int?,
    val pci: Int?,
    val tac: Int?,
    val mnc: Int?,
    val mcc: Int?,
    val earfcn: Int?,
    val asuLevel: Int?,
    val dbm: Int?,
    val level: Int?,
    val rsrq: Int?,
    val rssnr: Int?,
    val timingAdvance: Int?,
    val cellConnectionStatus: Int?,
)
