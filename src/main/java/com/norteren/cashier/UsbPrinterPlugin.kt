/*
 * Connects Flutter method and event channels to the Android USB host API so Dart code can list USB
 * devices, check and request permission, write ESC/POS byte streams and poll DLE EOT status bytes
 * by vendor and product id. One instance from register serves both channels. onMethodCall answers
 * listing and permission checks on the calling thread, and starts a new thread for writes and
 * status queries. The companion helpers post blocking results back to the main looper. Every write
 * or query opens its own connection, claims interface 0 and closes the connection in finally, so
 * no connection is kept between calls. onListen and onCancel attach and detach a hotplug receiver
 * whose sink is kept in eventSink.
 */
package com.norteren.cashier

import app.bluetooth.BooleanSetterRunnable
import app.bluetooth.DispatchRunnable
import app.bluetooth.UsbAttachReceiver
import app.bluetooth.UsbPermissionReceiver
import app.bluetooth.UsbPrintRunnable
import app.task.ReceiverCompat

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

import java.util.concurrent.atomic.AtomicInteger

/**
 * USB 打印机通道。
 *
 * 独立 MethodChannel + EventChannel。
 * 用 Android USB Host API 直接枚举设备、申请权限、bulk transfer 写入。
 *
 * 方法：
 *   getDeviceList() -> List<Map>  枚举已插入的 USB 设备
 *   hasPermission(vendorId, productId) -> bool
 *   requestPermission(vendorId, productId) -> bool  触发系统弹窗
 *   sendData(vendorId, productId, data: byte[]) -> bool  ESC/POS bulk transfer
 *   sendDataV2(vendorId, productId, data: byte[]) -> String  分段结果字符串
 *   queryStatus(vendorId, productId) -> List<Int>?  DLE EOT 实时状态
 *
 * EventChannel：USB_DEVICE_ATTACHED / DETACHED 系统广播转发。
 */
class UsbPrinterPlugin private constructor(@JvmField val context: Context) :
    MethodCallHandler,
    EventChannel.StreamHandler {

    /**
     * Flutter pairs channels by name, so METHOD_CHANNEL and EVENT_CHANNEL must match the names
     * used on the Dart side exactly.
     */
    companion object {
        private const val METHOD_CHANNEL = "jk_cashier/usb_printer"
        private const val EVENT_CHANNEL = "jk_cashier/usb_events"

        /**
         * The permission IntentFilter and the PendingIntent's Intent both use this one action
         * string, so the receiver only gets the system's reply if the two stay the same.
         */
        private const val ACTION_USB_PERMISSION = "com.norteren.cashier.USB_PERMISSION"

        // 单次 bulkTransfer 块大小
        private const val CHUNK_SIZE = 256

        // 块间延时（毫秒）
        private const val CHUNK_DELAY_MS = 30

        // 单次 bulkTransfer 超时（毫秒）
        private const val BULK_TIMEOUT_MS = 3000

        // bulkTransfer 返回 0 时的最大重试次数
        private const val MAX_ZERO_RETRIES = 5

        // ── 实时状态查询相关 ──
        // 整次 queryStatus 总预算（毫秒）
        private const val STATUS_TOTAL_BUDGET_MS = 600L
        // 单次 IN bulkTransfer 超时（毫秒）
        private const val STATUS_READ_TIMEOUT_MS = 150
        // 单次 OUT 写 DLE EOT 超时（毫秒）
        private const val STATUS_WRITE_TIMEOUT_MS = 150
        // IN 读缓冲大小
        private const val STATUS_READ_BUF_SIZE = 8

        /**
         * A single plugin instance is both the method handler and the stream handler, so eventSink
         * and hotplugReceiver are shared by both channels.
         */
        fun register(messenger: BinaryMessenger, context: Context) {
            val plugin = UsbPrinterPlugin(context)
            MethodChannel(messenger, METHOD_CHANNEL).setMethodCallHandler(plugin)
            EventChannel(messenger, EVENT_CHANNEL).setStreamHandler(plugin)
        }

        @JvmStatic
        fun replyWithBoolean(result: Result, value: Boolean) {
            result.success(value)
        }

        // The three below run on worker threads and post their reply to the main looper.
        @JvmStatic
        fun sendDataAndReply(plugin: UsbPrinterPlugin, vid: Int, pid: Int, data: ByteArray, result: Result) {
            // The write blocks for the whole transfer, and only then is the reply posted to the
            // main looper, because Flutter expects method results on the platform thread.
            val ok = plugin.sendData(vid, pid, data)
            Handler(Looper.getMainLooper()).post(BooleanSetterRunnable(result, ok, 0))
        }

        @JvmStatic
        fun sendDataStagedAndReply(plugin: UsbPrinterPlugin, vid: Int, pid: Int, data: ByteArray, result: Result) {
            // The staged string goes back to Dart unchanged: either "ok" or a prefixed failure
            // such as "open_failed:no_permission".
            val staged = plugin.sendDataStaged(vid, pid, data)
            Handler(Looper.getMainLooper()).post { result.success(staged) }
        }

        @JvmStatic
        fun queryStatusAndReply(plugin: UsbPrinterPlugin, vid: Int, pid: Int, result: Result) {
            val status = plugin.queryStatus(vid, pid)
            Handler(Looper.getMainLooper()).post {
                // Kotlin bytes are signed, so each one is masked to 0..255 before it is sent; for
                // example the byte 0x92 (-110) arrives in Dart as 146. A null array stays null.
                result.success(status?.map { it.toInt() and 0xFF })
            }
        }
    }

    /**
     * Every lookup, permission check and openDevice call goes through this one manager.
     */
    private val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
    /**
     * Each permission request takes a new request code, so a newer PendingIntent gets its own
     * request code instead of sharing an earlier one's.
     */
    private val permRequestSeq = AtomicInteger(0)
    /**
     * Exposed as a public Java field without accessors; onListen sets it and onCancel clears it to
     * null.
     */
    @JvmField
    var eventSink: EventChannel.EventSink? = null
    /**
     * Keeps the exact registered instance so onCancel can unregister it.
     */
    private var hotplugReceiver: BroadcastReceiver? = null

    /** 查找指定 VID:PID 的 UsbDevice，未找到返回 null。 */
    private fun findDevice(vendorId: Int, productId: Int): UsbDevice? =
        usbManager.deviceList.values.firstOrNull {
            // If two attached devices share a VID:PID, the first one the map yields wins, and a
            // HashMap gives no defined order.
            it.vendorId == vendorId && it.productId == productId
        }

    /** 枚举所有已连接的 USB 设备，返回 VID/PID/名称等基本信息。 */
    fun getDeviceList(): List<Map<String, Any?>> =
        usbManager.deviceList.values.map { device ->
            mapOf(
                "vendorId" to device.vendorId,
                "productId" to device.productId,
                "deviceName" to device.deviceName,
                "manufacturer" to device.manufacturerName,
                "productName" to device.productName
            )
        }

    /**
     * 实时状态查询 DLE EOT 1/2/3/4。
     *
     * 协议：向 bulk OUT 写 `10 04 0X`（0X=1..4），然后读 bulk IN，取应答最后一字节。
     * 无应答 → 该查询记 0。
     * 写失败或整次预算 600ms 用尽即停止。
     *
     * 返回拼接的 N 字节状态字节数组；一个都没有时返回 null。
     */
    private fun queryStatus(vendorId: Int, productId: Int): ByteArray? {
        // Every early failure path returns null, so callers cannot tell "not found", "no
        // permission" and "open failed" apart except through the log.
        val device = findDevice(vendorId, productId) ?: run {
            PrintLog.log(1, "queryStatus: device not found $vendorId:$productId")
            return null
        }
        if (!usbManager.hasPermission(device)) {
            PrintLog.log(1, "queryStatus: no permission $vendorId:$productId")
            return null
        }
        val connection = usbManager.openDevice(device) ?: run {
            PrintLog.log(1, "queryStatus: openDevice failed")
            return null
        }

        try {
            // Only interface 0 is used, so this relies on the printer's bulk endpoints being on
            // its first interface.
            val usbInterface = device.getInterface(0)
            // Passing force = true lets the claim detach a kernel driver that already holds the
            // interface.
            if (!connection.claimInterface(usbInterface, true)) {
                PrintLog.log(1, "queryStatus: claimInterface failed")
                return null
            }

            var outEndpoint: UsbEndpoint? = null
            var inEndpoint: UsbEndpoint? = null
            // The first bulk OUT and the first bulk IN endpoints are kept; interrupt, control and
            // isochronous endpoints are skipped.
            for (i in 0 until usbInterface.endpointCount) {
                val ep = usbInterface.getEndpoint(i)
                if (ep.type != UsbConstants.USB_ENDPOINT_XFER_BULK) continue
                if (ep.direction == UsbConstants.USB_DIR_OUT && outEndpoint == null) outEndpoint = ep
                if (ep.direction == UsbConstants.USB_DIR_IN && inEndpoint == null) inEndpoint = ep
            }
            if (outEndpoint == null) {
                PrintLog.log(1, "queryStatus: no OUT bulk endpoint")
                return null
            }
            if (inEndpoint == null) {
                // 没 IN 端点无法读状态，返回 null
                PrintLog.log(0, "queryStatus: no IN bulk endpoint, fallback to enumerate-only")
                return null
            }

            // 4 路状态依次查询。任一路无应答不中断，继续后续。
            val statusBytes = mutableListOf<Byte>()
            // One deadline covers all four queries, so per-step timeouts shrink as time is used up
            // instead of adding up to 4 × 300 ms.
            val deadline = SystemClock.elapsedRealtime() + STATUS_TOTAL_BUDGET_MS

            for (n in 1..4) {
                val remain = deadline - SystemClock.elapsedRealtime()
                // Below 20 ms there is too little time for a useful transfer, so the loop stops
                // and keeps the bytes gathered so far.
                if (remain < 20) break

                // 1) 写 10 04 0X
                val query = byteArrayOf(0x10, 0x04, n.toByte())
                // The timeout is the smaller of 150 ms and the remaining budget; with 90 ms left,
                // the write may wait at most 90 ms.
                val writeRet = connection.bulkTransfer(
                    outEndpoint, query, query.size,
                    minOf(STATUS_WRITE_TIMEOUT_MS.toLong(), remain).toInt()
                )
                // A failed write ends the loop instead of skipping one query, so a failure on
                // query 3 gives a 2-byte result.
                if (writeRet < 0) {
                    PrintLog.log(1, "queryStatus: write DLE EOT $n failed")
                    break
                }

                // 2) 读 IN 应答
                val rem2 = deadline - SystemClock.elapsedRealtime()
                if (rem2 < 20) break
                val readBuf = ByteArray(STATUS_READ_BUF_SIZE)
                // The read asks for up to 8 bytes; only a positive count is treated as an answer,
                // while 0 or a negative value falls to the placeholder branch.
                val readRet = connection.bulkTransfer(
                    inEndpoint, readBuf, readBuf.size,
                    minOf(STATUS_READ_TIMEOUT_MS.toLong(), rem2).toInt()
                )
                when {
                    readRet > 0 -> statusBytes.add(readBuf[readRet - 1])  // 取最后一字节
                    else -> {
                        // 无应答：记录 0 占位避免索引错位，不影响其他字节解读
                        PrintLog.log(0, "queryStatus: read DLE EOT $n no response")
                        statusBytes.add(0.toByte())
                    }
                }
            }

            // The array holds one byte per query that got past its write, in order 1..n, so its
            // length ranges from 0 (returned as null) to 4.
            return if (statusBytes.isEmpty()) null else statusBytes.toByteArray()
        } catch (e: Exception) {
            PrintLog.log(1, "queryStatus uncaught: ${e.message}")
            return null
        } finally {
            // Because it sits in finally, every return and exception after openDevice still closes
            // the connection.
            try {
                connection.close()
            } catch (_: Exception) {
            }
        }
    }

    /** 申请 USB 权限。设备不存在返回 false；已有权限直接返回 true；否则发出系统授权弹窗，结果异步回调。 */
    private fun requestPermission(vendorId: Int, productId: Int, result: Result) {
        // A missing device and a present device without permission both answer at once; only the
        // third case defers the reply.
        val device = findDevice(vendorId, productId)
        if (device == null) {
            result.success(false)
            return
        }
        if (usbManager.hasPermission(device)) {
            result.success(true)
            return
        }

        // 注册广播接收权限结果
        val filter = IntentFilter(ACTION_USB_PERMISSION)

        // The result is handed to the receiver, so on the success path this method does not answer
        // Dart itself.
        val receiver = UsbPermissionReceiver(vendorId, productId, this, result)

        // From API 33 on, registration goes through ReceiverCompat; older versions use the plain
        // two-argument registerReceiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ReceiverCompat.registerPermissionReceiver(context, receiver, filter)
        } else {
            context.registerReceiver(receiver, filter)
        }

        // FLAG_MUTABLE 以便系统写入 EXTRA_DEVICE/EXTRA_PERMISSION_GRANTED
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From Android 12 on, a PendingIntent must state its mutability explicitly, so older
            // versions pass only FLAG_UPDATE_CURRENT.
            PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
        // setPackage 限定只派发给本 app
        val intent = Intent(ACTION_USB_PERMISSION).setPackage(context.packageName)

        try {
            val pi = PendingIntent.getBroadcast(
                context, permRequestSeq.incrementAndGet(),
                intent,
                flags
            )
            usbManager.requestPermission(device, pi)
        } catch (e: Exception) {
            // If the request throws, the receiver is unregistered so it is not left waiting, and
            // the error becomes the only reply Dart gets.
            try { context.unregisterReceiver(receiver) } catch (_: Exception) {}
            PrintLog.log(1, "USB requestPermission failed: ${e.message}")
            result.error("PERMISSION_REQUEST_FAILED", e.message, null)
        }
    }

    /**
     * ESC/POS 感知的分块边界：块末不落在 0x81-0xFE 字节上，
     * 也不以孤立的 ESC/FS/GS 前缀结尾。
     */
    private fun safeEscPosChunkLength(data: ByteArray, offset: Int, maxLen: Int): Int {
        // len starts as the smaller of maxLen and the bytes left; with offset 500 in a 600-byte
        // array and maxLen 256 it is 100.
        var len = minOf(maxLen, data.size - offset)
        if (len <= 0) return 0
        // A chunk that reaches the end of the data is returned untrimmed, since nothing follows it
        // to split from.
        if (offset + len >= data.size) return len
        val lastByte = data[offset + len - 1].toInt() and 0xFF
        // 块末字节在 0x81-0xFE 范围时收缩一字节
        if (lastByte in 129..254) {
            // For example, with offset 0 and maxLen 256, if data[255] is 0xA3 then len drops to
            // 255, so that byte starts the next chunk.
            if (len > 1) len--
            else if (offset + 1 < data.size) len = minOf(2, data.size - offset)
        }
        // 回溯跳过孤立的 ESC/FS/GS 前缀
        var i = offset + len - 1
        // Continuing the example, if data[254] is 0x1B then len becomes 254; trimming stops at len
        // 1, so a run made only of prefixes still moves forward.
        while (len > 1 && i >= offset) {
            val b = data[i].toInt() and 0xFF
            if (b == 0x1B || b == 0x1C || b == 0x1D) { len--; i-- } else break
        }
        return if (len >= 1) len else 1
    }

    /**
     * 通过 bulk transfer 发送 ESC/POS 字节流，成功返回 true。
     *
     * - **部分写入**：bulkTransfer 返回值小于块长时只推进实际写入字节数，剩余部分重发。
     * - **返回 0**：按 60ms × 重试次数退避重试，最多 5 次，仍失败才报错。
     * - **块间延时**：块间等待 30ms。
     * - **块边界对齐**：分块不切断 ESC/FS/GS 前缀。
     */
    private fun sendData(vendorId: Int, productId: Int, data: ByteArray): Boolean {
        // Collapses the staged status to a boolean; every non-"ok" string means false.
        return sendDataStaged(vendorId, productId, data) == "ok"
    }

    /**
     * 与 [sendData] 同管线，但返回失败分段（open_failed: / write_failed: / write_uncaught: 前缀），
     * 成功返回 "ok"。
     */
    private fun sendDataStaged(vendorId: Int, productId: Int, data: ByteArray): String {
        // The prefix tells the caller at what stage it stopped: open_failed is before any byte was
        // sent, while write_failed and write_uncaught come after writing began.
        val device = findDevice(vendorId, productId) ?: run {
            PrintLog.log(1, "USB device not found: $vendorId:$productId")
            return "open_failed:not_found"
        }

        if (!usbManager.hasPermission(device)) {
            PrintLog.log(1, "USB no permission: $vendorId:$productId")
            return "open_failed:no_permission"
        }

        val connection = usbManager.openDevice(device) ?: run {
            PrintLog.log(1, "USB failed to open device")
            return "open_failed:open_device"
        }
        // 是否已进入写入阶段：决定未捕获异常归为 open_failed 还是 write_uncaught
        var writeStarted = false
        try {
            val usbInterface = device.getInterface(0)

            if (!connection.claimInterface(usbInterface, true)) {
                PrintLog.log(1, "USB claimInterface failed: $vendorId:$productId")
                return "open_failed:claim_interface"
            }

            var endpoint: UsbEndpoint? = null
            for (i in 0 until usbInterface.endpointCount) {
                val ep = usbInterface.getEndpoint(i)
                if (ep.type == UsbConstants.USB_ENDPOINT_XFER_BULK &&
                    ep.direction == UsbConstants.USB_DIR_OUT
                ) {
                    endpoint = ep
                    break
                }
            }

            if (endpoint == null) {
                PrintLog.log(1, "USB no OUT bulk endpoint")
                return "open_failed:no_endpoint"
            }

            var offset = 0
            var zeroRetries = 0

            while (offset < data.size) {
                var len = safeEscPosChunkLength(data, offset, CHUNK_SIZE)
                // Makes sure each pass tries at least one byte while data remains, so the loop
                // cannot stall on a zero-length chunk.
                if (len < minOf(1, data.size - offset)) len = minOf(1, data.size - offset)
                // A copy is taken so the transfer always starts at index 0 of a buffer holding
                // exactly len bytes.
                val chunk = data.copyOfRange(offset, offset + len)
                // Set just before the first transfer, so an exception from getInterface or
                // claimInterface is reported as open_failed:uncaught_.
                writeStarted = true
                val transferred = connection.bulkTransfer(
                    endpoint, chunk, len, BULK_TIMEOUT_MS
                )

                when {
                    transferred < 0 -> {
                        // 返回负值 → 立即放弃
                        PrintLog.log(1, "USB bulkTransfer failed at $offset/${data.size}")
                        return "write_failed:bulk_transfer_at_$offset/${data.size}"
                    }
                    transferred == 0 -> {
                        // 未写入 → 退避重试 (60ms × 重试次数)
                        zeroRetries++
                        if (zeroRetries > MAX_ZERO_RETRIES) {
                            PrintLog.log(1, "USB bulkTransfer stall at $offset/${data.size}")
                            return "write_failed:stall_at_$offset/${data.size}"
                        }
                        // The waits grow 60, 120, 180, 240, 300 ms, about 900 ms in total, before
                        // a sixth zero in a row gives stall_at.
                        Thread.sleep(60L * zeroRetries)
                    }
                    else -> {
                        // transferred > 0 可能 < len（部分写入），一律只推进实际字节数
                        zeroRetries = 0
                        // With a 256-byte chunk at offset 0 and 200 bytes accepted, offset becomes
                        // 200 and the next chunk is cut again from there, with its boundary checks
                        // applied anew.
                        offset += transferred
                        // The 30 ms pause is skipped after the last chunk, so a single-chunk job
                        // returns with no added delay.
                        if (offset < data.size) Thread.sleep(CHUNK_DELAY_MS.toLong())
                    }
                }
            }
            PrintLog.log(0, "USB [$vendorId:$productId] sent ${data.size}B OK")
            return "ok"
        } catch (e: Exception) {
            PrintLog.log(1, "USB sendData error: ${e.message}")
            // The exception message goes straight into the returned string, so a null message
            // shows up as the text "null".
            return if (writeStarted) "write_uncaught:${e.message}" else "open_failed:uncaught_${e.message}"
        } finally {
            try {
                connection.close()
            } catch (_: Exception) {}
        }
    }

    // ── MethodChannel handler ──

    override fun onMethodCall(call: MethodCall, result: Result) {
        // Argument checks run on the calling thread, so INVALID_ARG errors come back at once and
        // no thread is started.
        when (call.method) {
            "getDeviceList" -> result.success(getDeviceList())
            "hasPermission" -> {
                val vid = call.argument<Int>("vendorId")
                val pid = call.argument<Int>("productId")
                if (vid == null || pid == null) {
                    result.error("INVALID_ARG", "vendorId and productId required", null)
                    return
                }
                val device = findDevice(vid, pid)
                // A device that is not attached reports false instead of an error.
                val has = device != null && usbManager.hasPermission(device)
                result.success(has)
            }
            "requestPermission" -> {
                val vid = call.argument<Int>("vendorId")
                val pid = call.argument<Int>("productId")
                if (vid == null || pid == null) {
                    result.error("INVALID_ARG", "vendorId and productId required", null)
                    return
                }
                requestPermission(vid, pid, result)
            }
            "sendData" -> {
                // 在后台线程写入，结果回到主线程返回。
                val vid = call.argument<Int>("vendorId")
                val pid = call.argument<Int>("productId")
                val data = call.argument<ByteArray>("data")
                if (vid == null || pid == null || data == null) {
                    result.error("INVALID_ARG", "vendorId, productId, data required", null)
                    return
                }
                // Each call starts a new thread; writes issued back to back are not queued behind
                // one another here.
                Thread(UsbPrintRunnable(this, vid, pid, data, result, 0)).start()
            }
            "sendDataV2" -> {
                // V2：返回分段结果字符串，在后台线程写入，结果回到主线程返回。
                val vid = call.argument<Int>("vendorId")
                val pid = call.argument<Int>("productId")
                val data = call.argument<ByteArray>("data")
                if (vid == null || pid == null || data == null) {
                    result.error("INVALID_ARG", "vendorId, productId, data required", null)
                    return
                }
                // Same arguments and validation as sendData; only the last runnable argument
                // differs.
                Thread(UsbPrintRunnable(this, vid, pid, data, result, 1)).start()
            }
            "queryStatus" -> {
                // 在后台线程查询实时状态，结果为无符号字节列表或 null。
                val vid = call.argument<Int>("vendorId")
                val pid = call.argument<Int>("productId")
                if (vid == null || pid == null) {
                    result.error("INVALID_ARG", "vendorId, productId required", null)
                    return
                }
                // The reply is posted from the worker, so Dart waits up to about the 600 ms status
                // budget plus the time to open the device.
                Thread(DispatchRunnable(this, vid, pid, result, 1)).start()
            }
            else -> result.notImplemented()
        }
    }

    /**
     * The sink is stored before the receiver is registered, so the field is already set by the
     * time registration happens.
     */
    override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
        eventSink = events
        val receiver = UsbAttachReceiver(this)
        hotplugReceiver = receiver

        val filter = IntentFilter().apply {
            addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
            addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ReceiverCompat.registerHotplugReceiver(context, receiver, filter)
        } else {
            context.registerReceiver(receiver, filter)
        }

        PrintLog.log(0, "USB hotplug listener registered")
    }

    override fun onCancel(arguments: Any?) {
        // Unregister errors are ignored, so calling cancel twice, or before onListen, only clears
        // the fields.
        hotplugReceiver?.let {
            try { context.unregisterReceiver(it) } catch (_: Exception) {}
        }
        hotplugReceiver = null
        eventSink = null
        PrintLog.log(0, "USB hotplug listener unregistered")
    }
}
