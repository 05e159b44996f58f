/*
 * Holds a public IP string and the time stored with it.
 */
package app.telephony.snapshot.model

data class PhoneStateInfo(
    val publicIp: String,
    val publicIpTime: Long?,
)
