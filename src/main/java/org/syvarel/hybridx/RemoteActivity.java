/*
 * Shows the URL from the HybridX.BridgeKeys.URI intent extra in a WebView with script and DOM
 * storage enabled. No bridge is added, so page script gets no native calls. window.open requests
 * go to RemoteWebChromeClient, which also copies each page title into the activity title. Back
 * walks the WebView history before it closes the activity, and the WebView is destroyed in
 * onDestroy.
 */
package org.syvarel.hybridx;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows a remote URL (extra uri) in a plain WebView, without the bridge; window.open loads the new
 * window's URL in the same view.
 */
public class RemoteActivity extends AppCompatActivity {
    /**
     * Created in onCreate; onBackPressed and onDestroy rely on it being set.
     */
    WebView webView;

    static class RemoteWebChromeClient extends WebChromeClient {
        final RemoteActivity activity;

        RemoteWebChromeClient(RemoteActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // The new WebView is never added to a layout; its loads are handled by
            // RemoteWebViewClient.
            WebView newWebView = new WebView(view.getContext());
            newWebView.setWebViewClient(new RemoteWebViewClient(this, newWebView));
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Every title the page reports replaces the activity title.
            activity.setTitle(title);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new RemoteWebChromeClient(this));
        setContentView(webView);
        String uri = getIntent().getStringExtra(HybridX.BridgeKeys.URI);
        // A missing or empty extra leaves a blank WebView.
        if (uri != null && !uri.isEmpty()) {
            webView.loadUrl(uri);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Destroyed before super.onDestroy, while the activity still exists.
        webView.destroy();
        super.onDestroy();
    }
}
