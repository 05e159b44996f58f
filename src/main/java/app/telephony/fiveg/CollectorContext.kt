/*
 * Shared dependencies handed to each collector step: the API checks and the permission checker.
 */
package app.telephony.fiveg

import app.core.permission.PermissionChecker
import app.device.DeviceApi

class CollectorContext(val deviceApi: DeviceApi, val permissionChecker: PermissionChecker)
