/*
 * Serves the page's clipboard and device-identity requests. copy is asynchronous and runs on the
 * UI thread, while paste and getDeviceId answer synchronously. The device id is computed once,
 * hashed, upper-cased and stored in the private "hybridx_user_prefs" preferences. Later calls
 * return the stored value until the app's data is cleared.
 */
package org.syvarel.hybridx.handler;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import java.lang.reflect.Field;
import java.util.UUID;

import org.json.JSONObject;
import org.syvarel.hybridx.HybridBridge;
import org.syvarel.hybridx.utils.HashUtil;

public class DeviceManager extends HandlerBase {
    public DeviceManager(Activity activity, WebView webView, HybridBridge.BridgeCallback callback) {
        super(activity, webView, callback);
    }

    /**
     * Posting to the WebView moves the clipboard write onto the UI thread instead of the bridge's
     * calling thread.
     */
    private void copyOnUiThread(String text) {
        webView.post(() -> copyText(text));
    }

    private void copyText(String text) {
        ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("text", text);
        if (clipboardManager != null) {
            clipboardManager.setPrimaryClip(clipData);
        }
    }

    /**
     * Concatenates the text of every item in the primary clip with no separator. Returns an empty
     * string when there is no clip.
     */
    private String readClipboard() {
        String text = "";
        ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null && clipboardManager.hasPrimaryClip()) {
            ClipData clipData = clipboardManager.getPrimaryClip();
            if (clipData != null) {
                int len = clipData.getItemCount();
                for (int i = 0; i < len; i++) {
                    text += clipData.getItemAt(i).getText();
                }
            }
        }
        return text;
    }

    @Override
    public void handle(String action, @Nullable JSONObject params) {
        if (params == null) {
            return;
        }

        if ("copy".equals(action)) {
            copyOnUiThread(params.optString("text"));
        }
    }

    @Override
    public String handleSync(String action, @Nullable JSONObject params) {
        if ("paste".equals(action)) {
            return readClipboard();
        } else if ("getDeviceId".equals(action)) {
            return getDeviceId();
        }
        return null;
    }

    /**
     * Returns the stored id when present. Otherwise it builds one from build properties and the
     * serial, then hashes and saves it.
     */
    private String getDeviceId() {
        SharedPreferences prefs = activity.getSharedPreferences("hybridx_user_prefs", Context.MODE_PRIVATE);
        String deviceId = prefs.getString("hybridx_device_id", "");
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }

        // one digit per build property, appended to the prefix
        String id = "35" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.CPU_ABI.length() % 10
                + Build.DEVICE.length() % 10 + Build.DISPLAY.length() % 10 + Build.HOST.length() % 10
                + Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10
                + Build.PRODUCT.length() % 10 + Build.TAGS.length() % 10 + Build.TYPE.length() % 10
                + Build.USER.length() % 10;

        // Keeps the literal "serial" if reading Build.SERIAL by reflection throws. That value,
        // like "unknown", switches to a random UUID below, so the id then differs per install.
        String serial = "serial";
        try {
            Field field = Build.class.getField("SERIAL");
            serial = field.get(null).toString();
        } catch (Exception e) {
            Log.e("DeviceManager", Log.getStackTraceString(e));
        }

        // The digit string is "35" followed by one digit per build property, each being that
        // property's length mod 10; a BRAND of 6 characters contributes 6, and a MODEL of 12
        // characters contributes 2.
        String hashId;
        if ("serial".equals(serial) || "unknown".equals(serial)) {
            hashId = UUID.randomUUID().toString();
        } else {
            // The UUID's two halves come from the hash codes of the digit string and of the
            // serial, so the same properties and serial always give the same id.
            hashId = new UUID(id.hashCode(), serial.hashCode()).toString();
        }
        hashId = HashUtil.hash(hashId);
        // Upper-cased before storing, so the first call and later cached calls return the same
        // form.
        hashId = hashId.toUpperCase();

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("hybridx_device_id", hashId);
        // apply writes in the background; the id is returned without waiting for the write.
        editor.apply();
        return hashId;
    }
}
