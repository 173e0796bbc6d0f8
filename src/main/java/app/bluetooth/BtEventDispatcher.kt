/*
 * Runs a posted action chosen by kind, and each branch reads target, v and payload differently.
 * Kind 0 forwards a Bluetooth data chunk to Flutter, kinds 1 and 2 deliver activity results to a
 * registry, kind 3 notifies listener records, and any other kind stores payload in a saved-state
 * registry under v.
 */
package app.bluetooth

import android.content.Intent
import android.content.IntentSender
import androidx.activity.result.ActivityResultRegistry
import app.listeners.ListenerEvent
import app.listeners.ListenerRecord
import app.result.ImmediateResult
import app.saved.SavedStateRegistryHolder
import java.io.Serializable
import java.util.concurrent.CopyOnWriteArraySet

// Runs one of several posted actions, selected by [kind].
class BtEventDispatcher(
    val target: Any,
    val v: Int,
    val kind: Int,
    val payload: Any?,
) : Runnable {

    override fun run() {
        when (kind) {
            // Here v is the generation the chunk was read under; chunks from a superseded
            // connection, or arriving while no listener is attached, are dropped.
            0 -> {
                val bch = target as BluetoothChannelHandler
                if (bch.generation.get() != v) {
                    return
                }
                val sink = bch.eventSink ?: return
                sink.success(
                    mapOf("event" to "data", "bytes" to (payload as ByteArray))
                )
            }
            1 -> {
                val reg: ActivityResultRegistry = target as androidx.activity.l_2
                val value = (payload as ImmediateResult).value
                // In this branch v carries a request code rather than a generation.
                val rc = v
                val key = reg.a[rc]
                if (key == null) {
                    return
                }
                val holder = reg.e[key]
                val callback = holder?.callback
                if (callback != null) {
                    if (reg.d.remove(key)) {
                        callback.onActivityResult(value)
                    }
                } else {
                    reg.g.remove(key)
                    reg.f[key] = value
                }
            }
            2 -> {
                val reg: ActivityResultRegistry = target as androidx.activity.l_2
                val exception = payload as IntentSender.SendIntentException
                // Reports the SendIntentException as result code 0 (RESULT_CANCELED) for request
                // code v, carrying the exception as an extra under the intent-sender-request
                // action.
                reg.dispatchResult(
                    v,
                    0,
                    Intent()
                        .setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                        .putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", exception),
                )
            }
            3 -> {
                val set = target as CopyOnWriteArraySet<*>
                for (rec in set) {
                    val lr = rec as ListenerRecord
                    // Removed records are skipped. For the rest, a v of -1 skips onChanged, but
                    // the record is still marked dispatched and payload is still invoked with its
                    // value.
                    if (!lr.removed) {
                        val version = v
                        if (version != -1) {
                            lr.owner.onChanged(version)
                        }
                        lr.dispatched = true
                        (payload as ListenerEvent).invoke(lr.value)
                    }
                }
            }
            else -> {
                (target as SavedStateRegistryHolder).registry.put(
                    v, payload as Serializable
                )
            }
        }
    }

}
