package app.task;

import app.bluetooth.BluetoothChannelHandler;

import io.flutter.plugin.common.EventChannel;

/** A posted task: mode 6 sends payload to the scanner handler's event stream, if one listens. */
public final class TaskRunnable implements Runnable {

  public final int mode;

  public final Object target;

  public final Object payload;

  public TaskRunnable(int mode, Object target, Object payload) {
    this.mode = mode;
    this.target = target;
    this.payload = payload;
  }

  @Override // java.lang.Runnable
  public final void run() {
    switch (this.mode) {
      case 6:
        EventChannel.EventSink eventSink = ((BluetoothChannelHandler) this.target).getEventSink();
        if (eventSink != null) {
          eventSink.success(this.payload);
        }
        return;
    }
  }
}
