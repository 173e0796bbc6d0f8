/*
 * Mutable holder for one value and two flags, which start as null and false.
 */
package app.compat;

import com.google.android.gms.internal.mlkit_common.Q4;

public final class ResultHolder {
  public Q4 value;

  public boolean ready;

  public boolean done;
}
