package app.telephony.ip

import android.content.SharedPreferences

/** The last public IP, stored under "last_public_ip" with its time under "last_public_ip_time". */
class DeviceIpRepository(val preferences: SharedPreferences) {

    fun lastPublicIpTime(): Long? =
        if (preferences.contains("last_public_ip_time")) preferences.getLong("last_public_ip_time", 0) else null
}
