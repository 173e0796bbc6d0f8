// Stand-in for a shrunk protobuf-lite message info, which no registry here serves: it keeps the
// default instance, the encoded info and its objects as given.
package com.google.android.gms.internal.mlkit_vision_barcode_bundled;

public final class y0_2 {
  public final d0_2 defaultInstance;

  public final String info;

  public final Object[] objects;

  public y0_2(d0_2 defaultInstance, String info, Object[] objects) {
    this.defaultInstance = defaultInstance;
    this.info = info;
    this.objects = objects;
  }
}
