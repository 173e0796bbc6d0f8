/*
 * Static pass-through methods that call AccessibilityNodeInfo and the class-typed
 * Bundle.getParcelable overload directly and add no logic of their own.
 */
package app.compat;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;

import app.parcel.ParcelableValue;

/** Calls to methods added in API 33. */
public abstract class AccessibilityHelper {
  public static boolean isTextSelectable(AccessibilityNodeInfo accessibilityNodeInfo) {
    return accessibilityNodeInfo.isTextSelectable();
  }

  public static String getUniqueId(AccessibilityNodeInfo accessibilityNodeInfo) {
    return accessibilityNodeInfo.getUniqueId();
  }

  public static Object getParcelableValue(Bundle bundle, String str) {
    // The typed overload returns null when the key is absent or its value is not a
    // ParcelableValue.
    return bundle.getParcelable(str, ParcelableValue.class);
  }
}
