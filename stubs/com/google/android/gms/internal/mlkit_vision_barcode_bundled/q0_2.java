// Stand-in for a shrunk protobuf-lite marker interface, which no registry here serves.
package com.google.android.gms.internal.mlkit_vision_barcode_bundled;

public interface q0_2 {}
