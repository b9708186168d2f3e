/*
 * Routes calls from page script to native handler objects chosen by name. handle and handleSync
 * turn the params string into a JSONObject, or null, and ask getHandler for the handler;
 * getHandler makes each handler once, with the current activity, and keeps it in a map.
 * setActivity must be called before any handler can be made. release shuts down every cached
 * handler, empties the map and drops the activity, so nothing works again until the next
 * setActivity. The map and activity are only touched under this object's lock, because script
 * calls arrive on a thread other than the UI thread.
 */
package org.syvarel.hybridx;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.syvarel.hybridx.handler.BroadcastManager;
import org.syvarel.hybridx.handler.DeviceManager;
import org.syvarel.hybridx.handler.HandlerBase;
import org.syvarel.hybridx.handler.NetworkManager;
import org.syvarel.hybridx.handler.PageManager;
import org.syvarel.hybridx.handler.PluginManager;
import org.syvarel.hybridx.handler.SecurityManager;
import org.syvarel.hybridx.handler.StorageManager;
import org.syvarel.hybridx.handler.TopBarManager;

/**
 * The JavaScript interface on each page's WebView, named {@link #NAME}. The page calls
 * handle(handler, action, paramsJson) or handleSync(handler, action, paramsJson); each handler is
 * made on its first call, with the activity that shows the page.
 */
public class HybridBridge {
    /**
     * Page uses this name both to add and to remove the interface, so both always match.
     */
    public static final String NAME = "HybridBridge";

    /**
     * What the handlers call on the page that holds them.
     */
    public interface BridgeCallback {
        /**
         * The string given to Page.setParams, handed over unparsed.
         */
        String getParams();

        void setRequestCode(int requestCode);

        void setOutputUri(Uri outputUri);

        void startRefresh();

        void stopRefresh();

        void startLoadMore();

        void stopLoadMore();

        void onPageSetFullScreen(boolean fullScreen);

        void onPageEvent(String name, String data);

        void onTopBarShow(boolean animated);

        void onTopBarHide(boolean animated);

        void onTopBarSetTitle(String title, String subTitle);

        void onTopBarSetTitleTabs(JSONArray tabs, int index);

        void onTopBarSetTitleOptions(JSONArray options, int index);

        void onTopBarSetBackgroundColor(String color);

        void onTopBarSetForegroundStyle(String style);

        void onTopBarSetMenuItems();
    }

    private final WebView webView;
    private final BridgeCallback callback;
    /**
     * Null until setActivity and again after release; while it is null, getHandler can make no
     * handler.
     */
    private Activity activity;
    /**
     * At most one handler per name; guarded by this object's lock.
     */
    private final Map<String, HandlerBase> handlers = new HashMap<>();

    HybridBridge(WebView webView, BridgeCallback callback) {
        this.webView = webView;
        this.callback = callback;
    }

    void setActivity(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void handle(String handler, String action, String params) {
        // The call returns nothing, so an unknown handler name or a page not yet attached only
        // leaves a log line.
        HandlerBase handlerBase = getHandler(handler);
        if (handlerBase != null) {
            handlerBase.handle(action, toJson(params));
        }
    }

    @JavascriptInterface
    public String handleSync(String handler, String action, String params) {
        // Returns null both for an unknown or unavailable handler and for a handler that itself
        // returns null; the page cannot tell these apart.
        HandlerBase handlerBase = getHandler(handler);
        if (handlerBase != null) {
            return handlerBase.handleSync(action, toJson(params));
        }
        return null;
    }

    @Nullable
    private static JSONObject toJson(String params) {
        // Null, empty and malformed params all reach the handler as null; only malformed ones are
        // logged.
        if (params == null || params.isEmpty()) {
            return null;
        }
        try {
            return new JSONObject(params);
        } catch (JSONException e) {
            Log.e("HybridBridge", "bad params: " + params);
            return null;
        }
    }

    synchronized HandlerBase getHandler(String name) {
        HandlerBase handler = handlers.get(name);
        // A cached handler is returned before the activity check; a null name returns here,
        // because switching on a null String would throw NullPointerException.
        if (handler != null || name == null) {
            return handler;
        }
        if (activity == null) {
            Log.e("HybridBridge", "page not shown yet, handler " + name + " not available");
            return null;
        }
        // For example, the first handle("storage", ...) makes a StorageManager with the current
        // activity, and later calls reuse it. Handlers already made keep the activity they were
        // built with; a later setActivity affects only handlers made after it.
        switch (name) {
            case "page":
                handler = new PageManager(activity, webView, callback);
                break;
            case "topbar":
                handler = new TopBarManager(activity, webView, callback);
                break;
            case "storage":
                handler = new StorageManager(activity, webView, callback);
                break;
            case "device":
                handler = new DeviceManager(activity, webView, callback);
                break;
            case "network":
                handler = new NetworkManager(activity, webView, callback);
                break;
            case "broadcast":
                handler = new BroadcastManager(activity, webView, callback);
                break;
            case "security":
                handler = new SecurityManager(activity, webView, callback);
                break;
            case "plugin":
                handler = new PluginManager(activity, webView, callback);
                break;
            // Unknown names are not cached, so every call with one logs again.
            default:
                Log.e("HybridBridge", "unknown handler: " + name);
                return null;
        }
        handlers.put(name, handler);
        return handler;
    }

    /**
     * The handler if the page has already used it, else null.
     */
    synchronized HandlerBase findHandler(String name) {
        // Unlike getHandler, never makes a handler, so a caller can look without creating one.
        return handlers.get(name);
    }

    synchronized void release() {
        for (HandlerBase handler : handlers.values()) {
            // Network and broadcast handlers unregister their receivers first; every handler,
            // these included, then gets release.
            if (handler instanceof NetworkManager) {
                ((NetworkManager) handler).unregisterReceiver();
            } else if (handler instanceof BroadcastManager) {
                ((BroadcastManager) handler).unregisterReceiver();
            }
            handler.release();
        }
        // With the map empty and no activity, getHandler returns null until setActivity is called
        // again, and then builds fresh handlers.
        handlers.clear();
        activity = null;
    }
}
