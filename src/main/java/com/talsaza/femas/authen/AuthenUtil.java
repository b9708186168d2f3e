package com.talsaza.femas.authen;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class AuthenUtil {
    /**
     * The id is made once and cached in preferences, so later calls return the stored value even
     * if the build fields change.
     */
    public static String computeDeviceId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("hybridx_user_prefs", 0);
        String string = sharedPreferences.getString("hybridx_device_id", "");
        if (TextUtils.isEmpty(string)) {
            // "35" followed by 13 digits, each a field length mod 10; for example, a BOARD of
            // length 12 gives the digit 2.
            String str = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) + (Build.USER.length() % 10);
            String str2 = "serial";
            try {
                str2 = Build.class.getField("SERIAL").get(null).toString();
            } catch (Exception unused) {
            }
            // Without a readable serial, a random UUID is used, so the id then stays the same only
            // through the stored preference.
            String uuid = (str2.equals("serial") || str2.equals("unknown")) ? UUID.randomUUID().toString() : new UUID(str.hashCode(), str2.hashCode()).toString();
            String str3 = "";
            if (uuid != null && !uuid.isEmpty()) {
                try {
                    MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                    // A UUID string is ASCII, so its char count equals its byte count (36).
                    messageDigest.update(uuid.getBytes(), 0, uuid.length());
                    byte[] digest = messageDigest.digest();
                    StringBuilder sb = new StringBuilder();
                    for (byte b2 : digest) {
                        int i = b2 & 0xff;
                        // Pads single-digit bytes, e.g. 0x0a becomes "0a", so the digest is always
                        // 32 hex chars.
                        if (i <= 15) {
                            sb.append("0");
                        }
                        sb.append(Integer.toHexString(i));
                    }
                    str3 = sb.toString();
                } catch (NoSuchAlgorithmException unused2) {
                }
            }
            // If MD5 is unavailable this stores "", and the isEmpty check makes the next call
            // build the id again.
            string = str3.toUpperCase();
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString("hybridx_device_id", string);
            edit.apply();
        }
        return string;
    }

    /**
     * Returns the whole asset as UTF-8 text, or null if it cannot be opened. Mode 3 is
     * AssetManager.ACCESS_BUFFER.
     */
    public static String readAsset(Context context, String str) {
        String str2 = null;
        InputStream inputStream;
        try {
            inputStream = context.getAssets().open(str, 3);
        } catch (IOException e) {
            e.printStackTrace();
            return str2;
        }
        if (inputStream != null) {
            StringWriter stringWriter = new StringWriter();
            try {
                char[] cArr = new char[1024];
                Reader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                while (true) {
                    int read = bufferedReader.read(cArr);
                    if (read == -1) {
                        break;
                    }
                    stringWriter.write(cArr, 0, read);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // whatever was read before a failure is still returned
            str2 = stringWriter.toString();
        }
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return str2;
    }
}
