package com.norteren.cashier

import app.bluetooth.BluetoothChannelHandler
import app.bluetooth.KeepAliveChannelHandler
import app.bluetooth.ValueSupplier
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel

/** The app's start: registers every platform channel that the Dart side calls. */
class MainActivity : FlutterActivity() {

    companion object {
        private const val BT_SCANNER_CHANNEL = "jk_cashier/bt_scanner"
        private const val BT_SCANNER_EVENTS = "jk_cashier/bt_scanner_events"
        private const val KEEP_ALIVE_CHANNEL = "jk_cashier/keep_alive"

        /** Called by ValueSupplier mode 0. */
        @JvmStatic
        fun provideValue(activity: MainActivity): BluetoothChannelHandler =
            BluetoothChannelHandler(activity)
    }

    private val bluetoothChannelHandler by lazy {
        ValueSupplier(this, 0).invoke() as BluetoothChannelHandler
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        PrintLog.init(this)
        val messenger = flutterEngine.dartExecutor.binaryMessenger
        SystemSettingsPlugin.register(messenger, this)
        BluetoothPrinterPlugin.register(messenger, this)
        UsbPrinterPlugin.register(messenger, this)
        MethodChannel(messenger, BT_SCANNER_CHANNEL).setMethodCallHandler(bluetoothChannelHandler)
        EventChannel(messenger, BT_SCANNER_EVENTS).setStreamHandler(bluetoothChannelHandler)
        MethodChannel(messenger, KEEP_ALIVE_CHANNEL).setMethodCallHandler(KeepAliveChannelHandler(this))
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        BluetoothPrinterPlugin.instance?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
