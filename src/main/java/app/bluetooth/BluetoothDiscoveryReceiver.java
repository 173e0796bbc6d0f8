/*
 * Listens for Bluetooth discovery broadcasts and keeps the plugin's discoveredDevices map up to
 * date. Found and renamed devices are stored under their address, so a device seen again replaces
 * its earlier entry instead of adding a second one. After each change, and again when discovery
 * finishes, the whole device list is encoded with DeviceListCodec and sent through the plugin's
 * eventSink. A null eventSink means nobody is listening, so the update is dropped and the map
 * still changes.
 */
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

public final class BluetoothDiscoveryReceiver extends BroadcastReceiver {

  public final BluetoothPrinterPlugin plugin;

  public BluetoothDiscoveryReceiver(BluetoothPrinterPlugin bluetoothPrinterPlugin) {
    this.plugin = bluetoothPrinterPlugin;
  }

  @Override // android.content.BroadcastReceiver
  public final void onReceive(Context context, Intent intent) {
    BluetoothDevice remoteDevice;
    String name;
    String action = intent == null ? null : intent.getAction();
    if (action != null) {
      // Other actions do nothing.
      switch (action) {
        case "android.bluetooth.adapter.action.DISCOVERY_FINISHED": {
          EventChannel.EventSink eventSink = this.plugin.eventSink;
          if (eventSink != null) {
            // The full list is sent even if nothing changed since the last FOUND, so the listener
            // gets a final snapshot.
            eventSink.success(DeviceListCodec.toList(this.plugin.discoveredDevices.values()));
          }
          return;
        }
        case "android.bluetooth.device.action.FOUND":
        // NAME_CHANGED is handled like FOUND, so a renamed device not yet seen is added too.
        case "android.bluetooth.device.action.NAME_CHANGED": {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            remoteDevice = IntentExtras.getBluetoothDevice(intent);
          } else {
            remoteDevice = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
          }
          if (remoteDevice == null) {
            return;
          }
          // An entry is keyed by its address, so a device without one cannot be stored and is
          // skipped.
          if (remoteDevice.getAddress() != null) {
            name = intent.getStringExtra("android.bluetooth.device.extra.NAME");
            if (name == null) {
              // getName can throw SecurityException when Bluetooth permission is missing. The
              // entry is still stored with a null name instead of failing the receiver.
              try {
                name = remoteDevice.getName();
              } catch (SecurityException ignored) {
                name = null;
              }
            }
            // Keyed by address: if device AA:BB is found as "P1" and then renamed to "P2", it
            // stays a single entry that now carries "P2".
            this.plugin.discoveredDevices.put(
                remoteDevice.getAddress(), this.plugin.deviceToMapWithName(remoteDevice, name));
            EventChannel.EventSink eventSink = this.plugin.eventSink;
            if (eventSink != null) {
              eventSink.success(DeviceListCodec.toList(this.plugin.discoveredDevices.values()));
            }
          }
          return;
        }
        default:
          return;
      }
    }
  }
}
