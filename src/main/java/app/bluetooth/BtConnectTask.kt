/*
 * Runs on its own thread to open an RFCOMM socket to one device and then read from it until the
 * socket closes. It tries a secure socket, then an insecure one. It checks the owner's generation
 * before each try, after the loop, and again under the owner's lock before publishing the socket.
 * Each exit path answers the pending connect result through BooleanReplyRunnable on the main
 * thread, with its own code. Once connected, each received chunk is posted as a BtEventDispatcher
 * of kind 0; if the task is still current when the stream ends, it clears the owner's socket and
 * reports "connection lost".
 */
package app.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import com.norteren.cashier.PrintLog
import io.flutter.plugin.common.MethodChannel
import java.io.IOException

class BtConnectTask(
    val adapter: BluetoothAdapter,
    val owner: BluetoothChannelHandler,
    val generation: Int,
    val device: BluetoothDevice,
    val address: String,
    val result: MethodChannel.Result,
) : Runnable {

    override fun run() {
        // A SecurityException from checking or cancelling discovery is ignored, so the connect
        // still proceeds.
        try {
            if (adapter.isDiscovering) {
                adapter.cancelDiscovery()
            }
        } catch (e: SecurityException) {}

        var socket: BluetoothSocket? = null
        var lastErr: String? = null
        val attempts = listOf("secure", "insecure")
        // Example: the secure connect throws IOException, its socket is closed and the insecure
        // attempt runs. If that succeeds the loop breaks with socket set; otherwise lastErr keeps
        // the insecure attempt's message.
        for (mode in attempts) {
            // Superseded before any socket is open, so nothing needs closing; this path replies
            // with code 0.
            if (owner.generation.get() != generation) {
                owner.mainHandler.post(
                    BooleanReplyRunnable(result, 0)
                )
                return
            }
            socket = try {
                if (mode == "secure") {
                    device.createRfcommSocketToServiceRecord(
                        BluetoothChannelHandler.SERVICE_UUID
                    )
                } else {
                    device.createInsecureRfcommSocketToServiceRecord(
                        BluetoothChannelHandler.SERVICE_UUID
                    )
                }
            } catch (e: Exception) {
                lastErr = e.message
                null
            }
            if (socket == null) {
                continue
            }
            try {
                socket.connect()
                break
            } catch (e: IOException) {
                lastErr = e.message
                try {
                    socket.close()
                } catch (_: Exception) {}
                socket = null
                continue
            } catch (e: SecurityException) {
                lastErr = e.message
                try {
                    socket.close()
                } catch (_: Exception) {}
                socket = null
                break
            }
        }

        // Superseded while connecting: any socket is closed here and never published, and this
        // path replies with code 1.
        if (owner.generation.get() != generation) {
            if (socket != null) {
                try {
                    socket.close()
                } catch (_: Exception) {}
            }
            owner.mainHandler.post(
                BooleanReplyRunnable(result, 1)
            )
            return
        }
        // Every attempt failed or was cut short; lastErr, when not null, becomes the message of
        // the disconnected event, and this path replies with code 2.
        if (socket == null) {
            PrintLog.log(
                1,
                "BtScanner [" + address + "] connect failed: " + lastErr
            )
            owner.emitState(
                generation,
                "disconnected",
                address,
                lastErr ?: "connect failed",
            )
            owner.mainHandler.post(
                BooleanReplyRunnable(result, 2)
            )
            return
        }

        val s = socket
        // Published before the connected event, so a later connect or disconnect can close it and
        // unblock the read below. The lock is the one in which they bump generation and take the
        // socket, so a task superseded after the check above closes its socket here instead.
        synchronized(owner) {
            if (owner.generation.get() != generation) {
                try {
                    s.close()
                } catch (_: Exception) {}
                owner.mainHandler.post(
                    BooleanReplyRunnable(result, 1)
                )
                return
            }
            owner.socket = s
            owner.connectedAddress = address
        }
        PrintLog.log(
            0,
            "BtScanner [" + address + "] connected"
        )
        owner.emitState(generation, "connected", address, null)
        owner.mainHandler.post(
            BooleanReplyRunnable(result, 3)
        )
        val buf = ByteArray(1024)
        try {
            val ins = s.inputStream
            // Generation is checked only between reads. A blocked read ends when a later connect
            // or disconnect closes the socket, which makes it throw IOException or return -1.
            while (owner.generation.get() == generation) {
                val n = ins.read(buf)
                if (n < 0) {
                    break
                }
                if (n > 0) {
                    // buf is reused by the next read while the posted runnable runs later, so each
                    // chunk is copied to its own array of exactly n bytes.
                    val chunk = buf.copyOf(n)
                    owner.mainHandler.post(
                        BtEventDispatcher(owner, generation, 0, chunk)
                    )
                }
            }
        } catch (e: IOException) {
            // A close caused by a newer connect or disconnect also lands here, so only a failure
            // of the still-current connection is logged.
            if (owner.generation.get() == generation) {
                PrintLog.log(
                    1,
                    "BtScanner [" + address + "] read error: " + e.message
                )
            }
        } finally {
            try {
                s.close()
            } catch (_: Exception) {}
            // Only the current task clears the owner's fields and reports the loss; a superseded
            // task just closes its own socket.
            if (owner.generation.get() == generation) {
                owner.socket = null
                owner.connectedAddress = null
                owner.emitState(generation, "disconnected", address, "connection lost")
            }
        }
    }

}
