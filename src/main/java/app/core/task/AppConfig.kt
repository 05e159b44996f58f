package app.core.task

data class AppConfig(
    val majorVersion: Int,
    val minorVersion: Int,
    val buildName: String,
    val buildTag: String,
    val features: Features,
    val fiveG: FiveGConfig,
)

data class Features(val backgroundConfig: BackgroundConfig, val locationConfig: LocationConfig)

data class BackgroundConfig(
    val collectPublicIp: Boolean,
    val delayMillis: Long,
    val fieldDataEnabled: Boolean,
    val fieldDataConfig: FieldDataConfig,
)

/** The names of the field-data values to report. */
data class FieldDataConfig(val fields: Set<String>)

/** A fix's age is measured on the elapsed-realtime clock when set, else on the wall clock. */
data class LocationConfig(val useElapsedRealtime: Boolean)

data class FiveGConfig(val enabled: Boolean)
