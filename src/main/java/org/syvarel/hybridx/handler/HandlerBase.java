/*
 * Holds the activity, WebView and bridge callback that every handler shares, and defines two entry
 * points: handle for actions with no return value, and handleSync for actions that answer with a
 * string or null. release clears all three references.
 */
package org.syvarel.hybridx.handler;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import org.json.JSONObject;
import org.syvarel.hybridx.HybridBridge;

public abstract class HandlerBase {
    protected Activity activity;
    protected WebView webView;
    protected HybridBridge.BridgeCallback callback;

    public HandlerBase(Activity activity, WebView webView, HybridBridge.BridgeCallback callback) {
        this.activity = activity;
        this.webView = webView;
        this.callback = callback;
    }

    public void release() {
        activity = null;
        webView = null;
        callback = null;
    }

    public abstract void handle(String action, @Nullable JSONObject params);

    public abstract String handleSync(String action, @Nullable JSONObject params);
}
