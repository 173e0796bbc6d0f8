package com.norteren.cashier

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.content.Context
import app.bluetooth.BluetoothChannelHandler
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
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.util.ReflectionHelpers
import java.io.IOException
import java.util.UUID

/** The scanner answers an insecure connect on the same socket as a secure one. */
@Implements(BluetoothDevice::class)
class ShadowScannerDevice : ShadowBluetoothDevice() {
    @Implementation
    fun createInsecureRfcommSocketToServiceRecord(uuid: UUID): BluetoothSocket = createRfcommSocketToServiceRecord(uuid)
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowScannerDevice::class])
class BluetoothScannerChannelTest : ChannelTestBase() {
    private val channel = "jk_cashier/bt_scanner"
    private val address = "00:11:22:33:44:55"
    private lateinit var adapter: BluetoothAdapter
    private val events = mutableListOf<Map<*, *>>()

    @Before
    fun listen() {
        adapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        shadowOf(adapter).setEnabled(true)
        grant(Manifest.permission.BLUETOOTH_CONNECT)
        dart.listen("jk_cashier/bt_scanner_events", null) { events += it as Map<*, *> }
    }

    /** The scanner's socket, the one that the app's connect opens. */
    private fun scannerSocket(): BluetoothSocket = adapter.getRemoteDevice(address)
        .createRfcommSocketToServiceRecord(BluetoothChannelHandler.SERVICE_UUID)

    private fun connect(to: String = address) = call(channel, "connect", mapOf("address" to to))

    private fun states() = events.filter { it["event"] == "state" }.map { "${it["state"]} ${it["address"]} ${it["message"]}" }

    private fun readerThreads() = Thread.getAllStackTraces().keys.filter { it.name == "BtScannerConnect" }

    @Test
    fun connectSendsStatesThenScannedBytesUntilTheConnectionIsLost() {
        val socket = scannerSocket()
        assertEquals(true, connect().value)
        assertEquals("connected", call(channel, "getState").value)
        shadowOf(socket).inputStreamFeeder.write("6901234567892\n".toByteArray())
        waitFor { events.any { it["event"] == "data" } }
        assertArrayEquals("6901234567892\n".toByteArray(), events.single { it["event"] == "data" }["bytes"] as ByteArray)
        shadowOf(socket).inputStreamFeeder.close()
        waitFor { events.size == 4 }
        assertEquals(listOf("connecting $address null", "connected $address null", "disconnected $address connection lost"), states())
        assertEquals("disconnected", call(channel, "getState").value)
    }

    @Test
    fun failedConnectAnswersFalseWithTheError() {
        val socket = scannerSocket()
        shadowOf(socket).setConnectException(IOException("refused"))
        socket.close()
        assertEquals(false, connect().value)
        assertEquals("disconnected $address refused", states().last())
    }

    @Test
    fun disconnectAnswersTrueAndNoConnectionLostFollows() {
        val socket = scannerSocket()
        connect()
        assertEquals(true, call(channel, "disconnect").value)
        shadowOf(socket).inputStreamFeeder.close()
        readerThreads().forEach { it.join(5_000) }
        waitFor { states().size == 3 }
        assertEquals("disconnected $address null", states().last())
        assertEquals("disconnected", call(channel, "getState").value)
    }

    @Test
    fun secondConnectSupersedesTheFirst() {
        shadowOf(scannerSocket()).blockConnect()
        val first = dart.invokeMethod(channel, "connect", mapOf("address" to address))
        waitFor { readerThreads().any { it.state == Thread.State.WAITING } }
        val blocked = scannerSocket()
        ReflectionHelpers.setStaticField(ShadowBluetoothDevice::class.java, "bluetoothSocket", null)
        assertEquals(true, connect("66:77:88:99:AA:BB").value)
        shadowOf(blocked).unblockConnect()
        assertEquals(false, await(first).value)
        assertEquals(listOf("connecting $address null", "connecting 66:77:88:99:AA:BB null", "connected 66:77:88:99:AA:BB null"), states())
    }

    @Test
    fun argumentAndAdapterErrors() {
        assertEquals("INVALID_ARG", connect(" ").errorCode)
        assertEquals("INVALID_MAC", connect("not-a-mac").errorCode)
        shadowOf(adapter).setEnabled(false)
        assertEquals("BT_DISABLED", connect().errorCode)
    }
}
