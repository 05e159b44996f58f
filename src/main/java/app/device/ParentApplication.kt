package app.device

import android.content.Context
import android.os.Build

/** The host app that this component runs in. */
class ParentApplication(private val context: Context, private val deviceApi: DeviceApi) {

    @Suppress("DEPRECATION")
    fun versionCode(): Long {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        return if (deviceApi.isApi28OrAbove()) info.longVersionCode else info.versionCode.toLong()
    }

    /** Apps targeting Android 10 or later cannot reach SignalStrength's non-SDK fields. */
    fun hasRestrictedTargetSdk(): Boolean =
        context.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.Q
}
