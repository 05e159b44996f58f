/*
 * Holds GSM, CDMA and EVDO signal values with a text form and time; the test expects text to equal
 * SignalStrength.toString().
 */
package app.telephony.snapshot.model

data class SignalStrengthInfo(
    val gsmBitErrorRate: Int?,
    val gsmSignalStrength: Int?,
    val cdmaDbm: Int?,
    val cdmaEcio: Int?,
    val evdoDbm: Int?,
    val evdoEcio: Int?,
    val evdoSnr: Int?,
    val text: String?,
    val strengthTime: Long?,
)
