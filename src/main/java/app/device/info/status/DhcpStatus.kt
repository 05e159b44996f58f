/*
 * Reads the DHCP lease of the Wi-Fi connection, with IPv4 addresses packed into ints. Every value
 * is null when there is no WifiManager.
 */
package app.device.info.status

import android.net.wifi.WifiManager

@Suppress("DEPRECATION")
class DhcpStatus(private val wifiManager: WifiManager?) {
    fun dns1() = wifiManager?.dhcpInfo?.dns1
    fun dns2() = wifiManager?.dhcpInfo?.dns2
    fun gateway() = wifiManager?.dhcpInfo?.gateway
    fun ipAddress() = wifiManager?.dhcpInfo?.ipAddress
    /**
     * In seconds.
     */
    fun leaseDuration() = wifiManager?.dhcpInfo?.leaseDuration
    fun netmask() = wifiManager?.dhcpInfo?.netmask
    fun serverAddress() = wifiManager?.dhcpInfo?.serverAddress
}
