/*
 * Bridges page broadcasts onto the app-local LocalBroadcastManager. A "send" request becomes an
 * Intent with an optional "data" string extra. A "listen" request installs one receiver whose
 * filter holds the requested actions. Each matching broadcast is turned into a
 * 'native-receive-broadcast' DOM event on the WebView window, carrying the action and the data
 * decoded as a JSON value where possible. Only one receiver exists at a time, so each listen call
 * replaces the previous action set, and the owner must call unregisterReceiver to detach it.
 */
package org.syvarel.hybridx.handler;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.syvarel.hybridx.HybridBridge;

public class BroadcastManager extends HandlerBase {
    /**
     * Fetched lazily from the activity by whichever of send, listen or unregister runs first; null
     * until then.
     */
    private LocalBroadcastManager localBroadcastManager;
    /**
     * The single active receiver, or null when not listening.
     */
    private BroadcastReceiver receiver;

    public BroadcastManager(Activity activity, WebView webView, HybridBridge.BridgeCallback callback) {
        super(activity, webView, callback);
    }

    /**
     * Sends nothing for a null or empty action. An empty data string is left out of the Intent, so
     * the receiver reads a null extra and the page sees e.data as null.
     */
    private void sendBroadcast(String action, String data) {
        if (action == null || action.isEmpty()) {
            return;
        }

        Intent intent = new Intent(action);
        if (data != null && !data.isEmpty()) {
            intent.putExtra("data", data);
        }

        if (localBroadcastManager == null) {
            localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        }
        localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public void handle(String action, @Nullable JSONObject params) {
        if (params == null) {
            return;
        }

        // optString yields an empty string for a missing key, so a send without "action" is
        // dropped by sendBroadcast.
        if ("send".equals(action)) {
            sendBroadcast(params.optString("action"), params.optString("data"));
        } else if ("listen".equals(action)) {
            registerReceiver(params.optJSONArray("actions"));
        }
    }

    @Override
    public String handleSync(String action, @Nullable JSONObject params) {
        // There are no synchronous actions; every query returns null.
        return null;
    }

    public void unregisterReceiver() {
        if (receiver == null) {
            return;
        }

        if (localBroadcastManager == null) {
            localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        }
        localBroadcastManager.unregisterReceiver(receiver);
        receiver = null;
    }

    /**
     * A missing or empty array is logged and ignored, and any existing receiver stays in place.
     */
    private void registerReceiver(JSONArray actions) {
        if (actions == null || actions.length() == 0) {
            Log.e("BroadcastManager", "cannot call listen() with empty actions");
            return;
        }

        IntentFilter filter = new IntentFilter();
        for (int i = 0; i < actions.length(); i++) {
            filter.addAction(actions.optString(i));
        }
        if (localBroadcastManager == null) {
            localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        }
        // Dropping the old receiver before registering the new one keeps exactly one registration,
        // so actions from an earlier listen call stop being delivered.
        if (receiver != null) {
            localBroadcastManager.unregisterReceiver(receiver);
            receiver = null;
        }

        receiver = new ActionReceiver();
        localBroadcastManager.registerReceiver(receiver, filter);
    }

    private void dispatchEvent(String action, String data) {
        // Skipped once release() has nulled the WebView.
        if (webView != null) {
            // call js
            String script = "javascript:"
                    + "(function(){"
                    + "var e=document.createEvent('HTMLEvents');"
                    + "e.initEvent('native-receive-broadcast',true,true);"
                    + "e.action=%s;"
                    + "e.data=%s;"
                    + "window.dispatchEvent(e);"
                    + "})()";
            // Both values are spliced into the script as JavaScript literals. quote escapes the
            // action so quotes or backslashes in it cannot end the string early.
            String actionLiteral = JSONObject.quote(action == null ? "" : action);
            webView.evaluateJavascript(String.format(script, actionLiteral, toScriptValue(data)), null);
        }
    }

    /**
     * Turns broadcast data into a script literal. JSON objects, arrays, booleans and numbers pass
     * through as themselves, JSON null and a null input give null, and a JSON string is re-quoted.
     * For example, "{\"a\":1}" stays an object literal and "42" becomes the number 42.
     */
    private static String toScriptValue(String data) {
        if (data == null) {
            return "null";
        }
        try {
            Object value = new JSONTokener(data).nextValue();
            if (value instanceof JSONObject || value instanceof JSONArray
                    || value instanceof Boolean || value instanceof Number) {
                return value.toString();
            }
            if (value == JSONObject.NULL) {
                return "null";
            }
            if (value instanceof String) {
                return JSONObject.quote((String) value);
            }
        } catch (JSONException e) {
            // fall through and pass the raw text as a string
        }
        // Reached when parsing throws; the whole raw text becomes one quoted string.
        return JSONObject.quote(data);
    }

    /**
     * Registered only by registerReceiver; forwards every matched broadcast to the page.
     */
    private class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String data = intent.getStringExtra("data");
            dispatchEvent(action, data);
        }
    }
}
