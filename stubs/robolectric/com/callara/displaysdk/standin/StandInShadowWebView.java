/*
 * Stand-in for a device's WebView page loading and script evaluation, which Robolectric's WebView
 * does not do: every page that the library loads into a WebView finishes loading (its WebViewClient
 * gets onPageStarted and onPageFinished), and every evaluateJavascript is answered on the main
 * thread with "null", a device's answer to a statement with no value. Nothing is fetched, rendered
 * or run. The WebView that loaded the latest URL is kept, so that a run can hand it the navigations
 * a page would make. It is registered for the tests and the example in
 * src/test/resources/robolectric.properties.
 */
package com.callara.displaysdk.standin;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;
import java.util.Map;

@Implements(WebView.class)
public class StandInShadowWebView extends ShadowWebView {

    private static WebView lastUrlLoader;

    /** The WebView that loaded the latest URL. */
    public static WebView lastUrlLoader() {
        return lastUrlLoader;
    }

    /** Hands the WebView a navigation of its page, which its WebViewClient gets as on a device. */
    public static void navigate(WebView webView, String url) {
        webView.getWebViewClient().shouldOverrideUrlLoading(webView, new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        });
    }

    @Implementation
    @Override
    protected void loadUrl(String url) {
        lastUrlLoader = (WebView) realView;
        performSuccessfulPageLoadClientCallbacks();
        super.loadUrl(url);
    }

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        performSuccessfulPageLoadClientCallbacks();
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onReceiveValue("null"));
        }
    }
}
