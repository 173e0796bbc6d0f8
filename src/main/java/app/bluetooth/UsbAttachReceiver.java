/*
 * Pushes a fresh USB device list to the plugin's eventSink whenever a USB device is attached or
 * detached. The list is rebuilt with getDeviceList at that moment rather than patched. If no sink
 * is set, the event is dropped.
 */
package app.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norteren.cashier.UsbPrinterPlugin;

import io.flutter.plugin.common.EventChannel;

public final class UsbAttachReceiver extends BroadcastReceiver {

  public final UsbPrinterPlugin plugin;

  public UsbAttachReceiver(UsbPrinterPlugin usbPrinterPlugin) {
    this.plugin = usbPrinterPlugin;
  }

  @Override // android.content.BroadcastReceiver
  public final void onReceive(Context context, Intent intent) {
    String action = intent != null ? intent.getAction() : null;
    if (action != null) {
      // Any other action does nothing.
      switch (action) {
        case "android.hardware.usb.action.USB_DEVICE_ATTACHED":
        case "android.hardware.usb.action.USB_DEVICE_DETACHED": {
          EventChannel.EventSink eventSink = this.plugin.eventSink;
          if (eventSink != null) {
            // The list comes from the current state, so a detach sends the list that no longer
            // contains the device.
            eventSink.success(this.plugin.getDeviceList());
          }
          return;
        }
        default:
          return;
      }
    }
  }
}
