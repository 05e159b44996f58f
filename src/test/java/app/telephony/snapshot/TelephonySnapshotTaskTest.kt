/*
 * Exercises the factory-built CORE task on Robolectric. Each test seeds shadowed Android services,
 * builds the task with start, runs it with run, and asserts on the CoreResult or on one of the
 * task's helpers. start gives the device two SIM slots with subscription 7 in slot 0, whose
 * manager is slotManager. Values set on slotManager's shadow therefore surface in slotsInfo[0],
 * while slot 1 has no subscription. Phone count and subscriptions must be in place before the
 * factory runs, because it reads them to build the per-slot repositories. Per-slot values are set
 * after start and before run.
 */
package app.telephony.snapshot

import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.provider.Settings
import android.telephony.ServiceState
import android.telephony.SubscriptionManager
import android.telephony.TelephonyDisplayInfo
import android.telephony.TelephonyManager
import app.core.task.AppConfig
import app.core.task.BackgroundConfig
import app.core.task.Features
import app.core.task.FieldDataConfig
import app.core.task.FiveGConfig
import app.core.task.LocationConfig
import app.core.task.TaskListener
import app.telephony.snapshot.model.PhoneStateInfo
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.CellIdentityLteBuilder
import org.robolectric.shadows.CellInfoLteBuilder
import org.robolectric.shadows.CellSignalStrengthLteBuilder
import org.robolectric.shadows.ServiceStateBuilder
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder
import org.robolectric.shadows.ShadowTelephonyManager
import org.robolectric.shadows.ShadowTrafficStats
import org.robolectric.shadows.ShadowWifiInfo
import org.robolectric.shadows.SignalStrengthBuilder

@RunWith(RobolectricTestRunner::class)
class TelephonySnapshotTaskTest {
    private val context = RuntimeEnvironment.getApplication()
    private val telephonyManager = context.getSystemService(TelephonyManager::class.java)!!
    /**
     * A separate TelephonyManager instance whose shadow holds the values for subscription 7, apart
     * from the default manager's.
     */
    private val slotManager = Shadow.newInstanceOf(TelephonyManager::class.java)

    /**
     * Positional arguments: major 3, minor 1, build name and tag, public IP collection on, the
     * delay, field data on or off with keys service_state and network_type, then 5G on or off.
     */
    private fun config(delayMillis: Long = 0, fiveG: Boolean = true, fieldData: Boolean = true) = AppConfig(
        3, 1, "build", "tag",
        Features(
            BackgroundConfig(true, delayMillis, fieldData, FieldDataConfig(setOf("service_state", "network_type"))),
            LocationConfig(useElapsedRealtime = false),
        ),
        FiveGConfig(fiveG),
    )

    /** Two slots, a subscription (id 7) in the first, and its manager. */
    private fun start(config: AppConfig = config()): TelephonySnapshotTask {
        // Set before create, since the factory reads phoneCount once to decide how many slots
        // exist.
        shadowOf(telephonyManager).setPhoneCount(2)
        // Slot 0's subscription; its carrier name, country and embedded flag reappear in
        // simSettings in slotCarriesWhatAndroidReported.
        shadowOf(context.getSystemService(SubscriptionManager::class.java)).setActiveSubscriptionInfos(
            SubscriptionInfoBuilder.newBuilder().setId(7).setSimSlotIndex(0).setMcc("310").setMnc("260")
                .setCarrierName("Sim Carrier").setCountryIso("us").setIsEmbedded(true).buildSubscriptionInfo()
        )
        // createForSubscriptionId(7) then returns slotManager, which is how slot 0 gets its own
        // manager.
        shadowOf(telephonyManager).setTelephonyManagerForSubscriptionId(7, slotManager)
        return TelephonySnapshotTaskFactory.create(context, config, "9.1", 2)
    }

    /**
     * Positionally: session 5, task name run, an empty data endpoint and updateOn false. Returns
     * the coreResult the task holds afterwards.
     */
    private fun run(task: TelephonySnapshotTask) = task.apply { runTask(5, "run", "", false) }.coreResult

    /**
     * The listener hears started, then finished, both with the same result object. Slots follow
     * slot order with subscription ids 7 then null, and all share the run's time and task id.
     */
    @Test
    fun eachRunReportsOneSlotPerManagerToTheListener() {
        val task = start()
        val heard = mutableListOf<Pair<String, Any>>()
        task.listener = object : TaskListener {
            override fun onTaskStarted(name: String, result: Any) { heard += "started $name" to result }
            override fun onTaskFinished(name: String, result: Any) { heard += "finished $name" to result }
        }
        val result = run(task)

        assertEquals(listOf("started CORE", "finished CORE"), heard.map { it.first })
        heard.forEach { assertSame(result, it.second) }
        assertEquals(listOf(7, null), result.slotsInfo.map { it.simSettings.subscriptionId })
        assertTrue(result.slotsInfo.all { it.currentTime == result.currentTime && it.taskId == result.taskId })
        // A second run on the same task gets a new taskId, so ids are not reused across runs.
        assertNotEquals(result.taskId, run(task).taskId)
    }

    @Test
    fun slotCarriesWhatAndroidReported() {
        val task = start()
        val slot = shadowOf(slotManager)
        slot.setServiceState(
            ServiceStateBuilder.newBuilder().setVoiceRegState(ServiceState.STATE_IN_SERVICE)
                .setOperatorName("Network", "Net", "310260").setIsManualSelection(true).build()
        )
        // A ready SIM is expected as true in both simStateFlag and simState.
        slot.setSimState(TelephonyManager.SIM_STATE_READY)
        slot.setNetworkOperator("310260")
        // Builds an LTE cell with the given registration, ci and mnc; every such cell gets rsrq
        // -11.
        val lte = { registered: Boolean, ci: Int, mnc: String ->
            CellInfoLteBuilder.newBuilder().setRegistered(registered)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setCi(ci).setMcc("310").setMnc(mnc).build())
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrq(-11).build()).build()
        }
        // The unregistered cell comes first, yet lteCellInfo is expected to carry ci 2 from the
        // registered one. cellsInfoByList keeps both cells in the listed order.
        slot.setAllCellInfo(listOf(lte(false, 1, "410"), lte(true, 2, "260")))
        // Written as a global setting and expected back unchanged in
        // networkMode.preferredNetworkMode.
        Settings.Global.putInt(context.contentResolver, "preferred_network_mode", 9)
        // Two fixes with different times. The expected location is the network fix, latitude 2.0
        // at time 2000, over the gps fix at 1000.
        shadowOf(context.getSystemService(LocationManager::class.java)).apply {
            setLastKnownLocation(LocationManager.GPS_PROVIDER, Location("gps").apply { latitude = 1.0; time = 1000 })
            setLastKnownLocation(LocationManager.NETWORK_PROVIDER, Location("network").apply { latitude = 2.0; time = 2000 })
        }
        // The SSID is expected back wrapped in double quotes.
        shadowOf(context.getSystemService(WifiManager::class.java)).setConnectionInfo(
            ShadowWifiInfo.newInstance().also { shadowOf(it).setRssi(-60); shadowOf(it).setSSID("home") }
        )
        // The sticky broadcast's level 42 is expected as batteryLevel.
        context.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42))
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setNetworkCapabilities(
            connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) }
        )

        val info = run(task).slotsInfo[0]

        with(info.serviceState) {
            assertEquals(listOf(true, "Network", ServiceState.STATE_IN_SERVICE, true, true),
                listOf(isManualSelection, operatorAlphaLong, state, simStateFlag, simState))
        }
        with(info.simSettings) {
            assertEquals(listOf("310260", "Sim Carrier", true, "us"), listOf(simOperator, simOperatorName, isEmbedded, countryIso))
        }
        with(info.carrierInfo) {
            assertEquals(listOf("Network", 2, 1), listOf(networkOperatorName, operatorCount, secondaryOperatorCount))
        }
        assertEquals(listOf(2, -11), listOf(info.lteCellInfo.ci, info.lteCellInfo.rsrq))
        val cells = JSONArray(info.cellsInfoByList)
        assertEquals(listOf("lte", "lte"), (0 until cells.length()).map { cells.getJSONObject(it).getString("type") })
        assertEquals(2, cells.getJSONObject(1).getInt("ci"))
        assertEquals(9, info.networkMode.preferredNetworkMode)
        assertEquals(false, info.networkMode.mobileDataEnabled)
        assertEquals(listOf(2.0, 2000L), listOf(info.location?.latitude, info.location?.timestamp))
        assertEquals(listOf(-60, "\"home\""), listOf(info.wifiInfo.rssi, info.wifiInfo.ssid))
        assertEquals(42, info.batteryInfo.batteryLevel)
        assertEquals(true, info.networkCapabilityInfo.hasWifiTransport)
        // Field data comes back as a JSON object string keyed by the configured names.
        assertEquals(ServiceState.STATE_IN_SERVICE, JSONObject(info.fieldData).getInt("service_state"))
    }

    @Test
    fun signalStrengthAndDisplayInfoSummariesComeFromThePhoneState() {
        val task = start()
        // A default-built SignalStrength; the test compares only its toString, so its field values
        // do not matter.
        val strength = SignalStrengthBuilder.newBuilder().build()
        shadowOf(slotManager).setSignalStrength(strength)
        // LTE with an NR NSA override: the override is expected in displayInfo and the base type
        // in field data's network_type.
        shadowOf(slotManager).setTelephonyDisplayInfo(
            ShadowTelephonyManager.createTelephonyDisplayInfo(
                TelephonyManager.NETWORK_TYPE_LTE, TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA
            )
        )

        val info = run(task).slotsInfo[0]

        assertEquals(strength.toString(), info.signalStrengthInfo.text)
        assertTrue(info.signalStrengthInfo.strengthTime != null)
        assertEquals(TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA, info.displayInfo.overrideNetworkType)
        assertEquals(TelephonyManager.NETWORK_TYPE_LTE, JSONObject(info.fieldData).getInt("network_type"))
        // With a null strength every value is null except strengthTime, which keeps the 5 that was
        // passed.
        val empty = task.buildSignalStrength(null, 5)
        assertEquals(listOf(null, null, 5L), listOf(empty.text, empty.gsmSignalStrength, empty.strengthTime))
    }

    /**
     * Expects totalRxBytes as end minus start: 1500 - 1000 = 500.
     */
    @Test
    fun dataUsageIsTheTrafficStatsChangeOverTheWindow() {
        ShadowTrafficStats.setTotalRxBytes(1000)
        // delayMillis 500 gives the helper thread time to change the total before the second
        // reading.
        val task = start(config(delayMillis = 500))
        val runner = Thread.currentThread()
        // Traffic arrives while the task sleeps between its two readings.
        Thread {
            // Busy-waits until the runner enters a timed wait, so the total changes only after the
            // first reading.
            while (runner.state != Thread.State.TIMED_WAITING) Thread.onSpinWait()
            ShadowTrafficStats.setTotalRxBytes(1500)
        }.start()

        // Called directly rather than through run, so only the usage window is measured.
        val usage = task.collectDataUsage()

        assertEquals(500L, usage.totalRxBytes)
        assertNull(usage.uidRxBytes)
    }

    /**
     * Writes to the device_ip preferences that the factory hands to DeviceIpRepository, before the
     * task is built.
     */
    @Test
    fun lastPublicIpIsTheStoredIpWithItsTime() {
        val preferences = context.getSharedPreferences("device_ip", 0)
        // commit writes synchronously, so both values are stored before start.
        preferences.edit().putString("last_public_ip", "203.0.113.7").putLong("last_public_ip_time", 77).commit()
        val task = start()

        assertEquals(PhoneStateInfo("203.0.113.7", 77), run(task).slotsInfo[0].publicIp)
        // With the first argument false, no IP is returned even though one is stored.
        assertNull(task.getLastPublicIp(false, task.deviceIpRepository))
        preferences.edit().putString("last_public_ip", " ").commit()
        // A blank stored IP yields null even with the flag true.
        assertNull(task.getLastPublicIp(true, task.deviceIpRepository))
    }

    /**
     * With 5G off, only service_state is reported, even though network_type is configured and
     * display info is set.
     */
    @Test
    fun withFiveGDisabledOnlyTheServiceStepRuns() {
        val task = start(config(fiveG = false))
        shadowOf(slotManager).setServiceState(ServiceStateBuilder.newBuilder().build())
        shadowOf(slotManager).setTelephonyDisplayInfo(
            ShadowTelephonyManager.createTelephonyDisplayInfo(TelephonyManager.NETWORK_TYPE_LTE, 0)
        )

        val fieldData = JSONObject(run(task).slotsInfo[0].fieldData)

        assertEquals(setOf("service_state"), fieldData.keys().asSequence().toSet())
    }

    /**
     * Disabling field data leaves fieldData as an empty string, not an empty JSON object.
     */
    @Test
    fun withFieldDataDisabledNoFieldDataIsCollected() {
        assertEquals("", run(start(config(fieldData = false))).slotsInfo[0].fieldData)
    }

    /**
     * Without read-phone-state permission the slot count still comes from phoneCount, so two slots
     * remain, each without a subscription count or network operator.
     */
    @Test
    fun withoutPhoneStatePermissionNoSlotHasAManagerOrSubscription() {
        shadowOf(context.getSystemService(SubscriptionManager::class.java)).setReadPhoneStatePermission(false)

        val slots = run(start()).slotsInfo

        assertEquals(2, slots.size)
        assertTrue(slots.all { it.simSettings.subscriptionCount == null && it.carrierInfo.networkOperator == null })
        assertEquals(false, slots[0].simInfo.phoneStatePermission)
    }
}
