// Plain stand-in for a scanner plugin's event handler, which no registry here serves: no Dart
// listener here, so a() sends nothing.
package dev.steenbakker.mobile_scanner;

public final class BarcodeHandler {
  public static void a(BarcodeHandler handler, String code, String message, Object details) {}
}
