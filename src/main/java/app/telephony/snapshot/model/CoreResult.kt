/*
 * Holds one run's identifiers, names and time, plus one SlotInfo per SIM slot.
 */
package app.telephony.snapshot.model

data class CoreResult(
    val taskId: Long,
    val sessionId: Long,
    val taskName: String,
    val jobName: String,
    val taskGroup: String,
    val currentTime: Long,
    val slotsInfo: List<SlotInfo>,
)
