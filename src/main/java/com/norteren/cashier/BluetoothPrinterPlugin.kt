/*
 * Connects a Flutter app to classic Bluetooth on Android so it can discover printers and send raw
 * ESC/POS byte streams to them. Dart calls arrive through onMethodCall on the method channel, and
 * scan output goes back through eventSink on the event channel. Calls that need permissions park
 * their Result together with an action tag, and onRequestPermissionsResult later resumes the
 * matching branch; only one Result can be parked at a time. For sending, sendDataDetailed tries up
 * to four socket kinds in turn and writes through writeData in chunks sized by
 * safeEscPosChunkLength. dispatchMethodCall wraps it and posts an {ok, code, message} map back on
 * the main looper.
 */
package com.norteren.cashier

import app.bluetooth.BluetoothDiscoveryReceiver
import app.bluetooth.DispatchRunnable
import app.task.ReceiverCompat
import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.google.android.gms.internal.mlkit_vision_common.B3
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import java.io.IOException
import java.io.OutputStream
import java.util.UUID
import kotlin.math.min

/**
 * The constructor is private, so instances come only from register.
 */
class BluetoothPrinterPlugin private constructor(private val activity: Activity) :
    MethodChannel.MethodCallHandler,
    EventChannel.StreamHandler,
    PluginRegistry.RequestPermissionsResultListener {

    companion object {
        /**
         * Holds the plugin most recently built by register; each later register call replaces it.
         */
        internal var instance: BluetoothPrinterPlugin? = null

        private const val METHOD_CHANNEL = "jk_cashier/bt_printer"
        private const val EVENT_CHANNEL = "jk_cashier/bt_scan_events"

        /**
         * Standard Serial Port Profile UUID, used by the secure_spp and insecure_spp socket kinds.
         */
        private val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
        /**
         * Pause between chunk writes in writeData; there is no pause after the final chunk.
         */
        private const val WRITE_DELAY_MS = 30L
        /**
         * Shared by every permission request here; onRequestPermissionsResult ignores any other
         * code.
         */
        private const val REQ_CODE_BT_PERMISSIONS = 29001
        /**
         * Wait between failed connect attempts; it is skipped after the fourth and last socket
         * kind.
         */
        private const val RETRY_DELAY_MS = 600L

        /**
         * Upper bound per write; safeEscPosChunkLength may return a shorter length so a multi-byte
         * sequence is not split.
         */
        private const val CHUNK_SIZE = 256

        /**
         * Builds a fresh plugin, stores it in instance and binds it as handler of both channels,
         * so a repeat call rebinds the channel names to the new plugin.
         */
        fun register(messenger: BinaryMessenger, activity: Activity) {
            val plugin = BluetoothPrinterPlugin(activity)
            instance = plugin
            MethodChannel(messenger, METHOD_CHANNEL).setMethodCallHandler(plugin)
            EventChannel(messenger, EVENT_CHANNEL).setStreamHandler(plugin)
        }

        // 发送在后台线程执行，结果切回主线程交给 Flutter（见 onMethodCall）
        @JvmStatic
        fun dispatchMethodCall(
            plugin: BluetoothPrinterPlugin,
            address: String,
            data: ByteArray,
            result: MethodChannel.Result
        ) {
            // Every path yields a map with ok, code and message; any exception becomes code
            // UNCAUGHT, with the class name as message when the exception has none.
            val response: Map<String, Any> = try {
                plugin.sendDataDetailed(address, data)
            } catch (e: Exception) {
                PrintLog.log(1, "BT [$address] uncaught: ${e.message}")
                mapOf("ok" to false, "code" to "UNCAUGHT", "message" to (e.message ?: e.javaClass.simpleName))
            }
            // The caller runs off the main thread, and Flutter expects Result calls on the
            // platform thread, so the answer is posted to the main looper.
            Handler(Looper.getMainLooper()).post {
                deliverResult(result, response)
            }
        }

        private fun deliverResult(result: MethodChannel.Result, response: Map<String, Any>) {
            result.success(response)
        }
    }

    /**
     * Set by onListen and cleared by onCancel; pushes use a safe call, so events sent while no
     * Dart listener exists are dropped.
     */
    @JvmField
    var eventSink: EventChannel.EventSink? = null
    /**
     * Allows at most one ACCESS_FINE_LOCATION fallback per Dart startScan call; onMethodCall
     * resets it and startScan sets it before requesting.
     */
    private var fallbackLocationRequested = false
    /**
     * At most one Result waits for a permission answer; setPendingPermission fails the previous
     * one before storing a new one.
     */
    private var pendingPermissionResult: MethodChannel.Result? = null
    // 记录本次权限请求的起源，供 onRequestPermissionsResult 分支使用
    private var pendingPermissionAction: String? = null
    /**
     * Registered by startScan and unregistered by stopScan, so no more than one receiver is live
     * at a time.
     */
    private var scanReceiver: BroadcastReceiver? = null
    @JvmField
    val discoveredDevices = mutableMapOf<String, Map<String, Any>>()

    /**
     * Resolved once at construction and null when the service is missing; btAdapter reads the
     * adapter anew on each access, and isAvailable reports whether it is non-null.
     */
    private val btManager: BluetoothManager? =
        getContext().getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager

    private val btAdapter: BluetoothAdapter?
        get() = btManager?.adapter

    private fun getContext(): Context = activity

    // 检查单个权限是否已授予
    private fun hasPermission(perm: String): Boolean {
        // Any result other than PERMISSION_GRANTED counts as not granted.
        return B3.a(getContext(), perm) == PackageManager.PERMISSION_GRANTED
    }

    // 无权限时 getName() 抛 SecurityException，此时名称按 null 处理
    @SuppressLint("MissingPermission")
    private fun deviceToMap(device: BluetoothDevice): Map<String, Any> {
        val name = try { device.name } catch (_: SecurityException) { null }
        return deviceToMapWithName(device, name)
    }

    /**
     * Uses resolvedName unless it is null or blank, then rereads device.name; for example, a name
     * of " " whose lookup throws SecurityException ends up as "". type is the raw integer from
     * BluetoothDevice.
     */
    @SuppressLint("MissingPermission")
    fun deviceToMapWithName(device: BluetoothDevice, resolvedName: String?): Map<String, Any> {
        val name = if (resolvedName.isNullOrBlank()) {
            try { device.name } catch (_: SecurityException) { null }
        } else resolvedName
        return mapOf(
            "address" to device.address,
            "name" to (name ?: ""),
            "bonded" to (device.bondState == BluetoothDevice.BOND_BONDED),
            "type" to device.type
        )
    }

    override fun onListen(arguments: Any?, sink: EventChannel.EventSink?) {
        eventSink = sink
    }

    /**
     * Stops discovery as well, so the receiver does not stay registered after Dart stops
     * listening.
     */
    override fun onCancel(arguments: Any?) {
        eventSink = null
        stopScan()
    }

    /**
     * Most branches answer result at once; startScan and requestPermissions may answer later from
     * onRequestPermissionsResult, and sendData answers from its worker thread.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "isAvailable" -> result.success(
                btAdapter != null
            )
            "isEnabled" -> result.success(
                btAdapter?.isEnabled == true
            )
            "isLocationEnabled" -> result.success(isLocationEnabled())
            "getBondedDevices" -> result.success(getBondedDevices())
            "requestPermissions" -> requestPermissions(result)
            "startScan" -> {
                // Reset here, not in startScan, because startScan runs again after a fallback
                // grant and must then see the flag still set.
                fallbackLocationRequested = false
                if (!allPermissionsGranted()) {
                    // The Result is parked under "startScan" so a grant resumes the scan instead
                    // of only reporting true.
                    setPendingPermission(result, "startScan")
                    doRequestPermissions()
                } else {
                    startScan(result)
                }
            }
            "stopScan" -> {
                stopScan()
                result.success(true)
            }
            "sendData" -> {
                val address = call.argument<String>("address")
                val data = call.argument<ByteArray>("data")
                if (address != null && data != null) {
                    // Each send gets its own thread and result is not answered here, so the main
                    // thread never blocks on connect, write or drain sleeps.
                    Thread(DispatchRunnable(this, address, data, result, 0)).start()
                } else {
                    // Either argument missing or of the wrong type yields INVALID_ARG, and no
                    // thread is started.
                    result.error("INVALID_ARG", "address and data required", null)
                }
            }
            else -> result.notImplemented()
        }
    }

    /**
     * Answers true at once when everything is granted; otherwise parks result under
     * "requestPermissions" until the answer arrives.
     */
    private fun requestPermissions(result: MethodChannel.Result) {
        if (allPermissionsGranted()) {
            result.success(true)
            return
        }
        setPendingPermission(result, "requestPermissions")
        doRequestPermissions()
    }

    private fun neededPermissions(): Array<String> {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Android 12+ (API 31+): 独立蓝牙权限
            arrayOf(
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT
            )
        } else {
            // Android 11 及以下: 蓝牙扫描需要定位权限
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
        }
    }

    private fun allPermissionsGranted(): Boolean {
        return neededPermissions().all {
            B3.a(getContext(), it) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Requests only the missing entries; with none missing, it feeds itself an empty result so a
     * parked Result is still answered from the current grant state.
     */
    private fun doRequestPermissions() {
        // 只请求未授权的权限
        val needed = neededPermissions()
        val missing = needed.filter {
            B3.a(getContext(), it) != PackageManager.PERMISSION_GRANTED
        }.toTypedArray()
        PrintLog.log(0, "BT requesting ${missing.size} permissions")
        if (missing.isEmpty()) {
            // 理论上不会到这里(allPermissionsGranted 已短路), 但防御性处理
            onRequestPermissionsResult(REQ_CODE_BT_PERMISSIONS, emptyArray(), IntArray(0))
            return
        }
        // Passes the missing permissions with REQ_CODE_BT_PERMISSIONS; onRequestPermissionsResult
        // routes on that code.
        B3.d(
            activity, missing, REQ_CODE_BT_PERMISSIONS
        )
    }

    /**
     * Clears both fields before failing the old Result so its error cannot leave a stale action
     * behind; errors thrown by error(), for example on an already answered Result, are swallowed.
     */
    private fun setPendingPermission(result: MethodChannel.Result, action: String) {
        // 先结束旧的 callback，防止其被覆盖导致 Dart Future 永远挂起
        val previous = pendingPermissionResult
        pendingPermissionResult = null
        pendingPermissionAction = null
        if (previous != null) {
            try {
                previous.error("SUPERSEDED", "superseded by a newer permission request", null)
            } catch (_: Exception) {
            }
        }
        pendingPermissionResult = result
        pendingPermissionAction = action
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ): Boolean {
        // Returning false for a foreign code leaves that result to other listeners.
        if (requestCode != REQ_CODE_BT_PERMISSIONS) return false

        // Every entry must be granted; for example [GRANTED, DENIED] gives false.
        val granted = if (grantResults.isNotEmpty()) {
            grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        } else {
            // 空数组（未发起系统请求）时以当前授权状态为准
            allPermissionsGranted()
        }
        PrintLog.log(0, "BT permission result: $granted")

        // The fields are cleared before branching, so a re-run of startScan can park a fallback
        // request without its own Result being failed as superseded.
        val result = pendingPermissionResult
        // 先取出并清掉待处理的回调与 action
        val pendingAction = pendingPermissionAction
        pendingPermissionResult = null
        pendingPermissionAction = null
        // Returns true when nothing is pending, since the code still matched this plugin.
        if (result == null) return true

        if (pendingAction == "startScan") {
            // startScan 触发的权限请求：授权后重新执行扫描
            if (granted || allPermissionsGranted()) {
                startScan(result)
            } else {
                result.error("NO_PERMISSION",
                    "Bluetooth/Location permissions denied. Please grant in Settings.", null)
            }
        } else if (pendingAction == "startScanFallback") {
            // 定位权限降级请求：以当前 ACCESS_FINE_LOCATION 授权状态为准
            val locGranted = hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
            PrintLog.log(0, "BT fallback location result: granted=$locGranted")
            if (locGranted) {
                startScan(result)
            } else {
                result.error("NO_PERMISSION_FALLBACK",
                    "当前设备扫描蓝牙仍需要定位权限，请到「设置 → 应用 → 收银台 → 权限」开启位置权限",
                    null)
            }
        } else {
            // requestPermissions 纯权限申请：返回是否全部授权
            result.success(granted || allPermissionsGranted())
        }
        return true
    }

    /**
     * Requires a present and enabled adapter; each failure answers result with its own error code
     * and returns.
     */
    @SuppressLint("MissingPermission")
    private fun startScan(result: MethodChannel.Result) {
        val adapter = btAdapter ?: run {
            result.error("BT_UNAVAILABLE", "Bluetooth not available", null)
            return
        }
        if (!adapter.isEnabled) {
            result.error("BT_DISABLED", "Bluetooth is disabled", null)
            return
        }

        // Read before discovery so that a failed start can be blamed on disabled location
        // services.
        val locationEnabled = isLocationEnabled()

        // Bonded devices are listed first; a SecurityException part way through leaves only the
        // entries added before it.
        discoveredDevices.clear()
        try {
            adapter.bondedDevices.forEach { device ->
                discoveredDevices[device.address] = deviceToMap(device)
            }
        } catch (_: SecurityException) {
        }

        // Removes any earlier receiver and discovery before the new receiver is registered.
        stopScan()
        val receiver = BluetoothDiscoveryReceiver(this)
        scanReceiver = receiver

        val filter = IntentFilter().apply {
            addAction(BluetoothDevice.ACTION_FOUND)
            addAction(BluetoothDevice.ACTION_NAME_CHANGED)
            addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        }
        // From API 33 registration goes through ReceiverCompat, and older versions call
        // registerReceiver directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13+（API 33）走兼容层注册广播
            ReceiverCompat.registerReceiver(getContext(), receiver, filter)
        } else {
            getContext().registerReceiver(receiver, filter)
        }

        val started = adapter.startDiscovery()

        // The bonded snapshot goes out as one full list right away, whether or not discovery
        // started.
        if (discoveredDevices.isNotEmpty()) {
            eventSink?.success(discoveredDevices.values.toList())
        }

        // Failure order: location off gives LOCATION_DISABLED; API 31+ without fine location on
        // the first try requests it; anything else gives DISCOVERY_FAILED. For example, on Android
        // 12 with location on and no fine location, the fallback request is made; if the retry
        // also fails, the flag is already set and DISCOVERY_FAILED is returned instead of asking
        // again.
        if (!started) {
            // 区分定位服务关闭与其他失败原因
            if (!locationEnabled) {
                stopScan()
                result.error(
                    "LOCATION_DISABLED",
                    "Bluetooth scanning requires Location Services to be enabled",
                    null
                )
                return
            }

            // Android 12+ 且本轮未降级过时，改为请求 ACCESS_FINE_LOCATION 后重试扫描
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && !fallbackLocationRequested
                && !hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
            ) {
                fallbackLocationRequested = true
                PrintLog.log(0, "BT startDiscovery=false on 12+, fallback to request ACCESS_FINE_LOCATION")
                // The receiver is removed while the permission prompt is pending; after a grant,
                // startScan registers a new one.
                stopScan()
                setPendingPermission(result, "startScanFallback")
                B3.d(
                    activity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), REQ_CODE_BT_PERMISSIONS
                )
                return
            }

            PrintLog.log(1, "BT startDiscovery=false (fallback=$fallbackLocationRequested, locEnabled=$locationEnabled)")
            stopScan()
            result.error(
                "DISCOVERY_FAILED",
                "蓝牙扫描启动失败，请关闭蓝牙后重新开启再试",
                null
            )
        } else {
            // true only means discovery started; devices arrive later through eventSink.
            result.success(true)
        }
    }

    /**
     * Enabled means the GPS or network provider is on; a missing LocationManager counts as off.
     */
    private fun isLocationEnabled(): Boolean {
        val locationManager = getContext().getSystemService(Context.LOCATION_SERVICE) as? LocationManager
            ?: return false
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    /**
     * Can be called repeatedly: unregister failures, for example from an already removed receiver,
     * and SecurityException from cancelDiscovery are ignored.
     */
    @SuppressLint("MissingPermission")
    private fun stopScan() {
        scanReceiver?.let {
            try {
                getContext().unregisterReceiver(it)
            } catch (_: Exception) {
            }
        }
        scanReceiver = null
        try {
            btAdapter?.cancelDiscovery()
        } catch (_: SecurityException) {
        }
    }

    @SuppressLint("MissingPermission")
    private fun getBondedDevices(): List<Map<String, Any>> {
        // Android 12+ 缺少 CONNECT 权限时返回空
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // On API 31+ a missing BLUETOOTH_CONNECT gives an empty list instead of an error, just
            // as a missing adapter does.
            if (!hasPermission(Manifest.permission.BLUETOOTH_CONNECT)) {
                return emptyList()
            }
        }
        val adapter = btAdapter ?: return emptyList()
        return adapter.bondedDevices.map { deviceToMap(it) }
    }

    // 发送原始字节数据（ESC/POS）
    // Returns {ok: Boolean, code: String, message: String} for Dart side diagnostic display.
    /**
     * 向打印机发送原始字节数据。
     * 依次尝试 4 种连接方式，connect 失败时间隔 600ms 换下一种；
     * 写入中途失败则直接放弃，避免重复打印。
     * secure_spp/insecure_spp 走标准 SPP（优先）；reflect_* 反射调用作兜底。
     */
    @SuppressLint("MissingPermission")
    private fun sendDataDetailed(address: String, data: ByteArray): Map<String, Any> {
        // Each precondition failure returns a map with its own code and does not try to connect.
        val adapter = btAdapter
        if (adapter == null) {
            PrintLog.log(1, "BT [$address] btAdapter is null")
            return mapOf("ok" to false, "code" to "ADAPTER_NULL", "message" to "Bluetooth adapter unavailable")
        }
        if (!adapter.isEnabled) {
            PrintLog.log(1, "BT [$address] adapter disabled")
            return mapOf("ok" to false, "code" to "BT_DISABLED", "message" to "Bluetooth is disabled")
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
            !hasPermission(Manifest.permission.BLUETOOTH_CONNECT)) {
            PrintLog.log(1, "BT [$address] BLUETOOTH_CONNECT not granted")
            return mapOf("ok" to false, "code" to "NO_PERMISSION", "message" to "BLUETOOTH_CONNECT permission required")
        }

        // 连接前取消正在进行的扫描
        try { if (adapter.isDiscovering) adapter.cancelDiscovery() } catch (_: SecurityException) {}

        // getRemoteDevice 对非法 MAC 抛 IllegalArgumentException
        val device: BluetoothDevice = try {
            adapter.getRemoteDevice(address)
        } catch (e: IllegalArgumentException) {
            PrintLog.log(1, "BT [$address] invalid MAC: ${e.message}")
            return mapOf("ok" to false, "code" to "INVALID_MAC", "message" to (e.message ?: "invalid MAC address"))
        }

        // Pairing hint: not a hard block; we try anyway but log.
        val bondHint = try { device.bondState != BluetoothDevice.BOND_BONDED } catch (_: SecurityException) { false }
        if (bondHint) {
            PrintLog.log(0, "BT [$address] not bonded, may fail")
        }

        // Order matters: both standard SPP sockets are tried before the reflective channel-1
        // sockets.
        val methods = arrayOf("secure_spp", "insecure_spp", "reflect_secure", "reflect_insecure")
        // Set when a write fails mid-stream: such a failure is not retried, since resending
        // part of an ESC/POS stream would print duplicates.
        var writeStarted = false
        var lastMessage: String? = null

        for ((index, method) in methods.withIndex()) {
            // A socket that cannot be created skips straight to the next kind without the retry
            // delay.
            val socket = createSocket(device, method) ?: continue
            var writeOk = false
            try {
                socket.connect()
                // writeData catches its own IOException, so an IOException reaching the catch
                // below came from connect.
                writeOk = writeData(socket, address, data)
                // Drain: give printer time to process + physically print before close.
                if (writeOk) Thread.sleep(maxOf(500L, data.size.toLong()))
            } catch (e: SecurityException) {
                // Permission problem: treat as hard fail (not retriable)
                PrintLog.log(1, "BT [$address] $method SecurityException: ${e.message}")
                lastMessage = e.message
                try { socket.close() } catch (_: Exception) {}
                return mapOf("ok" to false, "code" to "NO_PERMISSION", "message" to (lastMessage ?: "SecurityException"))
            } catch (e: IOException) {
                // connect() failed: nothing written yet, safe to try the next method
                lastMessage = e.message
                try { socket.close() } catch (_: Exception) {}
                // The delay sits only between attempts; no wait follows the fourth kind.
                if (index < methods.size - 1) Thread.sleep(RETRY_DELAY_MS)
                continue
            }
            // Closed after a success or after a failed write; the catch paths above close the
            // socket themselves.
            try { socket.close() } catch (_: Exception) {}
            if (writeOk) {
                return mapOf("ok" to true, "code" to "OK", "message" to "sent ${data.size}B via $method")
            } else {
                writeStarted = true
                break  // exit methods loop — writeData already logged the error
            }
        }

        // 全部尝试均失败
        val code = when {
            writeStarted -> "WRITE_FAILED"
            bondHint -> "NOT_BONDED"
            else -> "CONNECT_FAILED"
        }
        PrintLog.log(1, "BT [$address] send failed code=$code")
        // The message is the last exception message seen, falling back to a text that depends on
        // writeStarted.
        return mapOf("ok" to false, "code" to code, "message" to (lastMessage ?: if (writeStarted) "write failed mid-stream, aborted without retry (avoid duplicate print)" else "all connect methods failed"))
    }

    /**
     * The reflect_* kinds look up createRfcommSocket or createInsecureRfcommSocket taking an int
     * and call it with channel 1; any exception, including a missing method, is logged and yields
     * null, as an unknown kind does.
     */
    @SuppressLint("MissingPermission")
    private fun createSocket(device: BluetoothDevice, method: String): BluetoothSocket? {
        return try {
            when (method) {
                "secure_spp" -> device.createRfcommSocketToServiceRecord(SPP_UUID)
                "insecure_spp" -> device.createInsecureRfcommSocketToServiceRecord(SPP_UUID)
                // 反射调用隐藏 API BluetoothDevice.createRfcommSocket(int channel)，直接指定 channel 1
                "reflect_secure" -> {
                    val m = device.javaClass.getMethod("createRfcommSocket", Int::class.javaPrimitiveType)
                    m.invoke(device, 1) as BluetoothSocket
                }
                "reflect_insecure" -> {
                    val m = device.javaClass.getMethod("createInsecureRfcommSocket", Int::class.javaPrimitiveType)
                    m.invoke(device, 1) as BluetoothSocket
                }
                else -> null
            }
        } catch (e: Exception) {
            PrintLog.log(1, "BT [${device.address}] createSocket($method): ${e.message}")
            null
        }
    }

    /**
     * Any IOException returns false after some chunks may already have been written, which is why
     * the caller does not retry.
     */
    private fun writeData(socket: BluetoothSocket, address: String, data: ByteArray): Boolean {
        return try {
            val out: OutputStream = socket.outputStream
            var offset = 0
            while (offset < data.size) {
                // (1) 块尾不以 ESC/0x1C/0x1D 控制符结尾
                // (2) 块尾不切开中文 GBK 双字节（高位字节 0x81-0xFE 必须和低位字节一起发送）
                var chunkSize = safeEscPosChunkLength(data, offset, CHUNK_SIZE)
                // Guard that keeps offset moving forward by at least one byte per pass.
                if (chunkSize <= 0) {
                    chunkSize = min(CHUNK_SIZE, data.size - offset).coerceAtLeast(1)
                }
                out.write(data, offset, chunkSize)
                out.flush()
                offset += chunkSize
                // The pause comes only between chunks, not after the final one.
                if (offset < data.size) Thread.sleep(WRITE_DELAY_MS)
            }
            PrintLog.log(0, "BT [$address] sent ${data.size}B OK")
            true
        } catch (e: IOException) {
            PrintLog.log(1, "BT [$address] writeData error: ${e.message}")
            false
        }
    }

    /**
     * 返回 maxLen 范围内一个安全的 ESC/POS 拆包长度。
     * - 块已到数据末尾时直接返回
     * - 检查最后发送字节是否为中文 GBK 双字节高位（0x81-0xFE），如果是则回退 1 字节留到下一块；
     *   只剩这 1 字节时改为连同下一字节一起发送
     * - 检查块尾字节是否为控制符（ESC/0x1C/0x1D），如果是则向前回退
     */
    private fun safeEscPosChunkLength(data: ByteArray, offset: Int, maxLen: Int): Int {
        // remaining is zero or less only when offset is at or past the end, and then 0 is
        // returned.
        val remaining = data.size - offset
        var len = min(maxLen, remaining)
        if (len <= 0) return 0
        val lastByteIdx = offset + len - 1
        // A chunk reaching the end of the data has no following byte to keep it with, so it is
        // sent whole.
        if (offset + len >= data.size) return len
        // The mask turns the signed Kotlin byte into 0..255 so the range checks work.
        val lastByte = data[lastByteIdx].toInt() and 0xFF

        // (2) 最后字节可能是中文双字节的高位 (0x81-0xFE)，保证和低位一起发
        if (lastByte in 0x81..0xFE) {
            if (len > 1) {
                len -= 1  // 回退一个，让高位字节留到下个 chunk 配对
            } else if (offset + 1 < data.size) {
                // 只剩一个字节且为高位时，多包含一字节
                len = min(2, data.size - offset)
            }
        }

        // (1) 回退到不切控制符的位置
        var lastIdx = offset + len - 1
        // Trailing 0x1B, 0x1C or 0x1D bytes are moved to the next chunk: continuing the example,
        // if byte 254 is 0x1B and byte 253 is 0x1D, len falls to 253. The loop stops at len 1, so
        // a chunk never shrinks to zero.
        while (len > 1 && lastIdx >= offset) {
            val b = data[lastIdx].toInt() and 0xFF
            if (b == 0x1B || b == 0x1C || b == 0x1D) {
                // 控制符留到下一块；len 与 lastIdx 同步左移
                len -= 1
                lastIdx -= 1
            } else {
                break
            }
        }

        // Keeps the result at least 1 so writeData always makes progress.
        if (len < 1) len = 1  // 极端兜底
        return len
    }
}
