// Plain stand-in for CameraX's surface processor, which no registry here serves: no renderer here,
// so d() sets nothing up.
package androidx.camera.core.processing;

import androidx.camera.core.DynamicRange;
import androidx.concurrent.futures.h_2;

import java.util.Map;

public final class DefaultSurfaceProcessor {
  public static void d(
      DefaultSurfaceProcessor processor, DynamicRange range, Map shaders, h_2 completer) {}
}
