// Plain stand-in for CameraX's dual surface processor, which no registry here serves: no renderer
// here, so h() sets nothing up.
package androidx.camera.core.processing.concurrent;

import androidx.camera.core.DynamicRange;
import androidx.concurrent.futures.h_2;

import java.util.Map;

public final class DualSurfaceProcessor {
  public static void h(
      DualSurfaceProcessor processor, DynamicRange range, Map shaders, h_2 completer) {}
}
