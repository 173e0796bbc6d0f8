// Stand-in for Flutter's PluginRegistry, which no registry here serves: only the permission
// answer listener that the plugins implement.
package io.flutter.plugin.common;

public interface PluginRegistry {
  interface RequestPermissionsResultListener {
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
  }
}
