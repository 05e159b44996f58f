/*
 * Pairs the collector context with a CollectorSdk, which only hands back the AppConfig it was
 * given.
 */
package app.telephony.fiveg

import app.core.task.AppConfig

class FiveGCollectorSet(val collectorContext: CollectorContext, val sdk: CollectorSdk)

class CollectorSdk(private val config: AppConfig) {
    fun config() = config
}
