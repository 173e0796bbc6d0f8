package app.bluetooth;

import app.task.IntentExtras;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.norteren.cashier.BluetoothPrinterPlugin;

import io.flutter.plugin.common.EventChannel;

import app.codec.DeviceListCodec;

/**
 * Tracks Bluetooth discovery and sends the whole known device list to Flutter after each change.
 */
public final class BluetoothDiscoveryReceiver extends BroadcastReceiver {

  public final BluetoothPrinterPlugin plugin;

  public BluetoothDiscoveryReceiver(BluetoothPrinterPlugin bluetoothPrinterPlugin) {
    this.plugin = bluetoothPrinterPlugin;
  }

  @Override // android.content.BroadcastReceiver
  public final void onReceive(Context context, Intent intent) {
    BluetoothDevice remoteDevice;
    String deviceName;
    // A null intent or null action is ignored.
    String action = intent == null ? null : intent.getAction();
    if (action != null) {
      BluetoothPrinterPlugin bluetoothPrinterPlugin = this.plugin;
      // The hash picks the case and equals confirms it; other actions do nothing.
      switch (action.hashCode()) {
        case -1780914469:
          if (!action.equals("android.bluetooth.adapter.action.DISCOVERY_FINISHED")) {
          } else {
            // Finishing re-sends the current list without clearing it, so earlier devices remain.
            EventChannel.EventSink eventSink = bluetoothPrinterPlugin.eventSink;
            if (eventSink != null) {
              eventSink.success(DeviceListCodec.toList(bluetoothPrinterPlugin.discoveredDevices.values()));
            }
          }
          return;
        case 1167529923:
          if (!action.equals("android.bluetooth.device.action.FOUND")) {
          } else {
            // From API 33 the typed extra lookup goes through the helper.
            if (Build.VERSION.SDK_INT >= 33) {
              remoteDevice = (BluetoothDevice) IntentExtras.getBluetoothDevice(intent);
            } else {
              remoteDevice = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
            }
            if (remoteDevice == null) {
              return;
            }
            // Devices are keyed by address: one without an address is skipped, and a repeated
            // address replaces its earlier entry.
            if (remoteDevice.getAddress() != null) {
              // The broadcast's name wins; otherwise the device's own name, which throws
              // SecurityException without Bluetooth connect permission and then stays null.
              String stringExtra = intent.getStringExtra("android.bluetooth.device.extra.NAME");
              if (stringExtra == null) {
                try {
                  deviceName = remoteDevice.getName();
                } catch (SecurityException ignored) {
                  deviceName = null;
                }
                stringExtra = deviceName;
              }
              bluetoothPrinterPlugin.discoveredDevices.put(
                  remoteDevice.getAddress(),
                  bluetoothPrinterPlugin.deviceToMapWithName(remoteDevice, stringExtra));
              // With no listener the map is still updated, but nothing is sent.
              EventChannel.EventSink eventSink = bluetoothPrinterPlugin.eventSink;
              if (eventSink != null) {
                eventSink.success(
                    DeviceListCodec.toList(bluetoothPrinterPlugin.discoveredDevices.values()));
              }
            }
          }
          return;
        case 2047137119:
          // Handled like FOUND, so a renamed device not yet seen is added too.
          if (!action.equals("android.bluetooth.device.action.NAME_CHANGED")) {
          } else {
            if (Build.VERSION.SDK_INT >= 33) {
              remoteDevice = (BluetoothDevice) IntentExtras.getBluetoothDevice(intent);
            } else {
              remoteDevice = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
            }
            if (remoteDevice == null) {
              return;
            }
            if (remoteDevice.getAddress() != null) {
              String stringExtra = intent.getStringExtra(
                  "android.bluetooth.device.extra.NAME");
              if (stringExtra == null) {
                try {
                  deviceName = remoteDevice.getName();
                } catch (SecurityException ignored) {
                  deviceName = null;
                }
                stringExtra = deviceName;
              }
              bluetoothPrinterPlugin.discoveredDevices.put(
                  remoteDevice.getAddress(),
                  bluetoothPrinterPlugin.deviceToMapWithName(remoteDevice, stringExtra));
              EventChannel.EventSink eventSink = bluetoothPrinterPlugin.eventSink;
              if (eventSink != null) {
                eventSink.success(
                    DeviceListCodec.toList(bluetoothPrinterPlugin.discoveredDevices.values()));
              }
            }
          }
          return;
        default:
          return;
      }
    }
  }
}
