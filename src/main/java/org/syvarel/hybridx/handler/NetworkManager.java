/*
 * Reports connectivity to the page as a number: 0 for no usable network, 2 for Wi-Fi and 1 for any
 * other type. getStatus returns it synchronously. listen registers a system connectivity receiver
 * on the activity that pushes a 'native-network-statuschange' DOM event with the current status on
 * each change. The receiver is registered at most once and is removed through unregisterReceiver.
 */
package org.syvarel.hybridx.handler;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import java.util.Locale;

import org.json.JSONObject;
import org.syvarel.hybridx.HybridBridge;

public class NetworkManager extends HandlerBase {
    private BroadcastReceiver receiver;

    public NetworkManager(Activity activity, WebView webView, HybridBridge.BridgeCallback callback) {
        super(activity, webView, callback);
    }

    /**
     * A network counts only when it is active and reported available; otherwise the result stays
     * 0.
     */
    private int getNetworkStatus() {
        // 0:none; 1:other (e.g. cellular); 2:wifi;
        int status = 0;

        ConnectivityManager conn = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn != null) {
            NetworkInfo net = conn.getActiveNetworkInfo();
            if (net != null && net.isAvailable()) {
                status = (ConnectivityManager.TYPE_WIFI == net.getType()) ? 2 : 1;
            }
        }

        return status;
    }

    /**
     * Repeated listen calls are ignored while a receiver exists, so the page gets one event per
     * change.
     */
    private void registerReceiver() {
        if (receiver != null) {
            return;
        }

        receiver = new ConnectivityReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        activity.registerReceiver(receiver, filter);
    }

    private void notifyStatusChanged() {
        int status = getNetworkStatus();
        // Status is read again at delivery time rather than from the Intent. Nothing is sent once
        // the WebView has been released.
        if (webView != null) {
            // call js
            String script = "javascript:"
                    + "(function(){"
                    + "var e=document.createEvent('HTMLEvents');"
                    + "e.initEvent('native-network-statuschange',true,true);"
                    + "e.status=%d;"
                    + "window.dispatchEvent(e);"
                    + "})()";
            // Locale.US keeps %d as ASCII digits, so the script stays valid JavaScript in any
            // default locale.
            webView.evaluateJavascript(String.format(Locale.US, script, status), null);
        }
    }

    public void unregisterReceiver() {
        if (receiver == null) {
            return;
        }
        activity.unregisterReceiver(receiver);
        receiver = null;
    }

    @Override
    public void handle(String action, @Nullable JSONObject params) {
        if ("listen".equals(action)) {
            registerReceiver();
        }
    }

    @Override
    public String handleSync(String action, @Nullable JSONObject params) {
        if ("getStatus".equals(action)) {
            // Returned as text, for example "2" on Wi-Fi.
            return getNetworkStatus() + "";
        }
        return null;
    }

    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("NetworkManager", "Network status changed.");
            notifyStatusChanged();
        }
    }
}
