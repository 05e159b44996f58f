/*
 * Answers capability and transport questions about the active network. Every public getter goes
 * through capabilities(), which asks the ConnectivityManager afresh for the active network's
 * NetworkCapabilities. Each call therefore reflects the network at that moment, and two calls may
 * see different networks. A missing manager, no active network, or a flag newer than the running
 * release gives null rather than false.
 */
package app.device.info.status

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.device.DeviceApi

/** The active network's capabilities and transports; null without one, or below the API level of the flag. */
class NetworkCapability(private val connectivityManager: ConnectivityManager?, private val deviceApi: DeviceApi) {
    fun hasMms() = has(NetworkCapabilities.NET_CAPABILITY_MMS)
    fun hasSupl() = has(NetworkCapabilities.NET_CAPABILITY_SUPL)
    fun hasDun() = has(NetworkCapabilities.NET_CAPABILITY_DUN)
    fun hasFota() = has(NetworkCapabilities.NET_CAPABILITY_FOTA)
    fun hasIms() = has(NetworkCapabilities.NET_CAPABILITY_IMS)
    fun hasCbs() = has(NetworkCapabilities.NET_CAPABILITY_CBS)
    fun hasWifiP2p() = has(NetworkCapabilities.NET_CAPABILITY_WIFI_P2P)
    fun hasIa() = has(NetworkCapabilities.NET_CAPABILITY_IA)
    fun hasRcs() = has(NetworkCapabilities.NET_CAPABILITY_RCS)
    fun hasXcap() = has(NetworkCapabilities.NET_CAPABILITY_XCAP)
    fun hasEims() = has(NetworkCapabilities.NET_CAPABILITY_EIMS)
    /**
     * True when the network is unmetered; false means it may be charged by usage.
     */
    fun isNotMetered() = has(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
    fun hasInternet() = has(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    fun isNotRestricted() = has(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
    fun isTrusted() = has(NetworkCapabilities.NET_CAPABILITY_TRUSTED)
    fun isNotVpn() = has(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
    fun isValidated() = has(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    fun isCaptivePortal() = has(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL)
    /**
     * This flag and the others gated on API 28, 29 and 30 return null below those levels, because
     * older releases do not know the constant.
     */
    fun isNotRoaming() = if (deviceApi.isApi28OrAbove()) has(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING) else null
    fun isForeground() = if (deviceApi.isApi28OrAbove()) has(NetworkCapabilities.NET_CAPABILITY_FOREGROUND) else null
    fun isNotCongested() = if (deviceApi.isApi28OrAbove()) has(NetworkCapabilities.NET_CAPABILITY_NOT_CONGESTED) else null
    fun isNotSuspended() = if (deviceApi.isApi28OrAbove()) has(NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED) else null
    fun hasMcx() = if (deviceApi.isApi29OrAbove()) has(NetworkCapabilities.NET_CAPABILITY_MCX) else null
    fun isTemporarilyNotMetered() = if (deviceApi.isApi30OrAbove()) has(NetworkCapabilities.NET_CAPABILITY_TEMPORARILY_NOT_METERED) else null
    /**
     * Transport checks need no API gate; they are null only when capabilities() is null.
     */
    fun hasCellularTransport() = capabilities()?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
    fun hasWifiTransport() = capabilities()?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
    fun hasBluetoothTransport() = capabilities()?.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)
    fun hasEthernetTransport() = capabilities()?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
    fun hasVpnTransport() = capabilities()?.hasTransport(NetworkCapabilities.TRANSPORT_VPN)

    /**
     * Keeps null, not false, when capabilities() is null, so an unknown state stays distinct from
     * a capability that is absent.
     */
    private fun has(capability: Int) = capabilities()?.hasCapability(capability)

    /**
     * With no active network, activeNetwork is null and the lookup yields no capabilities, so
     * every getter returns null.
     */
    private fun capabilities(): NetworkCapabilities? =
        connectivityManager?.let { it.getNetworkCapabilities(it.activeNetwork) }
}
