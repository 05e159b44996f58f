/*
 * Answers each DeviceApi check by comparing apiLevel. apiLevel defaults to the running release's
 * SDK_INT but can be set through the constructor.
 */
package app.device

import android.os.Build

class DeviceSdk(val apiLevel: Int = Build.VERSION.SDK_INT) : DeviceApi {
    override fun isApi17OrAbove() = apiLevel >= 17
    override fun isApi18OrAbove() = apiLevel >= 18
    override fun isApi24OrAbove() = apiLevel >= 24
    override fun isApi26OrAbove() = apiLevel >= 26
    override fun isApi28OrAbove() = apiLevel >= 28
    override fun isApi29OrAbove() = apiLevel >= 29
    override fun isApi30OrAbove() = apiLevel >= 30
    override fun isMobileDataSettingSupported() = isApi17OrAbove()

    /**
     * The user-visible release string, not the API level.
     */
    fun osVersionName(): String = Build.VERSION.RELEASE
}
