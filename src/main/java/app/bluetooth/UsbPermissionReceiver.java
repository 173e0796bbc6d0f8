/*
 * Waits for the answer to one USB permission request and passes it to a MethodChannel result. The
 * receiver matches the broadcast device against the vendor and product ids it was built with,
 * unregisters itself from the plugin's context, and replies with the permission extra.
 */
package app.bluetooth;

import app.task.IntentExtras;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.os.Build;

import com.norteren.cashier.UsbPrinterPlugin;

import io.flutter.plugin.common.MethodChannel;

public final class UsbPermissionReceiver extends BroadcastReceiver {

  /**
   * Guards against a second reply, since a MethodChannel result may only be answered once and
   * another broadcast can arrive before unregistering takes effect.
   */
  public boolean handled;

  public final int vendorId;

  public final int productId;

  public final UsbPrinterPlugin plugin;

  public final MethodChannel.Result result;

  public UsbPermissionReceiver(
      int vendorId,
      int productId,
      UsbPrinterPlugin usbPrinterPlugin,
      MethodChannel.Result result) {
    this.vendorId = vendorId;
    this.productId = productId;
    this.plugin = usbPrinterPlugin;
    this.result = result;
  }

  @Override // android.content.BroadcastReceiver
  public final void onReceive(Context context, Intent intent) {
    UsbDevice usbDevice;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      if (intent == null) {
        usbDevice = null;
      } else {
        usbDevice = IntentExtras.getUsbDevice(intent);
      }
    } else if (intent == null) {
      usbDevice = null;
    } else {
      // Below API 33 the untyped getParcelableExtra is used.
      usbDevice = intent.getParcelableExtra("device");
    }
    // A broadcast without a device extra passes the filter below and is taken as this request's
    // answer.
    // Ignore broadcasts for other devices; reply only once.
    if (usbDevice != null
        && (usbDevice.getVendorId() != this.vendorId
            || usbDevice.getProductId() != this.productId)) {
      return;
    }
    if (this.handled) {
      return;
    }
    this.handled = true;
    try {
      this.plugin.context.unregisterReceiver(this);
    } catch (Exception ignored) {
    }
    // A null intent or a missing "permission" extra is answered as false.
    this.result.success(intent != null && intent.getBooleanExtra("permission", false));
  }
}
