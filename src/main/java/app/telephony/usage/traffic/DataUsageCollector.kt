/*
 * Measures network traffic in two ways. The first is paired snapshots of TrafficStats counters.
 * The second is sums of the kernel counter files of every interface whose name matches a
 * BucketKind. collectStartBytes and collectEndBytes each take a snapshot that the Start and End
 * properties read. Those properties are null until the matching call, and repeating a call
 * replaces its snapshot. bucketDelta turns a pair of readings into a change, and trafficCounter
 * reads the interface files afresh on each call.
 */
package app.telephony.usage.traffic

import android.net.TrafficStats
import android.os.Process
import java.io.File

/** The interfaces whose counters make up a bucket, by their name's prefix. */
enum class BucketKind(val interfacePrefixes: List<String>) {
    /**
     * Matching is by prefix, so wlan0 and wlan1 both count toward WIFI.
     */
    WIFI(listOf("wlan")),
    /**
     * CELL adds interfaces from either prefix together, for example rmnet_data0 and ccmni0.
     */
    CELL(listOf("rmnet", "ccmni")),
}

/**
 * Lowercased, the name begins the statistics file name, as rx does in rx_bytes.
 */
enum class DirectionKind { RX, TX }

/**
 * Lowercased, the name ends the file name, so RX with DROPPED reads statistics/rx_dropped.
 */
enum class CounterKind { BYTES, PACKETS, DROPPED }

/**
 * Traffic over a window, from TrafficStats (device totals, mobile, and this app's uid), and the
 * kernel's per-interface counters under networkInterfaces (/sys/class/net on Android).
 */
class DataUsageCollector(private val networkInterfaces: File) {
    private var start: TrafficCounters? = null
    private var end: TrafficCounters? = null

    val totalRxBytesStart get() = start?.totalRxBytes
    val totalTxBytesStart get() = start?.totalTxBytes
    val mobileRxBytesStart get() = start?.mobileRxBytes
    val mobileTxBytesStart get() = start?.mobileTxBytes
    val totalRxPacketsStart get() = start?.totalRxPackets
    val totalTxPacketsStart get() = start?.totalTxPackets
    val mobileRxPacketsStart get() = start?.mobileRxPackets
    val mobileTxPacketsStart get() = start?.mobileTxPackets
    val uidRxBytesStart get() = start?.uidRxBytes
    val uidTxBytesStart get() = start?.uidTxBytes
    val uidRxPacketsStart get() = start?.uidRxPackets
    val uidTxPacketsStart get() = start?.uidTxPackets
    val uidTcpRxSegmentsStart get() = start?.uidTcpRxSegments
    val totalRxBytesEnd get() = end?.totalRxBytes
    val totalTxBytesEnd get() = end?.totalTxBytes
    val mobileRxBytesEnd get() = end?.mobileRxBytes
    val mobileTxBytesEnd get() = end?.mobileTxBytes
    val totalRxPacketsEnd get() = end?.totalRxPackets
    val totalTxPacketsEnd get() = end?.totalTxPackets
    val mobileRxPacketsEnd get() = end?.mobileRxPackets
    val mobileTxPacketsEnd get() = end?.mobileTxPackets
    val uidRxBytesEnd get() = end?.uidRxBytes
    val uidTxBytesEnd get() = end?.uidTxBytes
    val uidRxPacketsEnd get() = end?.uidRxPackets
    val uidTxPacketsEnd get() = end?.uidTxPackets
    val uidTcpRxSegmentsEnd get() = end?.uidTcpRxSegments

    /**
     * Every counter is read within one construction, and a later call discards the previous start.
     */
    fun collectStartBytes() {
        start = TrafficCounters()
    }

    fun collectEndBytes() {
        end = TrafficCounters()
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

    /**
     * A missing entry, a directory or text that is not a whole number gives null. Example: wlan0
     * holding 100 and wlan1 holding 50 make a WIFI total of 150. If no matching file parses,
     * ifEmpty turns the empty list into null.
     */
    private fun File.counter(): Long? = if (isFile) readText().trim().toLongOrNull() else null

    /** One reading of the TrafficStats counters, for the device and for this app's uid. */
    @Suppress("DEPRECATION")
    private class TrafficCounters(uid: Int = Process.myUid()) {
        /**
         * The counters are read one after another during construction, not as one atomic sample.
         */
        val totalRxBytes = TrafficStats.getTotalRxBytes()
        val totalTxBytes = TrafficStats.getTotalTxBytes()
        val mobileRxBytes = TrafficStats.getMobileRxBytes()
        val mobileTxBytes = TrafficStats.getMobileTxBytes()
        val totalRxPackets = TrafficStats.getTotalRxPackets()
        val totalTxPackets = TrafficStats.getTotalTxPackets()
        val mobileRxPackets = TrafficStats.getMobileRxPackets()
        val mobileTxPackets = TrafficStats.getMobileTxPackets()
        val uidRxBytes = TrafficStats.getUidRxBytes(uid)
        val uidTxBytes = TrafficStats.getUidTxBytes(uid)
        val uidRxPackets = TrafficStats.getUidRxPackets(uid)
        val uidTxPackets = TrafficStats.getUidTxPackets(uid)
        val uidTcpRxSegments = TrafficStats.getUidTcpRxSegments(uid)
    }

    private companion object {
        /**
         * Converted to Long so that it compares with the Long readings in bucketDelta. Example:
         * start 1000 and end 1500 give 500, and either side equal to UNSUPPORTED gives null.
         */
        const val UNSUPPORTED = TrafficStats.UNSUPPORTED.toLong()
    }
}
