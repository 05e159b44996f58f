package app.device

/** The API-level checks that callers make before reading a value a release may lack. */
interface DeviceApi {
    fun isApi17OrAbove(): Boolean
    fun isApi18OrAbove(): Boolean
    fun isApi24OrAbove(): Boolean
    fun isApi26OrAbove(): Boolean
    fun isApi28OrAbove(): Boolean
    fun isApi29OrAbove(): Boolean
    fun isApi30OrAbove(): Boolean

    /** Whether Settings.Global, which holds "mobile_data", exists on this release. */
    fun isMobileDataSettingSupported(): Boolean
}
