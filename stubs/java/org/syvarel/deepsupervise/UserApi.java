package org.syvarel.deepsupervise;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Stand-in for the closed supervision SDK (org.syvarel.deepsupervise): collects the device's
 * system information on a background thread and reports it on the main thread as JSON, one
 * onPrepared per property and onCompleted(0, json) at the end (onCompleted(-1, message) on error).
 */
public class UserApi {
    public interface Listener {
        void onPrepared(int idx, String msg);

        void onCompleted(int state, String msg);
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private UserApi(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * A new collector for the context each time; it holds no state between calls.
     */
    public static UserApi getInstance(Context context) {
        return new UserApi(context);
    }

    public void cffexit_staticGetSystemInfo(final Listener listener) {
        new Thread(() -> {
            JSONObject info = new JSONObject();
            try {
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
                ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memory);
                TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                Object[] properties = {
                        "manufacturer", Build.MANUFACTURER,
                        "brand", Build.BRAND,
                        "model", Build.MODEL,
                        "device", Build.DEVICE,
                        "osVersion", Build.VERSION.RELEASE,
                        "sdk", Build.VERSION.SDK_INT,
                        "androidId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID),
                        "screen", metrics.widthPixels + "x" + metrics.heightPixels,
                        "totalMemory", memory.totalMem,
                        "operator", telephony.getNetworkOperatorName(),
                        "locale", Locale.getDefault().toString(),
                        "timeZone", TimeZone.getDefault().getID()};
                for (int i = 0; i < properties.length; i += 2) {
                    info.put((String) properties[i], properties[i + 1]);
                    final int idx = i / 2;
                    final String name = (String) properties[i];
                    mainHandler.post(() -> listener.onPrepared(idx, name));
                }
                mainHandler.post(() -> listener.onCompleted(0, info.toString()));
            } catch (JSONException | RuntimeException e) {
                mainHandler.post(() -> listener.onCompleted(-1, e.toString()));
            }
        }).start();
    }
}
