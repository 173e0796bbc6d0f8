// Stand-in for a shrunk message type, which no registry here serves: n() gives its default
// instance.
package com.google.android.gms.internal.mlkit_vision_barcode_bundled;

public final class I_2 {
  private static final I_2 DEFAULT_INSTANCE = new I_2();

  private I_2() {}

  public static I_2 n() {
    return DEFAULT_INSTANCE;
  }
}
