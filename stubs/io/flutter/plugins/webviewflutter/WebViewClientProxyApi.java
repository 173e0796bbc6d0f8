// Plain stand-in for a web view plugin's client, which no registry here serves: no Dart side for
// web views here, so its callbacks forward nothing.
package io.flutter.plugins.webviewflutter;

import android.net.http.SslError;
import android.os.Message;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

public final class WebViewClientProxyApi {
  public static final class WebViewClientImpl {
    public static void b(WebViewClientImpl client, WebView view, Message dontResend, Message resend) {}

    public static void n(
        WebViewClientImpl client, WebView view, SslErrorHandler handler, SslError error) {}

    public static void i(
        WebViewClientImpl client, WebView view, WebResourceRequest request, WebResourceError error) {}

    public static void k(
        WebViewClientImpl client,
        WebView view,
        WebResourceRequest request,
        WebResourceResponse response) {}
  }
}
