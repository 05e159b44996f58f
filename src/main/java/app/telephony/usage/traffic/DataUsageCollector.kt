package app.telephony.usage.traffic

import android.net.TrafficStats
import android.os.Process
import java.io.File

/** The interfaces whose counters make up a bucket, by their name's prefix. */
enum class BucketKind(val interfacePrefixes: List<String>) {
    WIFI(listOf("wlan")),
    CELL(listOf("rmnet", "ccmni")),
}

enum class DirectionKind { RX, TX }

enum class CounterKind { BYTES, PACKETS, DROPPED }

/**
 * Traffic over a window, from TrafficStats (device totals, mobile, and this app's uid), and the
 * kernel's per-interface counters under networkInterfaces (/sys/class/net on Android).
 */
@Suppress("DEPRECATION")
class DataUsageCollector(private val networkInterfaces: File) {
    private val uid = Process.myUid()

    var totalRxBytesStart: Long? = null
    var totalTxBytesStart: Long? = null
    var mobileRxBytesStart: Long? = null
    var mobileTxBytesStart: Long? = null
    var totalRxPacketsStart: Long? = null
    var totalTxPacketsStart: Long? = null
    var mobileRxPacketsStart: Long? = null
    var mobileTxPacketsStart: Long? = null
    var uidRxBytesStart: Long? = null
    var uidTxBytesStart: Long? = null
    var uidRxPacketsStart: Long? = null
    var uidTxPacketsStart: Long? = null
    var uidTcpRxSegmentsStart: Long? = null
    var totalRxBytesEnd: Long? = null
    var totalTxBytesEnd: Long? = null
    var mobileRxBytesEnd: Long? = null
    var mobileTxBytesEnd: Long? = null
    var totalRxPacketsEnd: Long? = null
    var totalTxPacketsEnd: Long? = null
    var mobileRxPacketsEnd: Long? = null
    var mobileTxPacketsEnd: Long? = null
    var uidRxBytesEnd: Long? = null
    var uidTxBytesEnd: Long? = null
    var uidRxPacketsEnd: Long? = null
    var uidTxPacketsEnd: Long? = null
    var uidTcpRxSegmentsEnd: Long? = null

    fun collectStartBytes() {
        totalRxBytesStart = TrafficStats.getTotalRxBytes()
        totalTxBytesStart = TrafficStats.getTotalTxBytes()
        mobileRxBytesStart = TrafficStats.getMobileRxBytes()
        mobileTxBytesStart = TrafficStats.getMobileTxBytes()
        totalRxPacketsStart = TrafficStats.getTotalRxPackets()
        totalTxPacketsStart = TrafficStats.getTotalTxPackets()
        mobileRxPacketsStart = TrafficStats.getMobileRxPackets()
        mobileTxPacketsStart = TrafficStats.getMobileTxPackets()
        uidRxBytesStart = TrafficStats.getUidRxBytes(uid)
        uidTxBytesStart = TrafficStats.getUidTxBytes(uid)
        uidRxPacketsStart = TrafficStats.getUidRxPackets(uid)
        uidTxPacketsStart = TrafficStats.getUidTxPackets(uid)
        uidTcpRxSegmentsStart = TrafficStats.getUidTcpRxSegments(uid)
    }

    fun collectEndBytes() {
        totalRxBytesEnd = TrafficStats.getTotalRxBytes()
        totalTxBytesEnd = TrafficStats.getTotalTxBytes()
        mobileRxBytesEnd = TrafficStats.getMobileRxBytes()
        mobileTxBytesEnd = TrafficStats.getMobileTxBytes()
        totalRxPacketsEnd = TrafficStats.getTotalRxPackets()
        totalTxPacketsEnd = TrafficStats.getTotalTxPackets()
        mobileRxPacketsEnd = TrafficStats.getMobileRxPackets()
        mobileTxPacketsEnd = TrafficStats.getMobileTxPackets()
        uidRxBytesEnd = TrafficStats.getUidRxBytes(uid)
        uidTxBytesEnd = TrafficStats.getUidTxBytes(uid)
        uidRxPacketsEnd = TrafficStats.getUidRxPackets(uid)
        uidTxPacketsEnd = TrafficStats.getUidTxPackets(uid)
        uidTcpRxSegmentsEnd = TrafficStats.getUidTcpRxSegments(uid)
    }

    /** End minus start; null where either is missing or TrafficStats.UNSUPPORTED. */
    fun bucketDelta(end: Long?, start: Long?): Long? =
        if (end == null || start == null || end == UNSUPPORTED || start == UNSUPPORTED) null else end - start

    /** The counter summed over the bucket's interfaces; null where none has it. */
    fun trafficCounter(bucket: BucketKind, direction: DirectionKind, kind: CounterKind): Long? =
        networkInterfaces.listFiles { file -> bucket.interfacePrefixes.any { file.name.startsWith(it) } }
            ?.mapNotNull { File(it, "statistics/${direction.name.lowercase()}_${kind.name.lowercase()}").counter() }
            ?.ifEmpty { null }
            ?.sum()

    private fun File.counter(): Long? = if (isFile) readText().trim().toLongOrNull() else null

    private companion object {
        const val UNSUPPORTED = TrafficStats.UNSUPPORTED.toLong()
    }
}
