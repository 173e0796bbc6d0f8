// Stand-in for a shrunk protobuf-lite repeated-field list type, which no registry here serves.
package com.google.android.gms.internal.mlkit_vision_barcode_bundled;

import java.util.List;

public interface j0_2 extends List<Object> {}
