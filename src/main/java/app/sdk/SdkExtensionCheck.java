package app.sdk;

import android.os.ext.SdkExtensions;

/** Queries the version of an SDK extension (API 30 and later). */
public final class SdkExtensionCheck {
  private SdkExtensionCheck() {}

  public static int check(int extension) {
    return SdkExtensions.getExtensionVersion(extension);
  }
}
