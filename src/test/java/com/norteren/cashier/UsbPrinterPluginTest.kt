/*
 * Drives the USB printer channel against Robolectric's shadow UsbManager, with
 * ShadowPrinterConnection playing the opened connection. Each test attaches a device through the
 * shadow, with or without permission, calls the channel, and then checks the bytes the shadow
 * captured or stages what its writes return and what status it replies. The shadow's queues are
 * shared statics, so resetPrinter empties them before every test.
 */
package com.norteren.cashier

import android.content.Context
import android.content.Intent
import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.os.Looper
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** The printer behind an opened connection: keeps each bulk OUT write and answers bulk IN reads. */
@Implements(UsbDeviceConnection::class)
class ShadowPrinterConnection {
    /**
     * Kept static because Robolectric makes its own shadow instances, so tests reach the printer
     * only through these queues.
     */
    companion object {
        val written = mutableListOf<ByteArray>()
        /** What the next OUT transfers return; a full write once it is empty. */
        val outResults = ArrayDeque<Int>()
        /** The printer's next status replies; none left means it stays silent. */
        val replies = ArrayDeque<ByteArray>()
    }

    @Implementation
    fun claimInterface(intf: UsbInterface, force: Boolean) = true

    @Implementation
    fun bulkTransfer(endpoint: UsbEndpoint, buffer: ByteArray, length: Int, timeout: Int): Int {
        if (endpoint.direction == UsbConstants.USB_DIR_IN) {
            val reply = replies.removeFirstOrNull() ?: return -1
            reply.copyInto(buffer)
            return reply.size
        }
        val n = outResults.removeFirstOrNull() ?: length
        if (n > 0) written += buffer.copyOf(n)
        return n
    }

    @Implementation
    fun close() {}
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPrinterConnection::class])
class UsbPrinterPluginTest : ChannelTestBase() {
    private val channel = "jk_cashier/usb_printer"
    private val ids = mapOf("vendorId" to 0x0416, "productId" to 0x5011)
    private val usb get() = shadowOf(app.getSystemService(Context.USB_SERVICE) as UsbManager)
    private val printer = usbDevice("/dev/bus/usb/001/002", 0x0416, 0x5011)

    private fun usbDevice(name: String, vendorId: Int, productId: Int): UsbDevice {
        // Bulk OUT at address 0x01 and bulk IN at 0x81, where the high address bit marks IN, both
        // with 64-byte packets.
        val intf = UsbInterface(0, 0, null, 7, 1, 2)
        intf.setEndpoints(arrayOf(UsbEndpoint(0x01, 2, 64, 0), UsbEndpoint(0x81, 2, 64, 0)))
        val config = UsbConfiguration(1, null, 0, 0)
        config.setInterfaces(arrayOf(intf))
        return UsbDevice.Builder(name, vendorId, productId, 7, 1, 2, "Acme", "Receipt 58", "1.0", arrayOf(config), null, false, false, false, false, false)
            .build(object : IUsbSerialReader.Stub() {
                override fun getSerial(packageName: String) = "1"
            })
    }

    @Before
    fun resetPrinter() {
        ShadowPrinterConnection.written.clear()
        ShadowPrinterConnection.outResults.clear()
        ShadowPrinterConnection.replies.clear()
    }

    private fun send(method: String, data: ByteArray) = call(channel, method, ids + ("data" to data)).value

    /**
     * Joins the recorded writes in order, so a payload can be compared however it was chunked.
     */
    private fun writtenBytes() = ShadowPrinterConnection.written.fold(ByteArray(0)) { a, b -> a + b }

    @Test
    fun getDeviceList() {
        usb.addOrUpdateUsbDevice(printer, false)
        assertEquals(
            listOf(mapOf("vendorId" to 0x0416, "productId" to 0x5011, "deviceName" to "/dev/bus/usb/001/002", "manufacturer" to "Acme", "productName" to "Receipt 58")),
            call(channel, "getDeviceList").value,
        )
    }

    @Test
    fun hasPermissionAndMissingArguments() {
        // Both an absent device and one without permission answer false; a call missing productId
        // fails with INVALID_ARG.
        assertEquals(false, call(channel, "hasPermission", ids).value)
        usb.addOrUpdateUsbDevice(printer, false)
        assertEquals(false, call(channel, "hasPermission", ids).value)
        usb.addOrUpdateUsbDevice(printer, true)
        assertEquals(true, call(channel, "hasPermission", ids).value)
        assertEquals("INVALID_ARG", call(channel, "hasPermission", mapOf("vendorId" to 1)).errorCode)
    }

    @Test
    fun requestPermissionIsAnsweredByThePermissionBroadcast() {
        assertEquals(false, call(channel, "requestPermission", ids).value)
        usb.addOrUpdateUsbDevice(printer, false)
        // This request waits for the permission broadcast: one for another device leaves it
        // pending, and only the one naming this printer as granted completes it with true.
        val reply = dart.invokeMethod(channel, "requestPermission", ids)
        val answer = Intent("com.norteren.cashier.USB_PERMISSION").setPackage(app.packageName)
        // Sent as a copy so the other device's extra stays off answer, which is reused below.
        app.sendBroadcast(Intent(answer).putExtra(UsbManager.EXTRA_DEVICE, usbDevice("/dev/other", 1, 2)))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(false, reply.done)
        app.sendBroadcast(answer.putExtra(UsbManager.EXTRA_DEVICE, printer).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true))
        assertEquals(true, await(reply).value)
        usb.addOrUpdateUsbDevice(printer, true)
        assertEquals(true, call(channel, "requestPermission", ids).value)
    }

    @Test
    fun sendDataWritesEscPosChunksToTheBulkOutEndpoint() {
        usb.addOrUpdateUsbDevice(printer, true)
        val data = ByteArray(300) { it.toByte() }
        assertEquals(true, send("sendData", data))
        // 300 bytes leave as 256 and then 44.
        assertEquals(listOf(256, 44), ShadowPrinterConnection.written.map { it.size })
        assertArrayEquals(data, writtenBytes())
    }

    @Test
    fun sendDataV2AnswersOkOrTheStagedFailure() {
        val data = "Receipt".toByteArray()
        // sendDataV2 names the failing stage, where sendData only answers false.
        assertEquals("open_failed:not_found", send("sendDataV2", data))
        usb.addOrUpdateUsbDevice(printer, false)
        assertEquals("open_failed:no_permission", send("sendDataV2", data))
        assertEquals(false, send("sendData", data))
        usb.addOrUpdateUsbDevice(printer, true)
        assertEquals("ok", send("sendDataV2", data))
        assertArrayEquals(data, writtenBytes())
    }

    @Test
    fun partialWritesResendTheRestAndZeroReturnsRetryUntilStall() {
        usb.addOrUpdateUsbDevice(printer, true)
        val data = ByteArray(300) { it.toByte() }
        // The first write takes 200 of 300; the rest is resent, the 0 is retried, and the then
        // empty queue lets the full 100 through, so the writes are 200 and 100.
        ShadowPrinterConnection.outResults += listOf(200, 0)
        assertEquals("ok", send("sendDataV2", data))
        assertEquals(listOf(200, 100), ShadowPrinterConnection.written.map { it.size })
        assertArrayEquals(data, writtenBytes())

        // Zeros that keep coming end as a stall at 0 of 300; a -1 fails at once as a bulk_transfer
        // error.
        ShadowPrinterConnection.outResults += List(6) { 0 }
        assertEquals("write_failed:stall_at_0/300", send("sendDataV2", data))
        ShadowPrinterConnection.outResults += -1
        assertEquals("write_failed:bulk_transfer_at_0/300", send("sendDataV2", data))
    }

    @Test
    fun queryStatusWritesDleEotAndAnswersEachReplysLastByte() {
        // With no device the answer is null; otherwise DLE EOT n is written for n from 1 to 4 and
        // each reply's last byte is kept, so the two-byte reply gives 0x92 and the unanswered
        // fourth query gives 0.
        assertEquals(null, call(channel, "queryStatus", ids).value)
        usb.addOrUpdateUsbDevice(printer, true)
        ShadowPrinterConnection.replies += listOf(byteArrayOf(0x12), byteArrayOf(0, 0x92.toByte()), byteArrayOf(0x16))
        assertEquals(listOf(0x12, 0x92, 0x16, 0), call(channel, "queryStatus", ids).value)
        assertEquals((1..4).map { listOf(0x10, 0x04, it) }, ShadowPrinterConnection.written.map { it.map(Byte::toInt) })
    }

    @Test
    fun silentPrinterAnswersZeroForEachQuery() {
        usb.addOrUpdateUsbDevice(printer, true)
        // A silent printer still yields four zeros rather than null.
        assertEquals(listOf(0, 0, 0, 0), call(channel, "queryStatus", ids).value)
    }

    @Test
    fun attachAndDetachEventsSendTheDeviceListWhileListening() {
        val events = mutableListOf<Any?>()
        // Events flow only while listening: attach sends a one-device list, detach after removal
        // sends an empty list, and an attach after cancel adds nothing.
        dart.listen("jk_cashier/usb_events", null) { events += it }
        fun broadcast(action: String) {
            app.sendBroadcast(Intent(action).putExtra(UsbManager.EXTRA_DEVICE, printer))
            shadowOf(Looper.getMainLooper()).idle()
        }
        usb.addOrUpdateUsbDevice(printer, false)
        broadcast(UsbManager.ACTION_USB_DEVICE_ATTACHED)
        assertEquals(1, (events.single() as List<*>).size)
        usb.removeUsbDevice(printer)
        broadcast(UsbManager.ACTION_USB_DEVICE_DETACHED)
        assertEquals(listOf(emptyList<Any>()), events.drop(1))
        dart.cancel("jk_cashier/usb_events", null)
        broadcast(UsbManager.ACTION_USB_DEVICE_ATTACHED)
        assertEquals(2, events.size)
    }
}
