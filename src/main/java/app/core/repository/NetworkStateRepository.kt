/*
 * Reports the ConnectivityManager type constant of the active network, or null when there is none.
 */
package app.core.repository

import android.net.ConnectivityManager

class NetworkStateRepository(private val connectivityManager: ConnectivityManager) {

    @Suppress("DEPRECATION")
    fun networkType(): Int? = connectivityManager.activeNetworkInfo?.type
}
