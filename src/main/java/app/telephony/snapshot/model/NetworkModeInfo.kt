/*
 * Holds whether mobile data is enabled and the preferred network mode, each nullable.
 */
package app.telephony.snapshot.model

data class NetworkModeInfo(
    val mobileDataEnabled: Boolean?,
    val preferredNetworkMode: Int?,
)
