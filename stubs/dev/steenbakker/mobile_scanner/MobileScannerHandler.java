// Plain stand-in for a scanner plugin's handler, which no registry here serves: no camera here, so
// g() has nothing to supply.
package dev.steenbakker.mobile_scanner;

public final class MobileScannerHandler {
  public static Object g(MobileScannerHandler handler) {
    return null;
  }
}
