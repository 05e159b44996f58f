/*
 * Holds a slot's subscription and SIM settings, all nullable. The test expects subscriptionId 7 in
 * slot 0 and null in slot 1. It also expects subscriptionCount to be null without phone-state
 * permission.
 */
package app.telephony.snapshot.model

import app.core.subscription.DefaultSubscriptions

data class SimSettingsInfo(
    val subscriptionCount: Int?,
    val simOperator: String?,
    val subscriptionId: Int?,
    val simOperatorName: String?,
    val carrierId: Int?,
    val isDataRoamingEnabled: Boolean?,
    val isEmbedded: Boolean?,
    val isOpportunistic: Boolean?,
    val isNetworkRoaming: Boolean?,
    val defaultSubscriptions: DefaultSubscriptions?,
    val countryIso: String?,
    val mcc: String?,
    val mnc: String?,
    val isActiveDataSubscription: Boolean?,
)
