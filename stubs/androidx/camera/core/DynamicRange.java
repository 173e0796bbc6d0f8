// Stand-in for CameraX's DynamicRange, which no registry here serves: the processors only take it.
package androidx.camera.core;

public final class DynamicRange {}
