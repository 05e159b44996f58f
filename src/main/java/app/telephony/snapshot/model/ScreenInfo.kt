/*
 * Holds whether the screen is on and the keyguard locked, each nullable.
 */
package app.telephony.snapshot.model

data class ScreenInfo(
    val isScreenOn: Boolean?,
    val isKeyguardLocked: Boolean?,
)
