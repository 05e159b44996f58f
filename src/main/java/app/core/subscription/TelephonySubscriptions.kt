/*
 * Reads SIM subscription details per slot through SubscriptionManager. Each per-slot value starts
 * from info(), which looks up the slot's active subscription and turns a missing manager or a
 * SecurityException into null. Values also drop to null below the API level that offers them. The
 * default subscription ids come from static SubscriptionManager calls, gated on the manager
 * existing and on API 24.
 */
package app.core.subscription

import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import app.device.DeviceApi

data class DefaultSubscriptions(val dataSubscriptionId: Int, val voiceSubscriptionId: Int, val smsSubscriptionId: Int)

/**
 * Subscription values for the active subscription in a SIM slot: null for a slot with none, or
 * below the API level that has the value. The manager is null on releases without one.
 */
class TelephonySubscriptions(private val subscriptionManager: SubscriptionManager?, private val deviceApi: DeviceApi) {

    /**
     * Null when the manager is missing or the read permission is lacking.
     */
    fun subscriptionCount(): Int? = try {
        subscriptionManager?.activeSubscriptionInfoCount
    } catch (e: SecurityException) {
        null
    }

    fun defaultSubscriptions(): DefaultSubscriptions? =
        if (subscriptionManager == null || !deviceApi.isApi24OrAbove()) null else DefaultSubscriptions(
            SubscriptionManager.getDefaultDataSubscriptionId(),
            SubscriptionManager.getDefaultVoiceSubscriptionId(),
            SubscriptionManager.getDefaultSmsSubscriptionId(),
        )

    fun subscriptionId(slotIndex: Int) = info(slotIndex)?.subscriptionId

    /**
     * Concatenates MCC and MNC, and is null if either is null, so it is always null below API 29.
     * MCC "234" with MNC "15" gives "23415".
     */
    fun simOperator(slotIndex: Int): String? = mcc(slotIndex)?.let { mcc -> mnc(slotIndex)?.let { mcc + it } }

    fun simOperatorName(slotIndex: Int) = info(slotIndex)?.carrierName?.toString()

    fun carrierId(slotIndex: Int) = if (deviceApi.isApi29OrAbove()) info(slotIndex)?.carrierId else null

    /**
     * True only when dataRoaming equals DATA_ROAMING_ENABLE; null when the slot has no active
     * subscription.
     */
    fun isDataRoamingEnabled(slotIndex: Int) =
        info(slotIndex)?.let { it.dataRoaming == SubscriptionManager.DATA_ROAMING_ENABLE }

    fun isEmbedded(slotIndex: Int) = if (deviceApi.isApi28OrAbove()) info(slotIndex)?.isEmbedded else null

    fun isOpportunistic(slotIndex: Int) = if (deviceApi.isApi29OrAbove()) info(slotIndex)?.isOpportunistic else null

    fun isNetworkRoaming(slotIndex: Int) =
        info(slotIndex)?.let { subscriptionManager?.isNetworkRoaming(it.subscriptionId) }

    fun countryIso(slotIndex: Int): String? = info(slotIndex)?.countryIso

    fun mcc(slotIndex: Int) = if (deviceApi.isApi29OrAbove()) info(slotIndex)?.mccString else null

    fun mnc(slotIndex: Int) = if (deviceApi.isApi29OrAbove()) info(slotIndex)?.mncString else null

    /**
     * True when the slot's subscription id equals the subscription currently used for data; null
     * below API 30 or when the slot has no subscription.
     */
    fun isActiveDataSubscription(slotIndex: Int) = if (deviceApi.isApi30OrAbove()) {
        info(slotIndex)?.let { it.subscriptionId == SubscriptionManager.getActiveDataSubscriptionId() }
    } else {
        null
    }

    /**
     * The single lookup that every per-slot reader uses. Each call queries the manager again, so
     * nothing is cached between calls.
     */
    private fun info(slotIndex: Int): SubscriptionInfo? = try {
        subscriptionManager?.getActiveSubscriptionInfoForSimSlotIndex(slotIndex)
    } catch (e: SecurityException) {
        null
    }
}
