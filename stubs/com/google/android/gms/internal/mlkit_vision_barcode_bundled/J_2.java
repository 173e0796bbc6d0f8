// Stand-in for a shrunk message type, which no registry here serves: message info only names it.
package com.google.android.gms.internal.mlkit_vision_barcode_bundled;

public final class J_2 {}
