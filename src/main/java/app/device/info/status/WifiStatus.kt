/*
 * Reads Wi-Fi details from the WifiManager's current connection info and from its last scan
 * results. Connection values are fetched anew on each call. Scan-based values find the connected
 * access point by matching its BSSID in the scan list. They are null when Wi-Fi is not connected,
 * when that access point is not in the last scan, or when the scan results cannot be read without
 * permission.
 */
package app.device.info.status

import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import app.device.DeviceApi

/** Wi-Fi and its current connection, read at each call; what the release lacks is null. */
@Suppress("DEPRECATION")
class WifiStatus(private val wifiManager: WifiManager?, private val deviceApi: DeviceApi) {
    fun bssid(): String? = connection()?.bssid
    fun frequency() = connection()?.frequency
    /**
     * Android returns the SSID wrapped in double quotes when it decodes as UTF-8.
     */
    fun ssid(): String? = connection()?.ssid
    fun isHiddenSsid() = connection()?.hiddenSSID
    /**
     * In dBm.
     */
    fun rssi() = connection()?.rssi
    /**
     * In Mbps.
     */
    fun linkSpeed() = connection()?.linkSpeed
    fun macAddress(): String? = connection()?.macAddress
    fun networkId() = connection()?.networkId
    fun ipAddress() = connection()?.ipAddress

    /** The security capabilities that the connected access point advertises in the last scan. */
    fun capabilities(): String? = connectedScan()?.capabilities
    fun txLinkSpeed() = if (deviceApi.isApi29OrAbove()) connection()?.txLinkSpeedMbps else null
    fun rxLinkSpeed() = if (deviceApi.isApi29OrAbove()) connection()?.rxLinkSpeedMbps else null
    /**
     * A ScanResult CHANNEL_WIDTH constant, not a width in MHz.
     */
    fun channelWidth() = connectedScan()?.channelWidth
    fun wifiStandard() = if (deviceApi.isApi30OrAbove()) connection()?.wifiStandard else null
    fun is5GHzBandSupported() = wifiManager?.is5GHzBandSupported
    fun isP2pSupported() = wifiManager?.isP2pSupported
    fun maxSupportedTxLinkSpeed() = if (deviceApi.isApi30OrAbove()) connection()?.maxSupportedTxLinkSpeedMbps else null
    fun passpointFqdn(): String? = if (deviceApi.isApi29OrAbove()) connection()?.passpointFqdn else null
    fun passpointProviderName(): String? =
        if (deviceApi.isApi29OrAbove()) connection()?.passpointProviderFriendlyName else null

    /** When the newest scan result was seen, in microseconds since boot. */
    fun lastScanTime(): Long? = scanResults()?.maxOfOrNull { it.timestamp }
    fun isWifiEnabled() = wifiManager?.isWifiEnabled

    private fun connection() = wifiManager?.connectionInfo

    /**
     * Fetches connection info and scan results in separate calls, then picks the first scan entry
     * whose BSSID matches.
     */
    private fun connectedScan(): ScanResult? = bssid()?.let { bssid -> scanResults()?.firstOrNull { it.BSSID == bssid } }

    /**
     * Reading scan results needs location permission; a SecurityException becomes null.
     */
    private fun scanResults(): List<ScanResult>? = try {
        wifiManager?.scanResults
    } catch (e: SecurityException) {
        null
    }
}
