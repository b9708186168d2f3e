/*
 * Derives a device identifier once and caches it in private shared preferences, and reads asset
 * files as UTF-8 text. computeDeviceId returns the cached value if there is one and builds a new
 * one only when it is missing or empty. The new value is the upper-case MD5 hex digest of a UUID.
 * That UUID comes from the lengths of build properties and the serial, or is random when the
 * serial is unavailable. readAsset streams an asset into a string.
 */
package com.talsaza.femas.authen;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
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
    public static String computeDeviceId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("hybridx_user_prefs", Context.MODE_PRIVATE);
        String deviceId = sharedPreferences.getString("hybridx_device_id", "");
        if (TextUtils.isEmpty(deviceId)) {
            // Each Build string adds the last decimal digit of its length, so the result is "35"
            // followed by 13 digits; a BRAND of "google" (6 characters) adds 6.
            String buildDigits = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) + (Build.USER.length() % 10);
            String serial = "serial";
            try {
                // SERIAL is read by reflection; any failure leaves the placeholder "serial", which
                // selects the random UUID below.
                serial = Build.class.getField("SERIAL").get(null).toString();
            } catch (Exception unused) {
            }
            // The same build digits and serial always hash to the same UUID, while the random
            // branch gives a new value each time and persists only through the cache.
            String uuid = (serial.equals("serial") || serial.equals("unknown")) ? UUID.randomUUID().toString() : new UUID(buildDigits.hashCode(), serial.hashCode()).toString();
            String md5Hex = "";
            if (uuid != null && !uuid.isEmpty()) {
                try {
                    MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                    messageDigest.update(uuid.getBytes(), 0, uuid.length());
                    byte[] digest = messageDigest.digest();
                    StringBuilder sb = new StringBuilder();
                    for (byte b : digest) {
                        int value = b & 0xff;
                        // Values 0 to 15 print as one hex digit, so the leading zero keeps every
                        // byte at two characters; 0x0a becomes "0a", giving 32 characters for the
                        // digest.
                        if (value <= 15) {
                            sb.append("0");
                        }
                        sb.append(Integer.toHexString(value));
                    }
                    md5Hex = sb.toString();
                } catch (NoSuchAlgorithmException unused2) {
                }
            }
            // If MD5 is unavailable, md5Hex stays empty and an empty id is stored, so the next
            // call treats it as missing and computes again.
            deviceId = md5Hex.toUpperCase();
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString("hybridx_device_id", deviceId);
            // apply writes to disk in the background, but the in-memory preferences already return
            // the new value to later calls.
            edit.apply();
        }
        return deviceId;
    }

    /**
     * Returns the whole asset as UTF-8 text, or null if it cannot be opened.
     */
    public static String readAsset(Context context, String fileName) {
        String content = null;
        InputStream inputStream;
        try {
            inputStream = context.getAssets().open(fileName, AssetManager.ACCESS_BUFFER);
        } catch (IOException e) {
            e.printStackTrace();
            return content;
        }
        if (inputStream != null) {
            StringWriter stringWriter = new StringWriter();
            try {
                char[] buffer = new char[1024];
                // Characters are read 1024 at a time until read returns -1, decoding the bytes as
                // UTF-8.
                Reader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                while (true) {
                    int read = bufferedReader.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    stringWriter.write(buffer, 0, read);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // whatever was read before a failure is still returned
            content = stringWriter.toString();
        }
        // The stream is closed even after a read error, because read errors are caught above
        // instead of leaving the method.
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return content;
    }
}
