// Stand-in for Flutter's MethodCall, which no registry here serves: a method name and its
// arguments, as the Dart side sent them.
package io.flutter.plugin.common;

import java.util.Map;

public final class MethodCall {
  public final String method;

  public final Object arguments;

  public MethodCall(String method, Object arguments) {
    this.method = method;
    this.arguments = arguments;
  }

  /** The value under key of a map argument; null when there is none. */
  @SuppressWarnings("unchecked")
  public <T> T argument(String key) {
    return arguments instanceof Map ? (T) ((Map<?, ?>) arguments).get(key) : null;
  }
}
