/*
 * Exposes device, permission and system-setting queries to Flutter over a method channel. register
 * binds one instance holding the activity to the channel, and onMethodCall dispatches each method
 * name to its own branch that replies through result. Device info combines Build fields with a SoC
 * name that readSocPlatform reads by reflection. Permission checks translate channel keys through
 * mapPermission before asking the activity.
 */
package com.norteren.cashier

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Method Channel：查询设备信息、系统权限与声音开关，打开应用设置页。
 */
class SystemSettingsPlugin private constructor(private val activity: Activity) : MethodChannel.MethodCallHandler {
    companion object {
        private const val CHANNEL = "jk_cashier/system_settings"
        fun register(
            messenger: BinaryMessenger,
            activity: Activity
        ) {
            // The activity is kept for permission checks, settings reads and launching the
            // settings screen, and calls on the channel name reach onMethodCall.
            val plugin = SystemSettingsPlugin(activity)
            MethodChannel(messenger, CHANNEL).setMethodCallHandler(plugin)
        }
    }

    /**
     * Maps channel keys to Android permission names; any other key yields null, which
     * hasPermission reports as false without asking the system.
     */
    private fun mapPermission(name: String): String? =
        when (name) {
            "bluetooth_scan" -> Manifest.permission.BLUETOOTH_SCAN
            "bluetooth_connect" -> Manifest.permission.BLUETOOTH_CONNECT
            "fine_location" -> Manifest.permission.ACCESS_FINE_LOCATION
            "camera" -> Manifest.permission.CAMERA
            else -> null
        }

    /**
     * SoC 平台：优先读取 `ro.vendor.mediatek.platform`，为空时读取 `ro.board.platform`，失败返回空串。
     */
    private fun readSocPlatform(): String =
        try {
            // The class is loaded by name and get is invoked statically with a null receiver; a
            // missing class or method falls into the catch and yields an empty string.
            val sp = Class.forName("android.os.SystemProperties")
            val get = sp.getMethod("get", String::class.java)
            val mtk = get.invoke(null, "ro.vendor.mediatek.platform") as? String
            // A null or non-String board value becomes an empty string, so the method never
            // returns null.
            if (!mtk.isNullOrEmpty()) mtk else "${get.invoke(null, "ro.board.platform") as? String ?: ""}"
        } catch (_: Exception) {
            ""
        }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "getDeviceRenderInfo" -> {
                // Build fields are defaulted to empty strings so the map sent to Dart holds no
                // nulls; sdkInt is sent as an Int.
                result.success(
                    mapOf(
                        "platform" to "android",
                        "manufacturer" to (Build.MANUFACTURER ?: ""),
                        "brand" to (Build.BRAND ?: ""),
                        "model" to (Build.MODEL ?: ""),
                        "hardware" to (Build.HARDWARE ?: ""),
                        "board" to (Build.BOARD ?: ""),
                        "soc" to readSocPlatform(),
                        "sdkInt" to Build.VERSION.SDK_INT,
                    )
                )
            }
            "hasPermission" -> {
                val key = call.argument<String>("permission")
                // A missing permission argument becomes an empty key, which mapPermission rejects,
                // so the reply is false rather than an error.
                val perm = mapPermission(key ?: "")
                if (perm == null) {
                    result.success(false)
                    return
                }
                result.success(activity.checkSelfPermission(perm) == PackageManager.PERMISSION_GRANTED)
            }
            "getSoundEffectsEnabled" -> {
                try {
                    val v =
                        Settings.System.getInt(
                            activity.contentResolver,
                            Settings.System.SOUND_EFFECTS_ENABLED,
                            1
                        )
                    result.success(v)
                } catch (_: Exception) {
                    // A failed read is also reported as 1, enabled.
                    result.success(1)
                }
            }
            "openAppSettings" -> {
                try {
                    val intent = Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.packageName, null)
                    )
                    // The new-task flag starts the settings screen as its own task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    activity.startActivity(intent)
                    result.success(true)
                } catch (_: Throwable) {
                    // Any throwable, such as no activity handling the intent, replies false
                    // instead of sending an error to Dart.
                    result.success(false)
                }
            }
            else -> result.notImplemented()
        }
    }
}
