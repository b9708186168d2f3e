/*
 * Runs the call in a WebView instead of natively: it loads one fixed page with JavaScript and DOM
 * storage enabled and sends every navigation back to that page. Page alerts appear as native
 * dialogs. Camera and microphone requests are granted only to pages whose scheme, host and port
 * match the fixed URL.
 */
package com.talsaza.femas.common.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.talsaza.femas.common.R;
import com.talsaza.femas.common.util.DebugLog;

public class FmRtcWebActivity extends Activity {
    static String TAG = "FmRtcWebActivity";
    /**
     * Serves as the start page, as the target for every navigation, and as the reference origin
     * for permission checks.
     */
    private static final String RTC_URL = "https://rtc-web.example:8443";
    GLWebChromeClient chromeClient;
    GLWebViewClient viewClient;

    WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fm_activity_rtc_web);
        webView = findViewById(R.id.rtc_webview);

        chromeClient = new GLWebChromeClient();
        viewClient = new GLWebViewClient();

        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        // Every load goes to the network, not the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        // Images are not loaded automatically.
        webSettings.setLoadsImagesAutomatically(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(viewClient);
        webView.loadUrl(RTC_URL);
    }

    private class GLWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Whatever URL was requested, RTC_URL is loaded instead, and returning true stops the
            // WebView from loading the requested one itself.
            view.loadUrl(RTC_URL);
            return true;
        }
    }

    private class GLWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            DebugLog.debug(TAG, "onJsAlert: " + message);
            AlertDialog.Builder builder = new AlertDialog.Builder(FmRtcWebActivity.this);
            builder.setTitle("提示");
            builder.setMessage(message);
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> confirmJsDialog(result, dialog, which));
            builder.setOnCancelListener(dialog -> cancelJsDialog(result, dialog));
            builder.create();
            builder.show();
            return true;
        }

        @Override
        public void onPermissionRequest(PermissionRequest request) {
            if (isRtcOrigin(request.getOrigin())) {
                // A matching origin is granted every resource it asked for; any other origin is
                // denied.
                request.grant(request.getResources());
            } else {
                DebugLog.debug(TAG, "onPermissionRequest denied: " + request.getOrigin());
                request.deny();
            }
        }

        private boolean isRtcOrigin(Uri origin) {
            if (origin == null) {
                return false;
            }
            Uri expected = Uri.parse(RTC_URL);
            // getPort gives -1 when a URL has no port. Since RTC_URL names 8443, an origin with no
            // port or with port 443 fails the check. A null scheme or host on the origin also
            // fails.
            return expected.getScheme().equalsIgnoreCase(origin.getScheme())
                    && expected.getHost().equalsIgnoreCase(origin.getHost())
                    && expected.getPort() == origin.getPort();
        }

        private void cancelJsDialog(JsResult result, DialogInterface dialog) {
            result.cancel();
        }

        private void confirmJsDialog(JsResult result, DialogInterface dialog, int which) {
            result.confirm();
        }
    }
}
