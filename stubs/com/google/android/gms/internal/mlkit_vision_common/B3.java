// Stand-in for a shrunk library's permission helper, which no registry here serves: it checks
// and requests runtime permissions through the platform's own calls.
package com.google.android.gms.internal.mlkit_vision_common;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

public final class B3 {
  private B3() {}

  /** PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for this process. */
  public static int a(Context context, String permission) {
    return context.checkPermission(permission, Process.myPid(), Process.myUid());
  }

  /** Asks the system for permissions; the answer reaches activity.onRequestPermissionsResult. */
  public static void d(Activity activity, String[] permissions, int requestCode) {
    activity.requestPermissions(permissions, requestCode);
  }
}
