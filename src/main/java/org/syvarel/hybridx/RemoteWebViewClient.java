/*
 * Handles navigation in a secondary WebView by loading the requested URL in the remote activity's
 * own web view and then destroying the secondary view.
 */
package org.syvarel.hybridx;

import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class RemoteWebViewClient extends WebViewClient {
    final RemoteActivity.RemoteWebChromeClient hostClient;
    final WebView webView;

    RemoteWebViewClient(final RemoteActivity.RemoteWebChromeClient hostClient, final WebView webView) {
        this.hostClient = hostClient;
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        Log.d("RemoteActivity", "RemoteWebChromeClient.onCreateWindow() ==> shouldOverrideUrlLoading() url=" + url);
        // The URL is handed to the activity's web view before this view is destroyed, and
        // returning true stops this view from loading it itself.
        hostClient.activity.webView.loadUrl(url);
        webView.destroy();
        return true;
    }
}
