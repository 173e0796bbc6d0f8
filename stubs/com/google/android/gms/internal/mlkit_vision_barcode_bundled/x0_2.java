// Stand-in for a shrunk protobuf-lite list, which no registry here serves: i is the shared empty
// list that repeated fields start with.
package com.google.android.gms.internal.mlkit_vision_barcode_bundled;

import java.util.AbstractList;

public final class x0_2 extends AbstractList<Object> implements j0_2 {
  public static final x0_2 i = new x0_2();

  private x0_2() {}

  @Override
  public Object get(int index) {
    throw new IndexOutOfBoundsException("empty list, index " + index);
  }

  @Override
  public int size() {
    return 0;
  }
}
