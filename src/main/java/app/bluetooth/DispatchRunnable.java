/*
 * Packs a target and three untyped arguments into one Runnable so that a static call can be posted
 * later, for example to an Executor or Handler. The mode picks the call, and run casts each
 * argument to that call's parameter type. The caller must therefore build the object with types
 * that match the mode, or run fails with ClassCastException. Modes 0 and 1 reach the Bluetooth and
 * USB printer plugins, 2 to 4 reach camera components, 5 reaches the barcode handler, and the rest
 * reach the WebView client.
 */
package app.bluetooth;

import android.net.http.SslError;
import android.os.Message;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.camera.core.DynamicRange;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.processing.DefaultSurfaceProcessor;
import androidx.camera.core.processing.concurrent.DualSurfaceProcessor;

import com.norteren.cashier.BluetoothPrinterPlugin;
import com.norteren.cashier.UsbPrinterPlugin;

import dev.steenbakker.mobile_scanner.BarcodeHandler;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.webviewflutter.WebViewClientProxyApi;

import java.util.Map;
import java.util.concurrent.Executor;

public final class DispatchRunnable implements Runnable {

  public final int mode;

  public final Object target;

  public final Object first;

  public final Object second;

  public final Object third;

  /**
   * Nothing is checked here, so a mismatch between mode and argument types only shows up when run
   * executes.
   */
  public DispatchRunnable(
      Object target, Object first, Object second, Object third, int mode) {
    this.mode = mode;
    this.target = target;
    this.first = first;
    this.second = second;
    this.third = third;
  }

  @Override // java.lang.Runnable
  public final void run() {
    switch (this.mode) {
      case 0:
        // first is the method name and second the payload bytes, and the reply goes to the
        // MethodChannel result in third.
        BluetoothPrinterPlugin.dispatchMethodCall(
            (BluetoothPrinterPlugin) this.target,
            (String) this.first,
            (byte[]) this.second,
            (MethodChannel.Result) this.third);
        return;
      case 1:
        // first and second are boxed Integers, so a null in either is passed on unchanged.
        UsbPrinterPlugin.queryStatusAndReply(
            (UsbPrinterPlugin) this.target,
            (Integer) this.first,
            (Integer) this.second,
            (MethodChannel.Result) this.third);
        return;
      case 2:
        ImageCapture.f(
            (ImageCapture) this.target,
            (ImageCapture.OutputFileOptions) this.first,
            (Executor) this.second,
            (ImageCapture.OnImageSavedCallback) this.third);
        return;
      case 3:
        DefaultSurfaceProcessor.d(
            (DefaultSurfaceProcessor) this.target,
            (DynamicRange) this.first,
            (Map) this.second,
            (androidx.concurrent.futures.h_2) this.third);
        return;
      case 4:
        DualSurfaceProcessor.h(
            (DualSurfaceProcessor) this.target,
            (DynamicRange) this.first,
            (Map) this.second,
            (androidx.concurrent.futures.h_2) this.third);
        return;
      case 5:
        // third is passed on uncast, so any object type is accepted for this mode.
        BarcodeHandler.a(
            (BarcodeHandler) this.target,
            (String) this.first,
            (String) this.second,
            this.third);
        return;
      case 6:
        WebViewClientProxyApi.WebViewClientImpl.b(
            (WebViewClientProxyApi.WebViewClientImpl) this.target,
            (WebView) this.first,
            (Message) this.second,
            (Message) this.third);
        return;
      case 7:
        WebViewClientProxyApi.WebViewClientImpl.n(
            (WebViewClientProxyApi.WebViewClientImpl) this.target,
            (WebView) this.first,
            (SslErrorHandler) this.second,
            (SslError) this.third);
        return;
      case 8:
        WebViewClientProxyApi.WebViewClientImpl.i(
            (WebViewClientProxyApi.WebViewClientImpl) this.target,
            (WebView) this.first,
            (WebResourceRequest) this.second,
            (WebResourceError) this.third);
        return;
      // Any mode outside 0 to 8 lands here, including negatives. target must then be a
      // WebViewClientImpl, and second and third must be a WebResourceRequest and a
      // WebResourceResponse.
      default:
        WebViewClientProxyApi.WebViewClientImpl.k(
            (WebViewClientProxyApi.WebViewClientImpl) this.target,
            (WebView) this.first,
            (WebResourceRequest) this.second,
            (WebResourceResponse) this.third);
        return;
    }
  }
}
