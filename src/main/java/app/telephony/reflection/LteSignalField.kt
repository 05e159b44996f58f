package app.telephony.reflection

/** The LTE fields that SignalStrength declared before Android 10, each by the name it has there. */
enum class LteSignalField(val fieldName: String) {
    LTE_SIGNAL_STRENGTH("mLteSignalStrength"),
    LTE_RSRP("mLteRsrp"),
    LTE_RSRQ("mLteRsrq"),
    LTE_RSSNR("mLteRssnr"),
}
