/*
 * Checks that creating MainActivity registers exactly the eight expected channel names on the
 * engine's executor and that each registered handler answers.
 */
package com.norteren.cashier

import io.flutter.plugin.common.EventChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : ChannelTestBase() {

    @Test
    fun startRegistersEveryChannelAndEachAnswers() {
        println("Registered channels: ${dart.channels}")
        // Compared as sets, so registration order does not matter, but a missing or extra channel
        // fails.
        assertEquals(
            setOf(
                "jk_cashier/system_settings", "jk_cashier/bt_printer", "jk_cashier/bt_scan_events",
                "jk_cashier/usb_printer", "jk_cashier/usb_events", "jk_cashier/bt_scanner",
                "jk_cashier/bt_scanner_events", "jk_cashier/keep_alive",
            ),
            dart.channels,
        )
        val info = call("jk_cashier/system_settings", "getDeviceRenderInfo")
        println("jk_cashier/system_settings getDeviceRenderInfo -> $info")
        assertEquals("android", (info.value as Map<*, *>)["platform"])
        for ((channel, method) in listOf(
            "jk_cashier/bt_printer" to "isAvailable", "jk_cashier/usb_printer" to "getDeviceList",
            "jk_cashier/bt_scanner" to "getState", "jk_cashier/keep_alive" to "isRunning",
        )) {
            // Only an error-free reply is required here; the values themselves are left to each
            // channel's own test.
            assertNull(call(channel, method).errorCode)
        }
        val sink = EventChannel.EventSink { }
        // Listening and then cancelling with a sink that drops every event shows that each stream
        // handler accepts both calls without throwing.
        for (events in listOf("jk_cashier/bt_scan_events", "jk_cashier/usb_events", "jk_cashier/bt_scanner_events")) {
            dart.listen(events, null, sink)
            dart.cancel(events, null)
        }
    }
}
