/*
 * Builds a TelephonySnapshotTask from the platform's system services. Each service is fetched
 * once, and the same instance goes to every reader that needs it. One DeviceSdk serves as both
 * deviceSdk and deviceApi and reaches most readers. One PermissionChecker goes to the task and to
 * the 5G collector context. One TelephonySubscriptions backs both the manager provider and the
 * task. Phone-state repositories are built here, one per SIM slot, before the task exists, so the
 * slot list is fixed when create runs.
 */
package app.telephony.snapshot

import android.content.Context
import android.app.KeyguardManager
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.PowerManager
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import app.core.permission.PermissionChecker
import app.core.repository.DateTimeRepository
import app.core.repository.LocationRepository
import app.core.repository.LocationSettingsRepository
import app.core.repository.NetworkStateRepository
import app.core.subscription.TelephonySubscriptions
import app.core.task.AppConfig
import app.core.task.JobIdFactory
import app.device.DeviceSdk
import app.device.DeviceSettings
import app.device.ParentApplication
import app.device.info.status.BatteryStatus
import app.device.info.status.DhcpStatus
import app.device.info.status.NetworkCapability
import app.device.info.status.ScreenStatus
import app.device.info.status.WifiStatus
import app.device.info.status.system.SystemStatus
import app.telephony.esim.EsimStatusFactory
import app.telephony.fiveg.CollectorContext
import app.telephony.fiveg.FiveGCollectorFactory
import app.telephony.ip.DeviceIpRepository
import app.telephony.phone.CellsInfoRepository
import app.telephony.phone.TelephonyFactory
import app.telephony.phone.TelephonyManagerProvider
import app.telephony.reflection.LteReflectionCollectorFactory
import app.telephony.usage.traffic.DataUsageCollector
import java.io.File

/** The start: builds the CORE task on Android's own services. Call it on a thread with a Looper. */
object TelephonySnapshotTaskFactory {

    /**
     * sdkVersionCode and collectionType reach the task unchanged. config goes to
     * FiveGCollectorFactory at construction and to the task's config property afterwards.
     */
    fun create(context: Context, config: AppConfig, sdkVersionCode: String, collectionType: Int): TelephonySnapshotTask {
        val deviceSdk = DeviceSdk()
        // The three !! lookups throw NullPointerException when the context returns no such
        // service, so create fails before building a task without a telephony, location or
        // connectivity service.
        val telephonyManager = context.getSystemService(TelephonyManager::class.java)!!
        // The safe cast yields null instead of throwing when the subscription service is absent,
        // and TelephonySubscriptions receives that null as it is.
        val subscriptionManager = context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as? SubscriptionManager
        val locationManager = context.getSystemService(LocationManager::class.java)!!
        val connectivityManager = context.getSystemService(ConnectivityManager::class.java)!!
        // The Wi-Fi and power services stay nullable and are passed on without a check to the
        // status readers built below.
        val wifiManager = context.applicationContext.getSystemService(WifiManager::class.java)
        val powerManager = context.getSystemService(PowerManager::class.java)
        val permissionChecker = PermissionChecker(context, deviceSdk)
        val telephonySubscriptions = TelephonySubscriptions(subscriptionManager, deviceSdk)
        val telephonyManagerProvider = TelephonyManagerProvider(telephonyManager, telephonySubscriptions)
        val telephonyFactory = TelephonyFactory(deviceSdk)
        // telephonyManagers returns an insertion-ordered map keyed 0 until phoneCount, so list
        // index equals slot index. Example: two slots with a subscription only in slot 0 give
        // entries 0 to its manager and 1 to null, hence two repositories, the second built with a
        // null manager.
        val phoneStateRepositories = telephonyManagerProvider.telephonyManagers().map { (slotIndex, manager) ->
            telephonyFactory.createPhoneStateRepository(slotIndex, manager, emptyList())
        }
        // DeviceIpRepository gets the preferences file named device_ip, and DataUsageCollector
        // reads interface counters under /sys/class/net. The config assignment in also runs after
        // the constructor returns and before create hands back the task.
        return TelephonySnapshotTask(
            deviceSdk = deviceSdk,
            deviceApi = deviceSdk,
            parentApplication = ParentApplication(context, deviceSdk),
            locationRepository = LocationRepository(locationManager),
            networkStateRepository = NetworkStateRepository(connectivityManager),
            telephonySubscriptions = telephonySubscriptions,
            telephonyManagerProvider = telephonyManagerProvider,
            telephonyPhoneStateRepositories = phoneStateRepositories,
            telephonyFactory = telephonyFactory,
            permissionChecker = permissionChecker,
            deviceSettings = DeviceSettings(context.contentResolver, deviceSdk),
            sdkVersionCode = sdkVersionCode,
            collectionType = collectionType,
            systemStatus = SystemStatus(powerManager, connectivityManager, deviceSdk),
            fiveGFieldDataCollectorFactory = FiveGCollectorFactory(
                CollectorContext(deviceSdk, permissionChecker), config, deviceSdk
            ),
            wifiStatus = WifiStatus(wifiManager, deviceSdk),
            dhcpStatus = DhcpStatus(wifiManager),
            dateTimeRepository = DateTimeRepository(),
            networkCapability = NetworkCapability(connectivityManager, deviceSdk),
            batteryStatus = BatteryStatus(context),
            locationSettingsRepository = LocationSettingsRepository(locationManager, deviceSdk),
            lteReflectionCollectorFactory = LteReflectionCollectorFactory(),
            screenStatus = ScreenStatus(powerManager, context.getSystemService(KeyguardManager::class.java)),
            esimStatusFactory = EsimStatusFactory(context, deviceSdk),
            deviceIpRepository = DeviceIpRepository(context.getSharedPreferences("device_ip", Context.MODE_PRIVATE)),
            cellsInfoRepository = CellsInfoRepository(),
            dataUsageCollector = DataUsageCollector(File("/sys/class/net")),
            jobIdFactory = JobIdFactory(),
        ).also { it.config = config }
    }
}
