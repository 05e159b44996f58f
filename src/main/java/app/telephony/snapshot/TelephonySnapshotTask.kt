/*
 * Gathers a one-shot snapshot of telephony, network, device and traffic state for every SIM slot
 * and wraps it in a CoreResult. runTask takes one timestamp, then asks the provider for its
 * slot-to-TelephonyManager map and calls collectSlot for each entry. collectSlot builds fresh
 * per-slot repositories through telephonyFactory and reads the injected status sources into model
 * objects. API-level checks pick between newer cell-identity calls and legacy cell-location calls,
 * or leave a field null. collectDataUsage sleeps between two traffic snapshots, so each slot
 * blocks the calling thread for at least the configured delay. The finished result is stored in
 * coreResult and handed to the listener before and after finishTask.
 */
package app.telephony.snapshot

import android.annotation.SuppressLint
import android.os.Build
import android.provider.Settings
import android.telephony.CellInfoCdma
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoNr
import android.telephony.CellInfoTdscdma
import android.telephony.CellInfoWcdma
import android.telephony.NetworkRegistrationInfo
import android.telephony.SignalStrength
import android.telephony.TelephonyManager

import app.core.permission.PermissionChecker
import app.core.repository.DateTimeRepository
import app.core.repository.LocationRepository
import app.core.repository.LocationSettingsRepository
import app.core.repository.NetworkStateRepository
import app.core.subscription.TelephonySubscriptions
import app.core.task.BaseTask
import app.core.task.JobIdFactory
import app.device.DeviceApi
import app.device.DeviceSdk
import app.device.DeviceSettings
import app.device.ParentApplication
import app.device.info.CdmaCellInfoReader
import app.device.info.CellInfoItem
import app.device.info.GsmCellInfoReader
import app.device.info.LteCellInfoReader
import app.device.info.NrCellInfoReader
import app.device.info.TdscdmaCellInfoReader
import app.device.info.WcdmaCellInfoReader
import app.device.info.status.BatteryStatus
import app.device.info.status.CollectorStep
import app.device.info.status.DhcpStatus
import app.device.info.status.NetworkCapability
import app.device.info.status.NetworkCollector
import app.device.info.status.PermissionCollector
import app.device.info.status.ScreenStatus
import app.device.info.status.ServiceCollector
import app.device.info.status.WifiStatus
import app.device.info.status.system.SystemStatus
import app.telephony.esim.EsimStatusFactory
import app.telephony.fiveg.FieldDataCollector
import app.telephony.fiveg.FiveGCollectorFactory
import app.telephony.ip.DeviceIpRepository
import app.telephony.phone.CellsInfoRepository
import app.telephony.phone.PhoneStateRepository
import app.telephony.phone.TelephonyFactory
import app.telephony.phone.TelephonyManagerProvider
import app.telephony.reflection.LteReflectionCollector
import app.telephony.reflection.LteReflectionCollectorFactory
import app.telephony.reflection.LteSignalField
import app.telephony.snapshot.model.BackgroundInfo
import app.telephony.snapshot.model.BatteryInfo
import app.telephony.snapshot.model.CarrierInfo
import app.telephony.snapshot.model.CdmaCellInfo
import app.telephony.snapshot.model.CoreResult
import app.telephony.snapshot.model.DataUsageInfo
import app.telephony.snapshot.model.DhcpInfo
import app.telephony.snapshot.model.DisplayInfo
import app.telephony.snapshot.model.EsimInfo
import app.telephony.snapshot.model.GsmCellInfo
import app.telephony.snapshot.model.LocationInfo
import app.telephony.snapshot.model.LteCellInfo
import app.telephony.snapshot.model.NetworkCapabilityInfo
import app.telephony.snapshot.model.NetworkModeInfo
import app.telephony.snapshot.model.PhoneStateInfo
import app.telephony.snapshot.model.PowerInfo
import app.telephony.snapshot.model.ScreenInfo
import app.telephony.snapshot.model.ServiceStateInfo
import app.telephony.snapshot.model.SignalStrengthCellsInfo
import app.telephony.snapshot.model.SignalStrengthInfo
import app.telephony.snapshot.model.SimCapacityInfo
import app.telephony.snapshot.model.SimSettingsInfo
import app.telephony.snapshot.model.SlotInfo
import app.telephony.snapshot.model.TelephonyExtraInfo
import app.telephony.snapshot.model.WcdmaCellInfo
import app.telephony.snapshot.model.WifiInfo
import app.telephony.usage.traffic.BucketKind
import app.telephony.usage.traffic.CounterKind
import app.telephony.usage.traffic.DataUsageCollector
import app.telephony.usage.traffic.DirectionKind

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Most dependencies are public vals read directly by collectSlot. jobIdFactory is passed only to
 * BaseTask. sdkVersionCode and collectionType are copied unchanged into every SlotInfo.
 */
class TelephonySnapshotTask(
    val deviceSdk: DeviceSdk,
    val deviceApi: DeviceApi,
    val parentApplication: ParentApplication,
    val locationRepository: LocationRepository,
    val networkStateRepository: NetworkStateRepository,
    val telephonySubscriptions: TelephonySubscriptions,
    val telephonyManagerProvider: TelephonyManagerProvider,
    val telephonyPhoneStateRepositories: List<PhoneStateRepository>,
    val telephonyFactory: TelephonyFactory,
    val permissionChecker: PermissionChecker,
    val deviceSettings: DeviceSettings,
    val sdkVersionCode: String,
    val collectionType: Int,
    val systemStatus: SystemStatus,
    val fiveGFieldDataCollectorFactory: FiveGCollectorFactory,
    val wifiStatus: WifiStatus,
    val dhcpStatus: DhcpStatus,
    val dateTimeRepository: DateTimeRepository,
    val networkCapability: NetworkCapability,
    val batteryStatus: BatteryStatus,
    val locationSettingsRepository: LocationSettingsRepository,
    val lteReflectionCollectorFactory: LteReflectionCollectorFactory,
    val screenStatus: ScreenStatus,
    val esimStatusFactory: EsimStatusFactory,
    val deviceIpRepository: DeviceIpRepository,
    val cellsInfoRepository: CellsInfoRepository,
    val dataUsageCollector: DataUsageCollector,
    jobIdFactory: JobIdFactory
) : BaseTask(jobIdFactory) {

    /**
     * Assigned only at the end of runTask and replaced on every run; reading it before the first
     * run throws UninitializedPropertyAccessException.
     */
    lateinit var coreResult: CoreResult

    /**
     * Serves as the core name and is also written as the job name into the CoreResult and into
     * every SlotInfo.
     */
    val jobName: String = "CORE"

    override fun getCoreName(): String = jobName

    /**
     * Every platform-derived field is null when strength is null, while strengthTime is passed
     * through as given. The raw toString() text is kept next to the individual getters. Arguments
     * are positional, so their order must match the SignalStrengthInfo constructor.
     */
    fun buildSignalStrength(
        strength: SignalStrength?,
        strengthTime: Long?
    ) = SignalStrengthInfo(
        strength?.gsmBitErrorRate,
        strength?.gsmSignalStrength,
        strength?.cdmaDbm,
        strength?.cdmaEcio,
        strength?.evdoDbm,
        strength?.evdoEcio,
        strength?.evdoSnr,
        strength?.toString(),
        strengthTime,
    )

    /**
     * Lint warnings for deprecated and newer-API calls are suppressed and nothing here checks the
     * API level. A null displayInfo gives null network types, but lastUpdated is always copied
     * from the repository.
     */
    @Suppress("DEPRECATION")
    @SuppressLint("NewApi")
    fun buildDisplayInfo(
        phoneStateRepository: PhoneStateRepository
    ): DisplayInfo {
        return DisplayInfo(
            phoneStateRepository.displayInfo?.networkType,
            phoneStateRepository.displayInfo?.overrideNetworkType,
            phoneStateRepository.lastUpdated,
        )
    }

    /**
     * The order is fixed: base setup, collection of all slots, the started callback, finishTask,
     * then the finished callback. Both callbacks receive the same completed result.
     */
    override fun runTask(sessionId: Long, taskName: String, dataEndpoint: String, updateOn: Boolean) {
        super.runTask(sessionId, taskName, dataEndpoint, updateOn)
        // One timestamp is shared by the CoreResult and every slot, so all slots of a run carry
        // the same collection time.
        val currentTime = System.currentTimeMillis()
        val slotsInfo = ArrayList<SlotInfo>()
        // Each map key is used as the slot index and each value as that slot's manager, which
        // collectSlot accepts as null. An empty map produces a CoreResult with an empty slot list.
        for ((key, value) in telephonyManagerProvider.telephonyManagers()) {
            slotsInfo.add(
                collectSlot(
                    sessionId = sessionId,
                    taskName = taskName,
                    currentTime = currentTime,
                    slotIndex = key,
                    telephonyManager = value
                )
            )
        }
        // currentTaskId() and taskGroup come from BaseTask and match the values written into each
        // SlotInfo.
        coreResult = CoreResult(
            currentTaskId(),
            sessionId,
            taskName,
            jobName,
            taskGroup,
            currentTime,
            slotsInfo
        )
        // listener may be null, in which case no callback fires. The started callback fires only
        // after every slot has been collected.
        listener?.onTaskStarted(
            jobName, coreResult
        )
        // finishTask runs between the two callbacks, so onTaskFinished is delivered after the base
        // class has closed the task.
        super.finishTask(sessionId, taskName)
        listener?.onTaskFinished(
            jobName, coreResult
        )
    }

    /**
     * Builds one SlotInfo by reading every source in sequence. No object is cached between calls,
     * so each slot gets its own repository and telephony wrapper. The call takes at least the
     * configured data-usage delay because collectDataUsage sleeps.
     */
    fun collectSlot(
        sessionId: Long,
        taskName: String,
        currentTime: Long,
        slotIndex: Int,
        telephonyManager: TelephonyManager?
    ): SlotInfo {
        // The repository for this slot is created from the shared list of phone-state
        // repositories. It feeds the telephony wrapper, the field-data collector, the LTE
        // reflection collector and the signal and display blocks.
        val phoneStateRepository = telephonyFactory.createPhoneStateRepository(
            slotIndex,
            telephonyManager,
            telephonyPhoneStateRepositories
        )
        // telephonyInfo pairs the slot's manager with its phone state, and most service, carrier
        // and cell fields below are read through it.
        val telephonyInfo = telephonyFactory.createTelephony(
            telephonyManager,
            phoneStateRepository,
            slotIndex
        )
        // ServiceCollector is always the first step. The permission and network steps are added
        // after it only when the 5G feature is enabled in the SDK config, and they run in list
        // order.
        val fiveGCollectors = fiveGFieldDataCollectorFactory.collectorSet
        val collectors = arrayListOf<CollectorStep>(ServiceCollector(fiveGCollectors.collectorContext))
        if (fiveGCollectors.sdk.config().fiveG.enabled) {
            collectors.add(PermissionCollector(fiveGCollectors.collectorContext))
            collectors.add(NetworkCollector(fiveGCollectors.collectorContext))
        }
        // The collector is always built but used only at the field-data step, and only on API 28
        // or above when the background config enables field data.
        val fieldDataCollector = FieldDataCollector(
            collectors,
            fiveGFieldDataCollectorFactory.deviceSdk,
            phoneStateRepository,
        )
        // The collector is null on API 29 or above when the parent app reports a restricted target
        // SDK. A null collector makes all four SignalStrengthCellsInfo values null.
        val lteReflectionCollector: LteReflectionCollector? =
            if (deviceSdk.isApi29OrAbove() && parentApplication.hasRestrictedTargetSdk()) {
                null
            } else {
                LteReflectionCollector(
                    phoneStateRepository,
                    lteReflectionCollectorFactory.helper,
                    telephonyInfo
                )
            }
        // The signal strength and its timestamp are read once here and turned into
        // SignalStrengthInfo only near the end of the method.
        val signalStrength = phoneStateRepository.signalStrength
        val strengthTime = phoneStateRepository.signalStrengthTime
        val taskId = currentTaskId()
        // versionCode() is read twice: once as text for parentAppVersion and once as the raw value
        // for parentAppVersionCode.
        val sdkApiLevel = deviceSdk.apiLevel.toString()
        val parentAppVersion = parentApplication.versionCode().toString()
        val osVersion = deviceSdk.osVersionName()
        val parentAppVersionCode = parentApplication.versionCode()
        // appConfig() is called again for each field rather than read once.
        val majorVersion = appConfig().majorVersion
        val minorVersion = appConfig().minorVersion
        val buildName = appConfig().buildName
        val buildTag = appConfig().buildTag
        val networkType = networkStateRepository.networkType()

        // A missing "mobile_data" setting reads as the default 0 and so gives false. null means
        // only that the capability check failed. For example, a stored value of 1 gives true and 2
        // gives false.
        val mobileDataEnabled: Boolean? = if (deviceSettings.capability.isMobileDataSettingSupported()) {
            Settings.Global.getInt(deviceSettings.contentResolver, "mobile_data", 0) == 1
        } else {
            null
        }
        // Below API 17 the value comes from Secure settings, otherwise from Global. getInt without
        // a default throws when the key is absent, and that case gives null rather than a number.
        val preferredNetworkMode: Int? = try {
            if (deviceSettings.capability.isApi17OrAbove()) {
                Settings.Global.getInt(deviceSettings.contentResolver, "preferred_network_mode")
            } else {
                Settings.Secure.getInt(deviceSettings.contentResolver, "preferred_network_mode")
            }
        } catch (e: Settings.SettingNotFoundException) {
            null
        }
        val networkMode = NetworkModeInfo(mobileDataEnabled, preferredNetworkMode)

        // Arguments are positional in ServiceStateInfo order. Manual selection falls back to false
        // when the phone state or service state is null; the other service-state fields fall back
        // to null.
        val serviceState = ServiceStateInfo(
            telephonyInfo.phoneState?.serviceState?.isManualSelection ?: false,
            telephonyInfo.phoneState?.serviceState?.operatorAlphaLong,
            telephonyInfo.phoneState?.serviceState?.operatorNumeric,
            telephonyInfo.isRoaming(),
            telephonyInfo.phoneState?.serviceState?.state,
            if (telephonyInfo.simState() != null) {
                // The state text is searched for a "true" flag
                val matcher = telephonyInfo.statePattern.matcher(telephonyInfo.simState().toString())
                // Only the first match of statePattern is checked. A match containing "true" gives
                // true, any other match gives false, and no match gives null.
                if (matcher.find()) matcher.group().contains("true") else null
            } else {
                null
            },
            telephonyInfo.simState(),
            if (!telephonyInfo.capability.isApi28OrAbove()) null else telephonyInfo.phoneState
                ?.serviceState?.cellBandwidths?.contentToString(),
            telephonyInfo.phoneState?.time,
            if (!deviceSdk.isApi30OrAbove()) null else {
                // deviceSdk and the telephony capability are both checked. Below API 30 on the
                // device the field is null; if only the capability check fails, the result is the
                // text of an empty JSON array.
                val registrationInfoList: List<NetworkRegistrationInfo> = if (telephonyInfo.capability.isApi30OrAbove())
                    telephonyInfo.phoneState?.serviceState?.networkRegistrationInfoList ?: emptyList()
                else emptyList()
                // Each registration becomes one object with fixed keys. The "registration_state"
                // and "roaming_type" keys hold the booleans from isRegistered and isRoaming.
                val registrations = JSONArray()
                for (item in registrationInfoList) {
                    // An entry whose put throws JSONException is dropped and the loop moves on to
                    // the next registration.
                    try {
                        val jsonObject = JSONObject()
                        jsonObject.put("domain", item.domain)
                        jsonObject.put("transport_type", item.transportType)
                        jsonObject.put("registration_state", item.isRegistered)
                        jsonObject.put("roaming_type", item.isRoaming)
                        jsonObject.put("access_network_technology", item.accessNetworkTechnology)
                        jsonObject.put("available_services", item.availableServices)
                        jsonObject.put("cell_identity", item.cellIdentity)
                        registrations.put(jsonObject)
                    } catch (e: JSONException) {
                    }
                }
                // The array is stored as serialized text, so an empty registration list gives the
                // text of an empty array.
                registrations.toString()
            }
        )

        // The four states are read in one order but passed to SimCapacityInfo in another
        // (location, coarse, phone state, background), because the constructor is positional.
        val locationPermission = permissionChecker.locationPermissionState()
        val phoneStatePermission = permissionChecker.phoneStatePermissionState()
        val coarseLocationPermission = permissionChecker.coarseLocationPermissionState()
        val backgroundLocationPermission = permissionChecker.backgroundLocationPermissionState()
        val simInfo = SimCapacityInfo(
            locationPermission,
            coarseLocationPermission,
            phoneStatePermission,
            backgroundLocationPermission
        )

        // With no fix the whole location is null. Otherwise age is derived from the repository
        // clock and the location config, and accuracy and speed are widened to Double.
        val deviceLocation = locationRepository.lastLocation()
        val location = if (!deviceLocation.hasLocation()) null else {
            val age = deviceLocation.age(dateTimeRepository, appConfig().features.locationConfig)
            LocationInfo(
                deviceLocation.latitude,
                deviceLocation.longitude,
                deviceLocation.altitude,
                deviceLocation.accuracy.toDouble(),
                age,
                deviceLocation.isFromMockProvider,
                deviceLocation.speed.toDouble(),
                deviceLocation.timestamp,
                deviceLocation.provider
            )
        }

        // Holds only whether location is enabled in the device settings.
        val background = BackgroundInfo(
            locationSettingsRepository.locationSettings().isLocationEnabled
        )

        // Every field is looked up by slotIndex except the subscription count and the default
        // subscriptions, which are device-wide and repeat in every slot.
        val simSettings = SimSettingsInfo(
            telephonySubscriptions.subscriptionCount(),
            telephonySubscriptions.simOperator(slotIndex),
            telephonySubscriptions.subscriptionId(slotIndex),
            telephonySubscriptions.simOperatorName(slotIndex),
            telephonySubscriptions.carrierId(slotIndex),
            telephonySubscriptions.isDataRoamingEnabled(slotIndex),
            telephonySubscriptions.isEmbedded(slotIndex),
            telephonySubscriptions.isOpportunistic(slotIndex),
            telephonySubscriptions.isNetworkRoaming(slotIndex),
            telephonySubscriptions.defaultSubscriptions(),
            telephonySubscriptions.countryIso(slotIndex),
            telephonySubscriptions.mcc(slotIndex),
            telephonySubscriptions.mnc(slotIndex),
            telephonySubscriptions.isActiveDataSubscription(slotIndex)
        )

        // A null manager reports CALL_STATE_IDLE, so a missing manager looks the same as an idle
        // call state. The active and supported modem counts are null below API 30.
        val carrierInfo = CarrierInfo(
            telephonyInfo.manager?.callState ?: TelephonyManager.CALL_STATE_IDLE,
            telephonyInfo.phoneCount(),
            telephonyInfo.simCount(),
            telephonyInfo.isRoaming(),
            telephonyInfo.networkOperator(),
            telephonyInfo.networkOperatorName(),
            telephonyInfo.manager?.networkOperatorName,
            telephonyInfo.operatorName(),
            telephonyInfo.operatorCount(),
            telephonyInfo.secondaryOperatorCount(),
            if (telephonyInfo.capability.isApi30OrAbove()) telephonyInfo.manager?.activeModemCount else null,
            if (telephonyInfo.capability.isApi30OrAbove()) telephonyInfo.manager?.supportedModemCount else null
        )

        // Null below API 17. Otherwise each cell is turned into JSON by a type-specific reader,
        // and a null or empty list gives the text of an empty array.
        val cellsInfoByList: String? = if (!deviceSdk.isApi17OrAbove()) null else {
            val cellInfoList = cellsInfoRepository.cellInfoList(telephonyInfo)
            val array = JSONArray()
            if (cellInfoList != null && cellInfoList.isNotEmpty()) {
                for (cellInfo in cellInfoList) {
                    // The first matching branch wins. WCDMA needs API 18, NR and TD-SCDMA need API
                    // 29, and any other cell type, or a gated type on an older release, is
                    // skipped. The gating uses Build.VERSION.SDK_INT directly rather than
                    // deviceSdk.
                    val item: CellInfoItem? = when {
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && cellInfo is CellInfoWcdma -> WcdmaCellInfoReader(cellInfo, deviceApi)
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && cellInfo is CellInfoNr -> NrCellInfoReader(cellInfo, deviceApi)
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && cellInfo is CellInfoTdscdma -> TdscdmaCellInfoReader(cellInfo, deviceApi)
                        cellInfo is CellInfoCdma -> CdmaCellInfoReader(cellInfo, deviceApi)
                        cellInfo is CellInfoGsm -> GsmCellInfoReader(cellInfo, deviceApi)
                        cellInfo is CellInfoLte -> LteCellInfoReader(cellInfo, deviceApi)
                        else -> null
                    }
                    if (item != null) {
                        array.put(item.json)
                    }
                }
            }
            array.toString()
        }

        // Power-save, idle, light-idle, interactive and background-restriction states are passed
        // in this order.
        val powerInfo = PowerInfo(
            systemStatus.isPowerSaveModeOn(),
            systemStatus.isDeviceIdleModeOn(),
            systemStatus.isLightIdleModeOn(),
            systemStatus.isInteractive(),
            systemStatus.restrictBackgroundStatus(),
        )

        // Field data is collected only when the collector's SDK is at API 28 or above and the
        // config enables it. Otherwise the value is an empty string, not null.
        val backgroundConfig = appConfig().features.backgroundConfig
        val fieldDataConfig = backgroundConfig.fieldDataConfig
        val fieldDataEnabled = backgroundConfig.fieldDataEnabled
        val fieldData = if (fieldDataCollector.deviceSdk.isApi28OrAbove() && fieldDataEnabled) {
            fieldDataCollector.collect(fieldDataConfig)
        } else {
            ""
        }

        // Wi-Fi values are read in the order WifiInfo expects, since its constructor is
        // positional.
        val wifiInfo = WifiInfo(
            wifiStatus.bssid(),
            wifiStatus.frequency(),
            wifiStatus.ssid(),
            wifiStatus.isHiddenSsid(),
            wifiStatus.rssi(),
            wifiStatus.linkSpeed(),
            wifiStatus.macAddress(),
            wifiStatus.networkId(),
            wifiStatus.ipAddress(),
            wifiStatus.capabilities(),
            wifiStatus.txLinkSpeed(),
            wifiStatus.rxLinkSpeed(),
            wifiStatus.channelWidth(),
            wifiStatus.wifiStandard(),
            wifiStatus.is5GHzBandSupported(),
            wifiStatus.isP2pSupported(),
            wifiStatus.maxSupportedTxLinkSpeed(),
            wifiStatus.passpointFqdn(),
            wifiStatus.passpointProviderName(),
            wifiStatus.lastScanTime(),
            wifiStatus.isWifiEnabled(),
        )

        // DNS, gateway, address, lease, netmask and server address are passed in DhcpInfo order.
        val dhcpInfo = DhcpInfo(
            dhcpStatus.dns1(),
            dhcpStatus.dns2(),
            dhcpStatus.gateway(),
            dhcpStatus.ipAddress(),
            dhcpStatus.leaseDuration(),
            dhcpStatus.netmask(),
            dhcpStatus.serverAddress(),
        )

        // Capability and transport flags are positional; adding a flag means changing the
        // NetworkCapabilityInfo constructor in the same order.
        val networkCapabilityInfo = NetworkCapabilityInfo(
            networkCapability.hasMms(),
            networkCapability.hasSupl(),
            networkCapability.hasDun(),
            networkCapability.hasFota(),
            networkCapability.hasIms(),
            networkCapability.hasCbs(),
            networkCapability.hasWifiP2p(),
            networkCapability.hasIa(),
            networkCapability.hasRcs(),
            networkCapability.hasXcap(),
            networkCapability.hasEims(),
            networkCapability.isNotMetered(),
            networkCapability.hasInternet(),
            networkCapability.isNotRestricted(),
            networkCapability.isTrusted(),
            networkCapability.isNotVpn(),
            networkCapability.isValidated(),
            networkCapability.isCaptivePortal(),
            networkCapability.isNotRoaming(),
            networkCapability.isForeground(),
            networkCapability.isNotCongested(),
            networkCapability.isNotSuspended(),
            networkCapability.hasMcx(),
            networkCapability.isTemporarilyNotMetered(),
            networkCapability.hasCellularTransport(),
            networkCapability.hasWifiTransport(),
            networkCapability.hasBluetoothTransport(),
            networkCapability.hasEthernetTransport(),
            networkCapability.hasVpnTransport(),
        )

        // Voltage is read third but passed seventh, because BatteryInfo takes health, temperature,
        // technology and status before voltage.
        val batteryLevel = batteryStatus.level()
        val batteryScale = batteryStatus.scale()
        val batteryVoltage = batteryStatus.voltage()
        val batteryHealth = batteryStatus.health()
        val batteryTemperature = batteryStatus.temperature()
        val batteryTechnology = batteryStatus.technology()
        val batteryChargeStatus = batteryStatus.status()
        val batteryPlugged = batteryStatus.plugged()
        val batteryPresent = batteryStatus.isPresent()
        val batteryInfo = BatteryInfo(
            batteryLevel,
            batteryScale,
            batteryHealth,
            batteryTemperature,
            batteryTechnology,
            batteryChargeStatus,
            batteryVoltage,
            batteryPlugged,
            batteryPresent,
        )

        // All cell-specific blocks below gate on the telephony wrapper's capability, not on
        // deviceSdk.
        val capability = telephonyInfo.capability
        // The cell id switches from the legacy GSM cell location to the cell identity at API 18,
        // while the area code switches at API 17. ARFCN and BSIC need API 24, and each field calls
        // allCellInfo() again.
        val gsmCellInfo = GsmCellInfo(
            if (capability.isApi18OrAbove()) {
                telephonyInfo.gsmCellIdentity(telephonyInfo.allCellInfo())?.cid
            } else {
                telephonyInfo.gsmCellLocation()?.cid
            },
            if (capability.isApi17OrAbove()) {
                telephonyInfo.gsmCellIdentity(telephonyInfo.allCellInfo())?.lac
            } else {
                telephonyInfo.gsmCellLocation()?.lac
            },
            if (capability.isApi17OrAbove()) telephonyInfo.gsmCellIdentity(telephonyInfo.allCellInfo())?.mcc else null,
            if (capability.isApi17OrAbove()) telephonyInfo.gsmCellIdentity(telephonyInfo.allCellInfo())?.mnc else null,
            if (capability.isApi24OrAbove()) telephonyInfo.gsmCellIdentity(telephonyInfo.allCellInfo())?.arfcn else null,
            if (capability.isApi24OrAbove()) telephonyInfo.gsmCellIdentity(telephonyInfo.allCellInfo())?.bsic else null,
            if (capability.isApi17OrAbove()) telephonyInfo.gsmSignalStrength(telephonyInfo.allCellInfo())?.asuLevel else null,
            if (capability.isApi17OrAbove()) telephonyInfo.gsmSignalStrength(telephonyInfo.allCellInfo())?.dbm else null,
            if (capability.isApi17OrAbove()) telephonyInfo.gsmSignalStrength(telephonyInfo.allCellInfo())?.level else null,
        )

        // EARFCN needs API 24, RSRQ and RSSNR need API 26, and the other identity and signal
        // fields need API 17.
        val lteCellInfo = LteCellInfo(
            if (capability.isApi17OrAbove()) telephonyInfo.lteCellIdentity(telephonyInfo.allCellInfo())?.ci else null,
            if (capability.isApi17OrAbove()) telephonyInfo.lteCellIdentity(telephonyInfo.allCellInfo())?.pci else null,
            if (capability.isApi17OrAbove()) telephonyInfo.lteCellIdentity(telephonyInfo.allCellInfo())?.tac else null,
            if (capability.isApi17OrAbove()) telephonyInfo.lteCellIdentity(telephonyInfo.allCellInfo())?.mnc else null,
            if (capability.isApi17OrAbove()) telephonyInfo.lteCellIdentity(telephonyInfo.allCellInfo())?.mcc else null,
            if (capability.isApi24OrAbove()) telephonyInfo.lteCellIdentity(telephonyInfo.allCellInfo())?.earfcn else null,
            if (capability.isApi17OrAbove()) telephonyInfo.lteSignalStrength(telephonyInfo.allCellInfo())?.asuLevel else null,
            if (capability.isApi17OrAbove()) telephonyInfo.lteSignalStrength(telephonyInfo.allCellInfo())?.dbm else null,
            if (capability.isApi17OrAbove()) telephonyInfo.lteSignalStrength(telephonyInfo.allCellInfo())?.level else null,
            if (capability.isApi26OrAbove()) telephonyInfo.lteSignalStrength(telephonyInfo.allCellInfo())?.rsrq else null,
            if (capability.isApi26OrAbove()) telephonyInfo.lteSignalStrength(telephonyInfo.allCellInfo())?.rssnr else null,
            if (capability.isApi17OrAbove()) telephonyInfo.lteSignalStrength(telephonyInfo.allCellInfo())?.timingAdvance else null,
            // Connection status of the first registered LTE cell
            if (capability.isApi28OrAbove()) {
                (telephonyInfo.allCellInfo()
                    .firstOrNull { it is CellInfoLte && it.isRegistered } as CellInfoLte?)
                    ?.cellConnectionStatus
            } else {
                null
            },
        )

        // On API 17 or above the identity fields come from the cell identity, otherwise from the
        // legacy CDMA cell location. The signal fields are simply null below API 17.
        val cdmaCellInfo = CdmaCellInfo(
            if (capability.isApi17OrAbove()) {
                telephonyInfo.cdmaCellIdentity(telephonyInfo.allCellInfo())?.basestationId
            } else {
                telephonyInfo.cdmaCellLocation()?.baseStationId
            },
            if (capability.isApi17OrAbove()) {
                telephonyInfo.cdmaCellIdentity(telephonyInfo.allCellInfo())?.systemId
            } else {
                telephonyInfo.cdmaCellLocation()?.systemId
            },
            if (capability.isApi17OrAbove()) {
                telephonyInfo.cdmaCellIdentity(telephonyInfo.allCellInfo())?.networkId
            } else {
                telephonyInfo.cdmaCellLocation()?.networkId
            },
            if (capability.isApi17OrAbove()) {
                telephonyInfo.cdmaCellIdentity(telephonyInfo.allCellInfo())?.latitude
            } else {
                telephonyInfo.cdmaCellLocation()?.baseStationLatitude
            },
            if (capability.isApi17OrAbove()) {
                telephonyInfo.cdmaCellIdentity(telephonyInfo.allCellInfo())?.longitude
            } else {
                telephonyInfo.cdmaCellLocation()?.baseStationLongitude
            },
            if (capability.isApi17OrAbove()) telephonyInfo.cdmaSignalStrength(telephonyInfo.allCellInfo())?.asuLevel else null,
            if (capability.isApi17OrAbove()) telephonyInfo.cdmaSignalStrength(telephonyInfo.allCellInfo())?.cdmaDbm else null,
            if (capability.isApi17OrAbove()) telephonyInfo.cdmaSignalStrength(telephonyInfo.allCellInfo())?.cdmaEcio else null,
            if (capability.isApi17OrAbove()) telephonyInfo.cdmaSignalStrength(telephonyInfo.allCellInfo())?.cdmaLevel else null,
            if (capability.isApi17OrAbove()) telephonyInfo.cdmaSignalStrength(telephonyInfo.allCellInfo())?.evdoDbm else null,
            if (capability.isApi17OrAbove()) telephonyInfo.cdmaSignalStrength(telephonyInfo.allCellInfo())?.evdoEcio else null,
            if (capability.isApi17OrAbove()) telephonyInfo.cdmaSignalStrength(telephonyInfo.allCellInfo())?.evdoLevel else null,
            if (capability.isApi17OrAbove()) telephonyInfo.cdmaSignalStrength(telephonyInfo.allCellInfo())?.evdoSnr else null
        )

        // Every WCDMA field needs API 18 except UARFCN, which needs API 24.
        val wcdmaCellInfo = WcdmaCellInfo(
            if (capability.isApi18OrAbove()) telephonyInfo.wcdmaCellIdentity(telephonyInfo.allCellInfo())?.cid else null,
            if (capability.isApi18OrAbove()) telephonyInfo.wcdmaCellIdentity(telephonyInfo.allCellInfo())?.lac else null,
            if (capability.isApi18OrAbove()) telephonyInfo.wcdmaCellIdentity(telephonyInfo.allCellInfo())?.mcc else null,
            if (capability.isApi18OrAbove()) telephonyInfo.wcdmaCellIdentity(telephonyInfo.allCellInfo())?.mnc else null,
            if (capability.isApi18OrAbove()) telephonyInfo.wcdmaCellIdentity(telephonyInfo.allCellInfo())?.psc else null,
            if (capability.isApi24OrAbove()) telephonyInfo.wcdmaCellIdentity(telephonyInfo.allCellInfo())?.uarfcn else null,
            if (capability.isApi18OrAbove()) telephonyInfo.wcdmaSignalStrength(telephonyInfo.allCellInfo())?.asuLevel else null,
            if (capability.isApi18OrAbove()) telephonyInfo.wcdmaSignalStrength(telephonyInfo.allCellInfo())?.dbm else null,
            if (capability.isApi18OrAbove()) telephonyInfo.wcdmaSignalStrength(telephonyInfo.allCellInfo())?.level else null
        )

        // Carrier id and name need API 28, and the specific carrier id and name need API 29. Below
        // those levels they are null.
        val telephonyExtraInfo = TelephonyExtraInfo(
            if (capability.isApi28OrAbove()) telephonyInfo.manager?.simCarrierId else null,
            if (capability.isApi28OrAbove()) telephonyInfo.manager?.simCarrierIdName as String? else null,
            if (capability.isApi29OrAbove()) telephonyInfo.manager?.simSpecificCarrierId else null,
            if (capability.isApi29OrAbove()) telephonyInfo.manager?.simSpecificCarrierIdName as String? else null,
        )

        // Each of the four values is read through the reflection helper only when the collector
        // exists and isAvailable() is true. Each read is cast to Int?, so a non-null value of
        // another type would throw ClassCastException.
        val signalStrengthCells = SignalStrengthCellsInfo(
            if (lteReflectionCollector != null && lteReflectionCollector.isAvailable()) {
                lteReflectionCollector.helper.readField(
                    "android.telephony.SignalStrength",
                    LteSignalField.LTE_SIGNAL_STRENGTH,
                    lteReflectionCollector.phoneState.signalStrength
                ) as Int?
            } else {
                null
            },
            if (lteReflectionCollector != null && lteReflectionCollector.isAvailable()) {
                lteReflectionCollector.helper.readField(
                    "android.telephony.SignalStrength",
                    LteSignalField.LTE_RSRP,
                    lteReflectionCollector.phoneState.signalStrength
                ) as Int?
            } else {
                null
            },
            if (lteReflectionCollector != null && lteReflectionCollector.isAvailable()) {
                lteReflectionCollector.helper.readField(
                    "android.telephony.SignalStrength",
                    LteSignalField.LTE_RSRQ,
                    lteReflectionCollector.phoneState.signalStrength
                ) as Int?
            } else {
                null
            },
            if (lteReflectionCollector != null && lteReflectionCollector.isAvailable()) {
                lteReflectionCollector.helper.readField(
                    "android.telephony.SignalStrength",
                    LteSignalField.LTE_RSSNR,
                    lteReflectionCollector.phoneState.signalStrength
                ) as Int?
            } else {
                null
            },
        )

        val screenInfo = ScreenInfo(
            screenStatus.isScreenOn(),
            screenStatus.isKeyguardLocked(),
        )

        // A null EuiccManager nulls the enabled flag and OS version. The card id also needs this
        // slot's manager, a non-null device API from the factory, and API 29 or above.
        val euiccManager = esimStatusFactory.euiccManager
        val esimDeviceApi = esimStatusFactory.deviceApi
        val eSim = EsimInfo(
            euiccManager?.isEnabled,
            euiccManager?.euiccInfo?.osVersion,
            if (telephonyManager != null && esimDeviceApi != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                telephonyManager.cardIdForDefaultEuicc
            } else {
                null
            },
        )

        // Built from the signal strength captured earlier in this method, not re-read.
        val signalStrengthInfo = buildSignalStrength(signalStrength, strengthTime)
        val displayInfo = buildDisplayInfo(
            phoneStateRepository = phoneStateRepository
        )
        // The class-level repository is passed explicitly, so the helper reads the same
        // preferences.
        val publicIp = getLastPublicIp(
            enabled = appConfig().features.backgroundConfig.collectPublicIp,
            deviceIpRepository = deviceIpRepository
        )
        // Blocks for the configured delay while traffic is sampled.
        val dataUsage = collectDataUsage()

        // Arguments are positional and must follow the SlotInfo constructor order exactly.
        return SlotInfo(
            taskId,
            sessionId,
            taskName,
            jobName,
            taskGroup,
            currentTime,
            sdkApiLevel,
            parentAppVersion,
            parentAppVersionCode,
            sdkVersionCode,
            osVersion,
            collectionType,
            majorVersion,
            minorVersion,
            buildName,
            buildTag,
            serviceState,
            simInfo,
            location,
            background,
            simSettings,
            carrierInfo,
            networkMode,
            cellsInfoByList,
            networkType,
            powerInfo,
            fieldData,
            wifiInfo,
            dhcpInfo,
            networkCapabilityInfo,
            batteryInfo,
            gsmCellInfo,
            lteCellInfo,
            cdmaCellInfo,
            wcdmaCellInfo,
            telephonyExtraInfo,
            signalStrengthCells,
            screenInfo,
            eSim,
            signalStrengthInfo,
            displayInfo,
            publicIp,
            dataUsage
        )
    }

    /**
     * Takes a start snapshot, sleeps for the configured delay, then takes the end snapshot.
     * Counters fetched through bucketDelta are reported as end-minus-start differences. The sleep
     * runs once per slot, so with a delay of 1000 ms and two slots a run waits at least 2000 ms.
     */
    fun collectDataUsage(): DataUsageInfo {
        dataUsageCollector.apply {
            val backgroundConfig = appConfig().features.backgroundConfig
            try {
                // If collectStartBytes throws IllegalArgumentException, the sleep is skipped but
                // the finally block still takes the end snapshot. Thread.sleep also throws
                // IllegalArgumentException for a negative delay.
                collectStartBytes()
                // Pause between the two traffic snapshots
                Thread.sleep(backgroundConfig.delayMillis)
            } catch (e: InterruptedException) {
                // Sets the interrupt flag again so that code higher up the call chain can still
                // see the interruption.
                Thread.currentThread().interrupt()
            } catch (e: IllegalArgumentException) {
            } finally {
                // The end snapshot is taken even when the sleep is interrupted or an argument
                // error occurs, so every delta below has both endpoints.
                collectEndBytes()
            }
        }

        // bucketDelta takes the end value first and the start value second.
        val totalRxBytes = dataUsageCollector.bucketDelta(
            dataUsageCollector.totalRxBytesEnd,
            dataUsageCollector.totalRxBytesStart,
        )
        val totalTxBytes = dataUsageCollector.bucketDelta(
            dataUsageCollector.totalTxBytesEnd,
            dataUsageCollector.totalTxBytesStart,
        )
        val mobileRxBytes = dataUsageCollector.bucketDelta(
            dataUsageCollector.mobileRxBytesEnd,
            dataUsageCollector.mobileRxBytesStart,
        )
        val mobileTxBytes = dataUsageCollector.bucketDelta(
            dataUsageCollector.mobileTxBytesEnd,
            dataUsageCollector.mobileTxBytesStart,
        )
        val totalRxPackets = dataUsageCollector.bucketDelta(
            dataUsageCollector.totalRxPacketsEnd,
            dataUsageCollector.totalRxPacketsStart,
        )
        val totalTxPackets = dataUsageCollector.bucketDelta(
            dataUsageCollector.totalTxPacketsEnd,
            dataUsageCollector.totalTxPacketsStart,
        )
        val mobileRxPackets = dataUsageCollector.bucketDelta(
            dataUsageCollector.mobileRxPacketsEnd,
            dataUsageCollector.mobileRxPacketsStart,
        )
        val mobileTxPackets = dataUsageCollector.bucketDelta(
            dataUsageCollector.mobileTxPacketsEnd,
            dataUsageCollector.mobileTxPacketsStart,
        )
        val uidRxBytes = dataUsageCollector.bucketDelta(
            dataUsageCollector.uidRxBytesEnd,
            dataUsageCollector.uidRxBytesStart,
        )
        val uidTxBytes = dataUsageCollector.bucketDelta(
            dataUsageCollector.uidTxBytesEnd,
            dataUsageCollector.uidTxBytesStart,
        )
        val uidRxPackets = dataUsageCollector.bucketDelta(
            dataUsageCollector.uidRxPacketsEnd,
            dataUsageCollector.uidRxPacketsStart,
        )
        val uidTxPackets = dataUsageCollector.bucketDelta(
            dataUsageCollector.uidTxPacketsEnd,
            dataUsageCollector.uidTxPacketsStart,
        )
        val uidTcpRxSegments = dataUsageCollector.bucketDelta(
            dataUsageCollector.uidTcpRxSegmentsEnd,
            dataUsageCollector.uidTcpRxSegmentsStart,
        )
        // These Wi-Fi and cellular counters are read straight from the collector by bucket,
        // direction and counter kind. They do not go through bucketDelta.
        val wifiTxDropped = dataUsageCollector.trafficCounter(BucketKind.WIFI, DirectionKind.TX, CounterKind.DROPPED)
        val wifiTxPackets = dataUsageCollector.trafficCounter(
            BucketKind.WIFI,
            DirectionKind.TX,
            CounterKind.PACKETS
        )
        val cellTxDropped = dataUsageCollector.trafficCounter(BucketKind.CELL, DirectionKind.TX, CounterKind.DROPPED)
        val cellTxPackets = dataUsageCollector.trafficCounter(
            BucketKind.CELL,
            DirectionKind.TX,
            CounterKind.PACKETS
        )
        val wifiRxDropped = dataUsageCollector.trafficCounter(BucketKind.WIFI, DirectionKind.RX, CounterKind.DROPPED)
        val wifiRxPackets = dataUsageCollector.trafficCounter(BucketKind.WIFI, DirectionKind.RX, CounterKind.PACKETS)
        val cellRxDropped = dataUsageCollector.trafficCounter(BucketKind.CELL, DirectionKind.RX, CounterKind.DROPPED)
        val cellRxPackets = dataUsageCollector.trafficCounter(BucketKind.CELL, DirectionKind.RX, CounterKind.PACKETS)
        val cellRxBytes = dataUsageCollector.trafficCounter(BucketKind.CELL, DirectionKind.RX, CounterKind.BYTES)
        val wifiRxBytes = dataUsageCollector.trafficCounter(BucketKind.WIFI, DirectionKind.RX, CounterKind.BYTES)
        val cellTxBytes = dataUsageCollector.trafficCounter(BucketKind.CELL, DirectionKind.TX, CounterKind.BYTES)
        val wifiTxBytes = dataUsageCollector.trafficCounter(BucketKind.WIFI, DirectionKind.TX, CounterKind.BYTES)
        // Arguments are positional and follow the DataUsageInfo constructor order, which differs
        // from the order the counters were read in.
        return DataUsageInfo(
            totalRxBytes,
            totalTxBytes,
            mobileRxBytes,
            mobileTxBytes,
            totalRxPackets,
            totalTxPackets,
            mobileRxPackets,
            mobileTxPackets,
            uidRxBytes,
            uidTxBytes,
            uidRxPackets,
            uidTxPackets,
            uidTcpRxSegments,
            wifiTxDropped,
            wifiTxPackets,
            cellTxDropped,
            cellTxPackets,
            wifiRxDropped,
            wifiRxPackets,
            cellRxDropped,
            cellRxPackets,
            cellRxBytes,
            wifiRxBytes,
            cellTxBytes,
            wifiTxBytes,
        )
    }

    /**
     * Returns null when collection is disabled or when the stored address is null or blank. The
     * default used for a missing key is blank, so a missing entry also gives null. Otherwise it
     * pairs the stored address with lastPublicIpTime(). For example, a stored value of three
     * spaces gives null.
     */
    fun getLastPublicIp(
        enabled: Boolean,
        deviceIpRepository: DeviceIpRepository,
    ): PhoneStateInfo? {
        if (enabled) {
            val ip = deviceIpRepository.preferences.getString("last_public_ip", "")
            if (ip != null && !ip.isBlank()) {
                return PhoneStateInfo(
                    ip,
                    deviceIpRepository.lastPublicIpTime()
                )
            }
        }
        return null
    }
}
