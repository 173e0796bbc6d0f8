package app.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norteren.cashier.UsbPrinterPlugin;

import io.flutter.plugin.common.EventChannel;

/**
 * On attach or detach, sends the full USB device list to Flutter, not only the device that
 * changed.
 */
public final class UsbAttachReceiver extends BroadcastReceiver {

  public final UsbPrinterPlugin plugin;

  public UsbAttachReceiver(UsbPrinterPlugin usbPrinterPlugin) {
    this.plugin = usbPrinterPlugin;
  }

  @Override // android.content.BroadcastReceiver
  public final void onReceive(Context context, Intent intent) {
    // A null intent or null action is ignored.
    String action = intent != null ? intent.getAction() : null;
    if (action != null) {
      // The hash picks the case and equals confirms it; any other action does nothing.
      switch (action.hashCode()) {
        case -2114103349:
          if (action.equals("android.hardware.usb.action.USB_DEVICE_ATTACHED")) {
            UsbPrinterPlugin usbPrinterPlugin = this.plugin;
            EventChannel.EventSink eventSink = usbPrinterPlugin.eventSink;
            // With no listener the event is dropped, not queued.
            if (eventSink != null) {
              eventSink.success(usbPrinterPlugin.getDeviceList());
            }
          }
          return;
        case -1608292967:
          if (action.equals("android.hardware.usb.action.USB_DEVICE_DETACHED")) {
            UsbPrinterPlugin usbPrinterPlugin = this.plugin;
            EventChannel.EventSink eventSink = usbPrinterPlugin.eventSink;
            if (eventSink != null) {
              eventSink.success(usbPrinterPlugin.getDeviceList());
            }
          }
          return;
        default:
          return;
      }
    }
  }
}
