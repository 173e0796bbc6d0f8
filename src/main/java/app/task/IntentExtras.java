package app.task;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

/** API 33 typed lookups of a broadcast's device extra. */
public final class IntentExtras {
  private IntentExtras() {}

  public static BluetoothDevice getBluetoothDevice(Intent intent) {
    return intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothDevice.class);
  }

  public static UsbDevice getUsbDevice(Intent intent) {
    return intent.getParcelableExtra(UsbManager.EXTRA_DEVICE, UsbDevice.class);
  }
}
