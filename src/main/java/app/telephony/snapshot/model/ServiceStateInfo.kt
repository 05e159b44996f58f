/*
 * Holds a slot's service state; only isManualSelection is non-null, and cell bandwidths and
 * registration info are kept as strings.
 */
package app.telephony.snapshot.model

data class ServiceStateInfo(
    val isManualSelection: Boolean,
    val operatorAlphaLong: String?,
    val operatorNumeric: String?,
    val isRoaming: Boolean?,
    val state: Int?,
    val simStateFlag: Boolean?,
    val simState: Boolean?,
    val cellBandwidths: String?,
    val time: Long?,
    val networkRegistrationInfo: String?,
)
