/*
 * Holds the SIM carrier id and specific carrier id, each with its name.
 */
package app.telephony.snapshot.model

data class TelephonyExtraInfo(
    val simCarrierId: Int?,
    val simCarrierIdName: String?,
    val simSpecificCarrierId: Int?,
    val simSpecificCarrierIdName: String?,
)
