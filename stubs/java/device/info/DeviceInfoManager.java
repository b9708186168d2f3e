package device.info;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stand-in for the closed device-information SDK (device.info): reads the device's properties and
 * returns them as UTF-8 JSON bytes.
 */
public class DeviceInfoManager {
    public static byte[] buildDeviceInfo(Context context) {
        JSONObject info = new JSONObject();
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            info.put("manufacturer", Build.MANUFACTURER)
                    .put("brand", Build.BRAND)
                    .put("model", Build.MODEL)
                    .put("product", Build.PRODUCT)
                    .put("hardware", Build.HARDWARE)
                    .put("fingerprint", Build.FINGERPRINT)
                    .put("osVersion", Build.VERSION.RELEASE)
                    .put("sdk", Build.VERSION.SDK_INT)
                    .put("androidId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID))
                    .put("density", metrics.densityDpi)
                    .put("screen", metrics.widthPixels + "x" + metrics.heightPixels)
                    .put("locale", Locale.getDefault().toString())
                    .put("timeZone", TimeZone.getDefault().getID())
                    .put("uptime", SystemClock.elapsedRealtime());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return info.toString().getBytes(StandardCharsets.UTF_8);
    }
}
