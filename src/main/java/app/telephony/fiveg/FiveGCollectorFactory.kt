/*
 * Builds one FiveGCollectorSet at construction from the shared collector context and the app
 * config.
 */
package app.telephony.fiveg

import app.core.task.AppConfig
import app.device.DeviceSdk

class FiveGCollectorFactory(collectorContext: CollectorContext, config: AppConfig, val deviceSdk: DeviceSdk) {
    val collectorSet = FiveGCollectorSet(collectorContext, CollectorSdk(config))
}
