/*
 * Supplies a value chosen by mode: modes 0 to 2 return what a static provider computes from the
 * target, and other modes return the target itself as a Type.
 */
package app.bluetooth;

import androidx.camera.core.featuregroup.GroupableFeature;

import app.function.Supplier;

import com.norteren.cashier.MainActivity;

import dev.steenbakker.mobile_scanner.MobileScannerHandler;

import java.lang.reflect.Type;

public final class ValueSupplier implements Supplier {

  public final int mode;

  public final Object target;

  public ValueSupplier(Object target, int mode) {
    this.mode = mode;
    this.target = target;
  }

  @Override // app.function.Supplier
  public final Object invoke() {
    switch (this.mode) {
      case 0:
        return MainActivity.provideValue((MainActivity) this.target);
      case 1:
        return GroupableFeature.a((GroupableFeature) this.target);
      case 2:
        return MobileScannerHandler.g((MobileScannerHandler) this.target);
      default:
        // target must be a java.lang.reflect.Type or null here, otherwise the cast throws
        // ClassCastException.
        return (Type) this.target;
    }
  }
}
