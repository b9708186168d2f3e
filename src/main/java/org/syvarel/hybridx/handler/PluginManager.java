/*
 * Runs native plugins requested by the page. execute loads a Plugin class by name, caches one
 * instance per class name, and calls its execute with a per-call context that carries the page's
 * callback id. destroy calls the cached plugin's destroy and forgets it. Execution is posted to
 * the WebView so plugins run on the UI thread, and lookup or execution failures go back through
 * the context as a failed result.
 */
package org.syvarel.hybridx.handler;

import android.app.Activity;
import android.util.Log;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import java.util.HashMap;

import org.json.JSONObject;
import org.syvarel.hybridx.HybridBridge;
import org.syvarel.hybridx.plugin.Plugin;
import org.syvarel.hybridx.plugin.PluginCallContext;

public class PluginManager extends HandlerBase {
    /**
     * Keyed by fully qualified class name. Only plugins that were constructed successfully are
     * stored, and they stay until destroy is called for that name.
     */
    private HashMap<String, Plugin> pluginInstances;

    public PluginManager(Activity activity, WebView webView, HybridBridge.BridgeCallback callback) {
        super(activity, webView, callback);
        pluginInstances = new HashMap<>();
    }

    @Override
    public void handle(String action, @Nullable JSONObject params) {
        if (params == null) {
            return;
        }
        if ("execute".equals(action)) {
            postExecute(params.optString("className"), params.optString("action"),
                    params.optString("params"), params.optString("callback"));
        } else if ("destroy".equals(action)) {
            destroyPlugin(params.optString("className"));
        }
    }

    @Override
    public String handleSync(String action, @Nullable JSONObject params) {
        return null;
    }

    private void postExecute(String className, String action, String params, String callback) {
        Log.d("PluginManager", "execute()");
        webView.post(() -> executePlugin(callback, className, action, params));
    }

    /**
     * A fresh PluginCallContext is made for every call, even when the plugin instance is reused,
     * so each result goes to that call's callback.
     */
    private void executePlugin(String callback, String className, String action, String params) {
        // create a plugin call context
        PluginCallContext context = new PluginCallContext(activity, webView, callback);

        // create a plugin instance
        Plugin plugin = null;
        if (pluginInstances.containsKey(className)) {
            plugin = pluginInstances.get(className);
        } else {
            try {
                // Only a Plugin class is initialised and constructed.
                Class<?> clazz = Class.forName(className, false, PluginManager.class.getClassLoader());
                if (Plugin.class.isAssignableFrom(clazz)) {
                    // Needs an accessible no-argument constructor. Any failure leaves plugin null,
                    // which is then reported as not found.
                    plugin = (Plugin) clazz.newInstance();
                    pluginInstances.put(className, plugin);
                }
            } catch (Exception e) {
                Log.e("PluginManager", Log.getStackTraceString(e));
            }
        }

        if (plugin == null) {
            String error = String.format("Plugin: %s not found", className);
            Log.e("PluginManager", error);
            context.sendResult(false, error);
            return;
        }

        // execute action
        try {
            // Only exceptions thrown during this call are caught and reported; the plugin sends
            // its own results through the context.
            plugin.execute(context, action, params);
        } catch (Exception e) {
            String error = String.format("Plugin: %s execute error: %s", className, e.getMessage());
            Log.e("PluginManager", error);
            context.sendResult(false, error);
        }
    }

    /**
     * Unknown names are ignored. After removal, the next execute for this name builds a new
     * instance.
     */
    private void destroyPlugin(String className) {
        if (pluginInstances.containsKey(className)) {
            Plugin plugin = pluginInstances.get(className);
            if (plugin != null) {
                plugin.destroy();
            }
            pluginInstances.remove(className);

        }
    }
}
