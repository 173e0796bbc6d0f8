// Stand-in for the Flutter engine's BinaryMessenger, which no registry here serves: it keeps
// each channel's handler by the channel's name.
package io.flutter.plugin.common;

public interface BinaryMessenger {
  /** Keeps a MethodChannel.MethodCallHandler or an EventChannel.StreamHandler for a channel. */
  void setMessageHandler(String channel, Object handler);
}
