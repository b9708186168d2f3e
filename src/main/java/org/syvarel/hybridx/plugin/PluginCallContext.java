/*
 * Holds what one plugin call needs to answer the page: the activity, the WebView and the name of a
 * page function. callback builds a script that calls that function with the success flag and a
 * JSON-quoted message, and posts it to the WebView. sendResult does the same. Calls that have no
 * valid name or no WebView are dropped without any sign.
 */
package org.syvarel.hybridx.plugin;

import android.app.Activity;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * One plugin call: the page's activity and the page's callback function, which gets (success,
 * message). Results may be sent from any thread; they reach the page on the UI thread.
 */
public class PluginCallContext {
    private final Activity activity;
    private final WebView webView;
    private final String callback;

    public PluginCallContext(Activity activity, WebView webView, String callback) {
        this.activity = activity;
        this.webView = webView;
        this.callback = callback;
    }

    public Activity getActivity() {
        return activity;
    }

    public void callback(boolean success, String message) {
        // Only a function name, such as "cb" or "page.cb", is written into the script.
        if (callback == null || !callback.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*") || webView == null) {
            return;
        }
        // For callback "cb", true and "ok", this builds javascript:(function(){if(typeof
        // cb==='function'){cb(true,"ok");}})(); the typeof check makes a missing function a no-op.
        String script = String.format("javascript:(function(){if(typeof %s==='function'){%s(%s,%s);}})();",
                callback, callback, success, JSONObject.quote(message == null ? "" : message));
        // evaluateJavascript must run on the UI thread, so the script is posted to the WebView's
        // thread instead of being run directly.
        webView.post(() -> webView.evaluateJavascript(script, null));
    }

    public void sendResult(boolean success, String message) {
        callback(success, message);
    }
}
