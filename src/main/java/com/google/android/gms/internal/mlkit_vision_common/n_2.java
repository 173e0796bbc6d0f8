package com.google.android.gms.internal.mlkit_vision_common;

import android.content.Context;
import android.content.Intent;

import com.norteren.cashier.KeepAliveService;

/** Starts the keep-alive service in the foreground. */
public final class n_2 {
  private n_2() {}

  public static void a(Context context, String title, String text) {
    Intent intent =
        new Intent(context, KeepAliveService.class)
            .putExtra(KeepAliveService.EXTRA_TITLE, title)
            .putExtra(KeepAliveService.EXTRA_TEXT, text);
    context.startForegroundService(intent);
  }
}
