/*
 * Handles navigation in a secondary WebView by loading the requested URL in the host page's own
 * web view and then destroying the secondary view.
 */
package org.syvarel.hybridx;

import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class HybridWebViewClient extends WebViewClient {
    final Page.HybridWebChromeClient hostClient;
    final WebView webView;

    HybridWebViewClient(final Page.HybridWebChromeClient hostClient, final WebView webView) {
        this.hostClient = hostClient;
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        Log.d("HybridWebChromeClient", "HybridWebChromeClient.onCreateWindow() ==> shouldOverrideUrlLoading() url=" + url);
        // The URL goes to the page's web view before this view is destroyed, and returning true
        // stops this view from loading it itself.
        hostClient.page.webView.loadUrl(url);
        webView.destroy();
        return true;
    }
}
