/*
 * Checks that DataUsageCollector, rooted at a temporary folder of interface/statistics/counter
 * files, sums one counter across a bucket's interfaces.
 */
package app.telephony.usage.traffic

import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataUsageCollectorTest {
    @get:Rule
    val folder = TemporaryFolder()

    private fun counter(networkInterface: String, name: String, value: String) =
        File(folder.root, "$networkInterface/statistics").apply { mkdirs() }.resolve(name).writeText(value)

    @Test
    fun trafficCounterSumsTheBucketsInterfaces() {
        // The trailing newline must not stop the value from being read.
        counter("wlan0", "rx_bytes", "100\n")
        counter("wlan1", "rx_bytes", "20")
        counter("rmnet_data0", "tx_packets", "7")
        counter("eth0", "rx_bytes", "1000")
        val collector = DataUsageCollector(folder.root)

        // wlan0 100 plus wlan1 20 gives 120, and eth0's 1000 is left out of WIFI.
        assertEquals(120L, collector.trafficCounter(BucketKind.WIFI, DirectionKind.RX, CounterKind.BYTES))
        assertEquals(7L, collector.trafficCounter(BucketKind.CELL, DirectionKind.TX, CounterKind.PACKETS))
        // No cell interface has an rx_bytes file, so the result is null rather than zero.
        assertNull(collector.trafficCounter(BucketKind.CELL, DirectionKind.RX, CounterKind.BYTES))
    }
}
