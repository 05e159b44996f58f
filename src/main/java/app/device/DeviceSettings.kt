/*
 * Pairs a ContentResolver with the DeviceApi checks, for readers of device settings.
 */
package app.device

import android.content.ContentResolver

class DeviceSettings(val contentResolver: ContentResolver, val capability: DeviceApi)
