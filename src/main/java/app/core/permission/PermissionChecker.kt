package app.core.permission

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import app.device.DeviceApi

/** Whether this app holds each permission that the telephony readings need. */
class PermissionChecker(private val context: Context, private val deviceApi: DeviceApi) {

    fun locationPermissionState() = isGranted(Manifest.permission.ACCESS_FINE_LOCATION)

    fun phoneStatePermissionState() = isGranted(Manifest.permission.READ_PHONE_STATE)

    fun coarseLocationPermissionState() = isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)

    /** Null below API 29, which has no background location permission. */
    fun backgroundLocationPermissionState(): Boolean? =
        if (deviceApi.isApi29OrAbove()) isGranted(Manifest.permission.ACCESS_BACKGROUND_LOCATION) else null

    private fun isGranted(permission: String) =
        context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid()) ==
            PackageManager.PERMISSION_GRANTED
}
