/*
 * Runs one of three boolean actions chosen by mode, casting the untyped target to whatever type
 * that action needs. Mode 0 replies to a MethodChannel result through UsbPrinterPlugin, mode 1
 * hands the value to Camera2CameraControl, and any other mode writes it into the player reached
 * through a PlayerHandle.
 */
package app.bluetooth;

import app.task.PlayerHandle;

import androidx.camera.camera2.interop.Camera2CameraControl;
import androidx.media3.exoplayer.E_2;
import androidx.media3.exoplayer.y;

import com.norteren.cashier.UsbPrinterPlugin;

import io.flutter.plugin.common.MethodChannel;

public final class BooleanSetterRunnable implements Runnable {

  public final int mode;

  public final Object target;

  public final boolean value;

  public BooleanSetterRunnable(Object target, boolean value, int mode) {
    this.mode = mode;
    this.target = target;
    this.value = value;
  }

  @Override // java.lang.Runnable
  public final void run() {
    switch (this.mode) {
      case 0:
        UsbPrinterPlugin.replyWithBoolean((MethodChannel.Result) this.target, this.value);
        return;
      case 1:
        Camera2CameraControl.e((Camera2CameraControl) this.target, this.value);
        return;
      // Every mode other than 0 and 1 needs target to be a PlayerHandle, otherwise the cast throws
      // ClassCastException when run.
      default:
        E_2 player = ((PlayerHandle) this.target).playerHolder.player;
        // Only update and notify listeners (event 23) when the value changes.
        if (player.b0_3 != this.value) {
          player.b0_3 = this.value;
          player.n.e(23, new y(this.value));
        }
        return;
    }
  }
}
