/*
 * Builds the task from Robolectric's application through the production factory with no shadows
 * seeded, so the printed result shows what the default shadowed services report.
 */
package app.telephony.snapshot

import app.core.task.AppConfig
import app.core.task.BackgroundConfig
import app.core.task.Features
import app.core.task.FieldDataConfig
import app.core.task.FiveGConfig
import app.core.task.LocationConfig
import app.core.task.TaskListener
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Runs the CORE task once on Robolectric's Android and prints the CoreResult it reports. */
@RunWith(RobolectricTestRunner::class)
class SnapshotExample {

    @Test
    fun runOnce() {
        // Turns on public IP collection, a 100 ms delay, field data for service_state,
        // network_type and override_network_type, and 5G.
        val config = AppConfig(
            majorVersion = 1,
            minorVersion = 0,
            buildName = "example",
            buildTag = "dev",
            features = Features(
                BackgroundConfig(
                    collectPublicIp = true,
                    delayMillis = 100,
                    fieldDataEnabled = true,
                    fieldDataConfig = FieldDataConfig(setOf("service_state", "network_type", "override_network_type")),
                ),
                LocationConfig(useElapsedRealtime = false),
            ),
            fiveG = FiveGConfig(enabled = true),
        )
        val context = RuntimeEnvironment.getApplication()
        val task = TelephonySnapshotTaskFactory.create(context, config, sdkVersionCode = "1.0.0", collectionType = 0)
        // Set before runTask. onTaskStarted is ignored, and onTaskFinished prints whatever result
        // it receives.
        task.listener = object : TaskListener {
            override fun onTaskStarted(name: String, result: Any) {}

            override fun onTaskFinished(name: String, result: Any) = println(result)
        }
        // Session 1, an empty dataEndpoint and updateOn false.
        task.runTask(sessionId = 1, taskName = "example", dataEndpoint = "", updateOn = false)
    }
}
