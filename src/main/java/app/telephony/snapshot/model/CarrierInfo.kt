/*
 * Holds a slot's call state, operator names and modem and operator counts; only callState is
 * non-null, every other field may be null.
 */
package app.telephony.snapshot.model

data class CarrierInfo(
    val callState: Int,
    val phoneCount: Int?,
    val simCount: Int?,
    val isRoaming: Boolean?,
    val networkOperator: String?,
    val networkOperatorName: String?,
    val managerNetworkOperatorName: String?,
    val operatorName: String?,
    val operatorCount: Int?,
    val secondaryOperatorCount: Int?,
    val activeModemCount: Int?,
    val supportedModemCount: Int?,
)
