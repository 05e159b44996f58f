/*
 * Holds DHCP addresses, lease duration and netmask as nullable Int values.
 */
package app.telephony.snapshot.model

data class DhcpInfo(
    val dns1: Int?,
    val dns2: Int?,
    val gateway: Int?,
    val ipAddress: Int?,
    val leaseDuration: Int?,
    val netmask: Int?,
    val serverAddress: Int?,
)
