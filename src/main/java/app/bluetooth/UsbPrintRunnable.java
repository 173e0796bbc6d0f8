/*
 * Carries a print job (plugin, vendor id, product id, bytes and result) into one Runnable so it
 * can run later, off the caller's thread. Mode 0 sends the data through sendDataAndReply, and any
 * other mode uses sendDataStagedAndReply. Both receive the same fields unchanged and are
 * responsible for answering the result.
 */
package app.bluetooth;

import com.norteren.cashier.UsbPrinterPlugin;

import io.flutter.plugin.common.MethodChannel;

public final class UsbPrintRunnable implements Runnable {

  public final int mode;

  public final UsbPrinterPlugin plugin;

  /**
   * The ids are boxed Integers and may be null. They are passed on as they are, and run never
   * checks them.
   */
  public final Integer vendorId;

  public final Integer productId;

  public final byte[] data;

  public final MethodChannel.Result result;

  public UsbPrintRunnable(
      UsbPrinterPlugin usbPrinterPlugin,
      Integer vendorId,
      Integer productId,
      byte[] data,
      MethodChannel.Result result,
      int mode) {
    this.mode = mode;
    this.plugin = usbPrinterPlugin;
    this.vendorId = vendorId;
    this.productId = productId;
    this.data = data;
    this.result = result;
  }

  @Override // java.lang.Runnable
  public final void run() {
    switch (this.mode) {
      case 0:
        UsbPrinterPlugin.sendDataAndReply(
            this.plugin,
            this.vendorId,
            this.productId,
            this.data,
            this.result);
        return;
      // Any mode other than 0, including negatives, takes the staged path.
      default:
        UsbPrinterPlugin.sendDataStagedAndReply(
            this.plugin,
            this.vendorId,
            this.productId,
            this.data,
            this.result);
        return;
    }
  }
}
