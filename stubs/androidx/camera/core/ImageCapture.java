// Plain stand-in for CameraX's image capture, which no registry here serves: no camera here, so
// f() captures and saves nothing.
package androidx.camera.core;

import java.util.concurrent.Executor;

public final class ImageCapture {
  public static void f(
      ImageCapture capture,
      OutputFileOptions options,
      Executor executor,
      OnImageSavedCallback callback) {}

  public static final class OutputFileOptions {}

  public interface OnImageSavedCallback {}
}
