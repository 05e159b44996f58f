/*
 * Holds the network type, its override type and a lastUpdated time, each nullable.
 */
package app.telephony.snapshot.model

data class DisplayInfo(
    val networkType: Int?,
    val overrideNetworkType: Int?,
    val lastUpdated: Long?,
)
