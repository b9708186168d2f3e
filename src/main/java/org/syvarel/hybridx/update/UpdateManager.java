/*
 * Runs the app's update check. init stores the server address and credentials, and may start a
 * background thread that calls checkUpdate. checkUpdate builds a signed query from the installed
 * version, reads the reply and hands the parsed UpdateData to the main thread. There, deliver
 * tells every listener and, when a main update is present, keeps it in pendingUpdate until
 * onActivityResumed takes it and launches UpdateActivity over the resumed activity. init must run
 * before any check, because request reads the context, URL, key and secret that init sets.
 */
package org.syvarel.hybridx.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Asks the update server (GET apiUrl/update) for the newest versions of this app. The request
 * carries appKey, versionName, versionCode and timestamp, signed with
 * sign = hex(HMAC-SHA256(appSecret, "appKey=..&timestamp=..&versionCode=..&versionName=..")).
 * Listeners hear each answer on the main thread; a main update then waits until the next resumed
 * activity shows UpdateActivity.
 */
public class UpdateManager {
    private static final String TAG = "UpdateManager";
    /**
     * Built eagerly, but its fields are only filled by init, so an instance from getInstance
     * cannot request until init has run.
     */
    private static final UpdateManager INSTANCE = new UpdateManager();

    public interface Listener {
        void onUpdate(boolean forceUpdate, UpdateData.UpdateInfo mainUpdateInfo, UpdateData.UpdateInfo patchUpdateInfo);
    }

    /**
     * Copy-on-write, so deliver can iterate on the main thread while another thread adds a
     * listener without a ConcurrentModificationException.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Bound to the main looper, so deliver, and with it every listener call and pendingUpdate
     * write, runs there whichever thread ran checkUpdate.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private String apiUrl;
    private String appKey;
    private String appSecret;
    /**
     * Written by deliver and read then cleared by onActivityResumed. It only ever holds data whose
     * main info is non-null, which onActivityResumed relies on when it reads that info.
     */
    private volatile UpdateData pendingUpdate;

    private UpdateManager() {
    }

    public static UpdateManager getInstance() {
        return INSTANCE;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /**
     * Synchronized with the block in request that reads the context. With autoUpdate the check
     * runs once on a new named thread, and its boolean result is dropped there.
     */
    public synchronized void init(Context context, String apiUrl, String appKey, String appSecret, boolean autoUpdate) {
        this.context = context;
        this.apiUrl = apiUrl;
        this.appKey = appKey;
        this.appSecret = appSecret;
        if (autoUpdate) {
            new Thread(this::checkUpdate, "hybridx-update").start();
        }
    }

    /**
     * Asks the server now, on the calling thread (not the main thread). Returns false when the
     * request fails or the server refuses it.
     */
    public boolean checkUpdate() {
        final UpdateData data;
        try {
            // Any exception from request or parse lands in the catch below, and listeners then
            // hear nothing for this check.
            data = UpdateData.parse(request());
        } catch (Exception e) {
            Log.e(TAG, "update check failed: " + e.getMessage());
            return false;
        }
        // Posting makes deliver run on the main thread later, after this method has already
        // returned true.
        mainHandler.post(() -> deliver(data));
        return true;
    }

    private String request() throws Exception {
        String versionName;
        int versionCode;
        synchronized (this) {
            // Read under the same lock as init's assignments; versionCode is the int field of
            // PackageInfo.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
        }
        // Millisecond epoch time, so the signed text differs between requests.
        String timestamp = String.valueOf(System.currentTimeMillis());
        // Keys are in alphabetical order, and the string signed is the exact encoded query sent,
        // so the server can rebuild it. For example, key a, time 1000, code 3 and name 1.0 give
        // appKey=a&timestamp=1000&versionCode=3&versionName=1.0.
        String query = "appKey=" + Uri.encode(appKey) + "&timestamp=" + timestamp
                + "&versionCode=" + versionCode + "&versionName=" + Uri.encode(versionName);
        String sign = sign(appSecret, query);
        // The signature is plain hex, so it is appended without URL encoding.
        HttpURLConnection connection = (HttpURLConnection) new URL(apiUrl + "/update?" + query + "&sign=" + sign).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            int status = connection.getResponseCode();
            // Codes of 400 and above are read from the error stream, so the server's body still
            // reaches parse.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // getErrorStream can return null; the null check then yields an empty body instead of
            // an exception.
            while (in != null && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoded only after every chunk is collected, so a multi-byte UTF-8 character split
            // across two 4096-byte reads stays whole.
            return out.toString("UTF-8");
        } finally {
            // Runs on success and on exception alike.
            connection.disconnect();
        }
    }

    /**
     * Hex HMAC-SHA256 of text keyed with secret, as the update server checks it.
     */
    public static String sign(String secret, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        // The key is the secret's UTF-8 bytes, and the same HMAC name is used for both Mac and
        // key.
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
            // Each byte becomes two lower-case hex digits; for example, byte -1 gives ff. A
            // 32-byte MAC therefore yields 64 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private void deliver(UpdateData data) {
        // A reply with only a patch still reaches listeners but never opens UpdateActivity. A
        // newer main update replaces one that has not been shown yet.
        if (data.getMainInfo() != null) {
            pendingUpdate = data;
        }
        for (Listener listener : listeners) {
            listener.onUpdate(data.isForceUpdate(), data.getMainInfo(), data.getPatchInfo());
        }
    }

    /**
     * Shows UpdateActivity over the resumed activity while a main update waits (once per update);
     * ActivityLifecycleTracker never passes UpdateActivity itself.
     */
    public void onActivityResumed(Activity activity) {
        UpdateData data = pendingUpdate;
        if (data == null) return;
        // Cleared before the launch, so later resumes do not show the same update again.
        pendingUpdate = null;
        UpdateData.UpdateInfo info = data.getMainInfo();
        Intent intent = new Intent(activity, UpdateActivity.class);
        intent.putExtra(UpdateActivity.EXTRA_NAME, info.getName());
        intent.putExtra(UpdateActivity.EXTRA_DESC, info.getDesc());
        intent.putExtra(UpdateActivity.EXTRA_URL, info.getUrl());
        intent.putExtra(UpdateActivity.EXTRA_FORCE, data.isForceUpdate());
        activity.startActivity(intent);
    }
}
