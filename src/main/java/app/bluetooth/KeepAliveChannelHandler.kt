/*
 * Lets Flutter start and stop KeepAliveService and ask about notification permission and
 * battery-optimization exemption. Every method catches its own failures and replies with a Boolean
 * rather than an error, and only unknown methods get notImplemented. The permission and settings
 * prompts are launched from the activity without waiting for the user's answer, so callers
 * re-query through hasNotificationPermission or isIgnoringBatteryOptimizations afterwards.
 */
package app.bluetooth

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.util.Log
import com.norteren.cashier.KeepAliveService
import com.norteren.cashier.MainActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class KeepAliveChannelHandler(
    val activity: MainActivity,
) : MethodChannel.MethodCallHandler {

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "enable" -> {
                // title and text may be null; both are passed to KeepAliveService.start unchanged.
                val title = call.argument<String?>("title")
                val text = call.argument<String?>("text")
                try {
                    KeepAliveService.start(activity.applicationContext, title, text)
                    result.success(true)
                } catch (t: Throwable) {
                    Log.e("KeepAlive", "enable failed: " + t.message, t)
                    // A failed start is logged and reported as false, not as a channel error.
                    result.success(false)
                }
            }

            "disable" -> {
                try {
                    val ctx = activity.applicationContext
                    // Stopping is first requested by sending the STOP action to the service. If
                    // that start throws, stopService is tried instead, and the reply is true even
                    // if the fallback also fails.
                    try {
                        val stopIntent = Intent(ctx, KeepAliveService::class.java)
                        stopIntent.setAction("com.norteren.cashier.keepalive.STOP")
                        ctx.startService(stopIntent)
                    } catch (t: Throwable) {
                        try {
                            ctx.stopService(Intent(ctx, KeepAliveService::class.java))
                        } catch (_: Throwable) {}
                    }
                    result.success(true)
                } catch (t: Throwable) {
                    Log.e("KeepAlive", "disable failed: " + t.message, t)
                    result.success(false)
                }
            }

            "isRunning" -> {
                // Reads the service's own flag; the system is not queried.
                result.success(KeepAliveService.isRunning)
            }

            "requestNotificationPermission" -> {
                // POST_NOTIFICATIONS is a runtime permission only from API 33 on, so older
                // versions request nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    var granted = false
                    try {
                        granted = activity.checkSelfPermission(
                            "android.permission.POST_NOTIFICATIONS"
                        ) == PackageManager.PERMISSION_GRANTED
                    } catch (_: Throwable) {}
                    if (!granted) {
                        try {
                            // The user's answer reaches the activity's permission callback later
                            // under request code 18945; this method replies true either way.
                            activity.requestPermissions(
                                arrayOf("android.permission.POST_NOTIFICATIONS"),
                                18945
                            )
                        } catch (t: Throwable) {
                            Log.w(
                                "KeepAlive",
                                "requestNotificationPermission failed: " + t.message
                            )
                        }
                    }
                }
                result.success(true)
            }

            "hasNotificationPermission" -> {
                // Below API 33 no runtime grant is needed, so the result is true; a check that
                // throws counts as not granted.
                var granted = true
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    try {
                        granted = activity.checkSelfPermission(
                            "android.permission.POST_NOTIFICATIONS"
                        ) == PackageManager.PERMISSION_GRANTED
                    } catch (_: Throwable) {
                        granted = false
                    }
                }
                result.success(granted)
            }

            "isIgnoringBatteryOptimizations" -> {
                result.success(isBatteryOptimizationIgnored())
            }

            "requestIgnoreBatteryOptimizations" -> {
                // The reply is true if the app is already exempt (nothing is launched) or the
                // system prompt was started, and false only if launching it failed.
                var requested = true
                if (!isBatteryOptimizationIgnored()) {
                    try {
                        val intent = Intent(
                            "android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS"
                        )
                        intent.setData(Uri.parse("package:" + activity.packageName))
                        activity.startActivity(intent)
                    } catch (t: Throwable) {
                        requested = false
                        Log.w(
                            "KeepAlive",
                            "requestIgnoreBatteryOptimizations failed: " + t.message
                        )
                    }
                }
                result.success(requested)
            }

            "openBatteryOptimizationSettings" -> {
                var opened = true
                try {
                    // Opens the general battery-optimization list rather than the per-app prompt;
                    // FLAG_ACTIVITY_NEW_TASK starts it as a new task.
                    val intent = Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS")
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    activity.startActivity(intent)
                } catch (t: Throwable) {
                    opened = false
                    Log.w(
                        "KeepAlive",
                        "openBatteryOptimizationSettings failed: " + t.message
                    )
                }
                result.success(opened)
            }

            else -> result.notImplemented()
        }
    }

    /**
     * Any failure while getting PowerManager or querying it yields false, so
     * requestIgnoreBatteryOptimizations then tries the prompt.
     */
    fun isBatteryOptimizationIgnored(): Boolean {
        return try {
            val pm = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
            pm.isIgnoringBatteryOptimizations(activity.packageName)
        } catch (t: Throwable) {
            Log.w(
                "KeepAlive",
                "isIgnoringBatteryOptimizations failed: " + t.message
            )
            false
        }
    }

}
