package app.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/** API 33 receiver registration, which needs an export flag. */
public final class ReceiverCompat {
  private ReceiverCompat() {}

  /** Bluetooth discovery broadcasts come from the system, so the receiver is exported. */
  public static void registerReceiver(
      Context context, BroadcastReceiver receiver, IntentFilter filter) {
    context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
  }

  /** The USB permission answer is the app's own intent, so no other app may send it. */
  public static void registerPermissionReceiver(
      Context context, BroadcastReceiver receiver, IntentFilter filter) {
    context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
  }

  /** USB attach and detach broadcasts come from the system. */
  public static void registerHotplugReceiver(
      Context context, BroadcastReceiver receiver, IntentFilter filter) {
    context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
  }
}
