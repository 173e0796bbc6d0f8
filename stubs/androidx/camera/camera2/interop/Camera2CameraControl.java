// Plain stand-in for CameraX's camera control, which no registry here serves and no camera here
// backs: e() keeps the active flag that it is handed.
package androidx.camera.camera2.interop;

public final class Camera2CameraControl {
  public boolean active;

  public static void e(Camera2CameraControl control, boolean active) {
    control.active = active;
  }
}
