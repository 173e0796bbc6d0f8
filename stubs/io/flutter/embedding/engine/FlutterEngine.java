// Stand-in for the Flutter engine, which no registry here serves. Its DartExecutor is the channels'
// messenger and plays the Dart side: it keeps each channel's handler, calls a method with
// arguments and keeps the reply, and listens to or cancels an event channel.
package io.flutter.embedding.engine;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class FlutterEngine {
  private final DartExecutor dartExecutor = new DartExecutor();

  public DartExecutor getDartExecutor() {
    return dartExecutor;
  }

  public static final class DartExecutor implements BinaryMessenger {
    private final Map<String, Object> handlers = new LinkedHashMap<>();

    public BinaryMessenger getBinaryMessenger() {
      return this;
    }

    @Override
    public void setMessageHandler(String channel, Object handler) {
      handlers.put(channel, handler);
    }

    /** The names of the channels that have a handler, in the order they were registered. */
    public Set<String> getChannels() {
      return handlers.keySet();
    }

    /** Calls method on channel as Dart would; the reply may come later, from another thread. */
    public Reply invokeMethod(String channel, String method, Object arguments) {
      Reply reply = new Reply();
      ((MethodChannel.MethodCallHandler) handler(channel))
          .onMethodCall(new MethodCall(method, arguments), reply);
      return reply;
    }

    public void listen(String channel, Object arguments, EventChannel.EventSink events) {
      ((EventChannel.StreamHandler) handler(channel)).onListen(arguments, events);
    }

    public void cancel(String channel, Object arguments) {
      ((EventChannel.StreamHandler) handler(channel)).onCancel(arguments);
    }

    private Object handler(String channel) {
      Object handler = handlers.get(channel);
      if (handler == null) {
        throw new IllegalArgumentException("no handler on " + channel);
      }
      return handler;
    }
  }

  /** What the Android side answered to one call. */
  public static final class Reply implements MethodChannel.Result {
    public volatile boolean done;

    public volatile Object value;

    public volatile String errorCode;

    public volatile String errorMessage;

    @Override
    public void success(Object result) {
      value = result;
      done = true;
    }

    @Override
    public void error(String code, String message, Object details) {
      errorCode = code;
      errorMessage = message;
      done = true;
    }

    @Override
    public void notImplemented() {
      error("notImplemented", null, null);
    }

    @Override
    public String toString() {
      return !done ? "(no reply yet)" : errorCode != null ? errorCode + ": " + errorMessage : String.valueOf(value);
    }
  }
}
