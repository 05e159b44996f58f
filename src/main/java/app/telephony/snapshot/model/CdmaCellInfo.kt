/*
 * Holds a CDMA cell's identity, position, and CDMA and EVDO signal values, each nullable on its
 * own.
 */
package app.telephony.snapshot.model

data class CdmaCellInfo(
    val basestationId: Int?,
    val systemId: Int?,
    val networkId: Int?,
    val latitude: Int?,
    val longitude: Int?,
    val asuLevel: Int?,
    val cdmaDbm: Int?,
    val cdmaEcio: Int?,
    val cdmaLevel: Int?,
    val evdoDbm: Int?,
    val evdoEcio: Int?,
    val evdoLevel: Int?,
    val evdoSnr: Int?,
)
