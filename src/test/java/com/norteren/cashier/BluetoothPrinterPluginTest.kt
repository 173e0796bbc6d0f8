package com.norteren.cashier

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Looper
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import java.io.PipedOutputStream
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class BluetoothPrinterPluginTest : ChannelTestBase() {
    private val channel = "jk_cashier/bt_printer"
    private val scanEvents = "jk_cashier/bt_scan_events"
    private val btPermissions = arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
    private lateinit var adapter: BluetoothAdapter

    /** The printer's side of the socket: keeps each write the app makes. */
    private class PrinterStream : PipedOutputStream() {
        val chunks = mutableListOf<ByteArray>()
        override fun write(b: ByteArray, off: Int, len: Int) {
            chunks += b.copyOfRange(off, off + len)
        }
        override fun flush() {}
    }

    @Before
    fun enableBluetooth() {
        adapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        shadowOf(adapter).setEnabled(true)
    }

    private fun device(address: String, name: String, bondState: Int): BluetoothDevice =
        ShadowBluetoothDevice.newInstance(address).also {
            shadowOf(it).setName(name)
            shadowOf(it).setBondState(bondState)
        }

    private fun printerStream(): PrinterStream {
        grant(*btPermissions)
        val socket = adapter.getRemoteDevice("00:11:22:33:44:55")
            .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))
        return PrinterStream().also { shadowOf(socket).setOutputStream(it) }
    }

    private fun send(data: ByteArray, address: String = "00:11:22:33:44:55") =
        call(channel, "sendData", mapOf("address" to address, "data" to data)).value as Map<*, *>

    @Test
    fun availabilityEnabledAndLocation() {
        assertEquals(true, call(channel, "isAvailable").value)
        assertEquals(true, call(channel, "isEnabled").value)
        shadowOf(adapter).setEnabled(false)
        assertEquals(false, call(channel, "isEnabled").value)
        val location = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        assertEquals(false, call(channel, "isLocationEnabled").value)
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        assertEquals(true, call(channel, "isLocationEnabled").value)
    }

    @Test
    fun getBondedDevicesNeedsConnectPermission() {
        shadowOf(adapter).setBondedDevices(setOf(device("00:11:22:33:44:55", "Printer", BluetoothDevice.BOND_BONDED)))
        deny(Manifest.permission.BLUETOOTH_CONNECT)
        assertEquals(emptyList<Any>(), call(channel, "getBondedDevices").value)
        grant(Manifest.permission.BLUETOOTH_CONNECT)
        assertEquals(
            listOf(mapOf("address" to "00:11:22:33:44:55", "name" to "Printer", "bonded" to true, "type" to 0)),
            call(channel, "getBondedDevices").value,
        )
    }

    @Test
    fun requestPermissionsIsAnsweredThroughMainActivity() {
        deny(*btPermissions)
        val reply = dart.invokeMethod(channel, "requestPermissions", null)
        assertArrayEquals(btPermissions, shadowOf(activity).lastRequestedPermission.requestedPermissions)
        assertFalse(reply.done)
        grant(*btPermissions)
        activity.onRequestPermissionsResult(29001, btPermissions, intArrayOf(0, 0))
        assertEquals(true, reply.value)
        assertEquals(true, call(channel, "requestPermissions").value)
    }

    @Test
    fun deniedScanPermissionAnswersNoPermission() {
        deny(*btPermissions)
        val reply = dart.invokeMethod(channel, "startScan", null)
        activity.onRequestPermissionsResult(29001, btPermissions, intArrayOf(-1, -1))
        assertEquals("NO_PERMISSION", reply.errorCode)
    }

    @Test
    fun scanSendsBondedThenDiscoveredDevicesUntilStopped() {
        grant(*btPermissions)
        shadowOf(adapter).setBondedDevices(setOf(device("00:11:22:33:44:55", "Printer", BluetoothDevice.BOND_BONDED)))
        val events = mutableListOf<List<*>>()
        dart.listen(scanEvents, null) { events += it as List<*> }
        assertEquals(true, call(channel, "startScan").value)
        assertTrue(adapter.isDiscovering)
        assertEquals(listOf("Printer"), events.last().map { (it as Map<*, *>)["name"] })

        val found = device("AA:BB:CC:DD:EE:FF", "", BluetoothDevice.BOND_NONE)
        fun broadcast(action: String, name: String? = null) {
            app.sendBroadcast(Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, found).putExtra(BluetoothDevice.EXTRA_NAME, name))
            shadowOf(Looper.getMainLooper()).idle()
        }
        broadcast(BluetoothDevice.ACTION_FOUND, "Kitchen")
        assertEquals(listOf("Printer", "Kitchen"), events.last().map { (it as Map<*, *>)["name"] })
        broadcast(BluetoothDevice.ACTION_NAME_CHANGED, "Bar")
        assertEquals(listOf("Printer", "Bar"), events.last().map { (it as Map<*, *>)["name"] })
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        assertEquals(4, events.size)
        assertEquals(2, events.last().size)

        assertEquals(true, call(channel, "stopScan").value)
        assertFalse(adapter.isDiscovering)
        broadcast(BluetoothDevice.ACTION_FOUND, "Late")
        assertEquals(4, events.size)

        call(channel, "startScan")
        dart.cancel(scanEvents, null)
        assertFalse(adapter.isDiscovering)
    }

    @Test
    fun sendDataWritesEveryByteAndAnswersOk() {
        val printer = printerStream()
        val data = "Receipt #1\n".toByteArray()
        assertEquals(mapOf("ok" to true, "code" to "OK", "message" to "sent 11B via secure_spp"), send(data))
        assertArrayEquals(data, printer.chunks.reduce { a, b -> a + b })
    }

    @Test
    fun chunksNeverEndOnGbkLeadOrEscapeByteExceptTheLast() {
        val printer = printerStream()
        val data = ByteArray(600) { 0x41 }
        data[254] = 0x1B
        data[255] = 0xC4.toByte()
        data[599] = 0x1D
        assertEquals(true, send(data)["ok"])
        assertEquals(listOf(254, 256, 90), printer.chunks.map { it.size })
    }

    @Test
    fun errorAnswers() {
        assertEquals("INVALID_ARG", call(channel, "sendData", mapOf("address" to "00:11:22:33:44:55")).errorCode)
        grant(*btPermissions)
        assertEquals("INVALID_MAC", send(byteArrayOf(1), "bad")["code"])
        shadowOf(adapter).setEnabled(false)
        assertEquals("BT_DISABLED", send(byteArrayOf(1))["code"])
    }
}
