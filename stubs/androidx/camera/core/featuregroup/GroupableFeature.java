// Plain stand-in for CameraX's groupable feature, which no registry here serves: no camera here,
// so a() has nothing to supply.
package androidx.camera.core.featuregroup;

public final class GroupableFeature {
  public static Object a(GroupableFeature feature) {
    return null;
  }
}
