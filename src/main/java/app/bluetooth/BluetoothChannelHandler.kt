/*
 * Bridges Flutter to a Bluetooth serial device. For "connect", onMethodCall validates the request,
 * closes any previous socket, bumps generation, and hands both the connection and the read loop to
 * a BtConnectTask thread. For "disconnect", it bumps generation and closes the socket, which ends
 * that loop. State changes go out through emitState, and received bytes go out through eventSink,
 * which onListen and onCancel set or clear. The socket is taken or published only under
 * synchronized(this), and events from stale work are dropped by comparing their generation value
 * with the current one.
 */
package app.bluetooth

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import app.task.TaskRunnable
import com.google.android.gms.internal.mlkit_vision_common.B3
import com.norteren.cashier.MainActivity
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger

class BluetoothChannelHandler(
    val activity: MainActivity,
) : MethodChannel.MethodCallHandler, EventChannel.StreamHandler {

    /**
     * Null while no Dart listener is attached; data chunks that arrive then are dropped, not
     * queued.
     */
    var eventSink: EventChannel.EventSink? = null

    /**
     * Written from the main thread by connect and disconnect, and from the connect thread when it
     * publishes or loses the socket, hence volatile.
     */
    @Volatile
    var socket: BluetoothSocket? = null

    @Volatile
    var connectedAddress: String? = null

    val bluetoothManager: BluetoothManager? =
        activity.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager

    val mainHandler = Handler(Looper.getMainLooper())

    // Bumped on every connect and disconnect; work started under an older value is stale.
    val generation = AtomicInteger(0)

    /**
     * Last reported state, one of "disconnected", "connecting" or "connected", returned by
     * getState; whichever thread emits writes it.
     */
    @Volatile
    var state: String = "disconnected"

    /**
     * Records and posts a state event only if v is still the current generation, so a superseded
     * task can't overwrite a newer state. Example: connect A gets v=1 and connect B bumps it to 2;
     * A's later "disconnected" with v=1 returns here unseen.
     */
    fun emitState(v: Int, state: String, address: String, message: String?) {
        if (generation.get() != v) {
            return
        }
        this.state = state
        val event = linkedMapOf(
            "event" to "state",
            "state" to state,
            "address" to address,
        )
        // The message key appears only when a reason is given, for example "connection lost".
        if (message != null) {
            event["message"] = message
        }
        mainHandler.post(
            TaskRunnable(6, this, event)
        )
    }

    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        eventSink = events
    }

    override fun onCancel(arguments: Any?) {
        eventSink = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "connect" -> {
                val address = call.argument<String>("address")
                // Each failed check replies with its own error code and emits no state event, so
                // the previous state stays visible.
                if (address.isNullOrBlank()) {
                    result.error("INVALID_ARG", "address required", null)
                    return
                }
                val adapter = bluetoothManager?.adapter
                if (adapter == null) {
                    result.error("BT_UNAVAILABLE", "Bluetooth not available", null)
                    return
                }
                if (!adapter.isEnabled) {
                    result.error("BT_DISABLED", "Bluetooth is disabled", null)
                    return
                }
                // From API 31 on, B3.a's result for BLUETOOTH_CONNECT must equal
                // PERMISSION_GRANTED; older versions skip this check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && B3.a(
                        activity,
                        "android.permission.BLUETOOTH_CONNECT"
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    result.error("NO_PERMISSION", "BLUETOOTH_CONNECT permission required", null)
                    return
                }
                // getRemoteDevice throws IllegalArgumentException for a malformed MAC address, and
                // that is reported as INVALID_MAC.
                val device: BluetoothDevice = try {
                    adapter.getRemoteDevice(address)!!
                } catch (e: IllegalArgumentException) {
                    result.error("INVALID_MAC", e.message ?: "invalid MAC address", null)
                    return
                }

                // Closing the previous socket unblocks its reader. Its finally then sees the
                // bumped generation and leaves the new state alone. Under the lock in which a
                // connect task publishes its socket, so a superseded task can't publish later.
                val v = synchronized(this) {
                    val prev = socket
                    socket = null
                    connectedAddress = null
                    if (prev != null) {
                        try {
                            prev.close()
                        } catch (_: Exception) {}
                    }
                    generation.incrementAndGet()
                }
                // No reply is sent here; BtConnectTask answers result from its thread once it
                // connects, fails or is superseded.
                emitState(v, "connecting", address, null)
                // The socket connect and reads block, so they run on their own thread instead of
                // the main one.
                val connectThread = Thread(
                    BtConnectTask(adapter, this, v, device, address, result),
                    "BtScannerConnect"
                )
                connectThread.start()
            }

            "disconnect" -> {
                // Bumped before the close below, so the woken reader emits no "connection lost"
                // for a deliberate disconnect. Locked as in connect.
                val addr: String?
                val prev: BluetoothSocket?
                synchronized(this) {
                    generation.incrementAndGet()
                    addr = connectedAddress
                    prev = socket
                    socket = null
                    connectedAddress = null
                }
                if (prev != null) {
                    try {
                        prev.close()
                    } catch (_: Exception) {}
                }
                // Posted directly rather than through emitState, so this event has no generation
                // check. The address is empty when nothing was connected, and the call still
                // replies true.
                state = "disconnected"
                mainHandler.post(
                    TaskRunnable(
                        6,
                        this,
                        mapOf(
                            "event" to "state",
                            "state" to "disconnected",
                            "address" to (addr ?: ""),
                        ),
                    )
                )
                result.success(true)
            }

            "getState" -> result.success(state)

            else -> result.notImplemented()
        }
    }

    companion object {
        /**
         * The well-known Serial Port Profile UUID, used for both the secure and the insecure
         * RFCOMM attempt.
         */
        val SERVICE_UUID: UUID =
            UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    }

}
