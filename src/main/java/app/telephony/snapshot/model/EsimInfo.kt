/*
 * Holds eSIM enabled flag, OS version and default eUICC card id, each nullable.
 */
package app.telephony.snapshot.model

data class EsimInfo(
    val isEnabled: Boolean?,
    val osVersion: String?,
    val cardIdForDefaultEuicc: Int?,
)
