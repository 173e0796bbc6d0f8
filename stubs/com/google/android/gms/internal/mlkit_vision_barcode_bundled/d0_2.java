// Stand-in for a shrunk protobuf-lite message base, which no registry here serves: each message
// answers m() and registers its default instance through h().
package com.google.android.gms.internal.mlkit_vision_barcode_bundled;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class d0_2 {
  private static final Map<Class<?>, d0_2> DEFAULT_INSTANCES = new ConcurrentHashMap<>();

  /** The message's runtime dispatch, chosen by method number. */
  public abstract Object m(int method, d0_2 argument);

  public static void h(Class<?> messageClass, d0_2 defaultInstance) {
    DEFAULT_INSTANCES.put(messageClass, defaultInstance);
  }
}
