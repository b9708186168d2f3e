/*
 * Gathers device information plus the host's IP and MAC address for a caller, after checking
 * runtime permissions, and hands the result to a single stored IFmDeepListener. getDeepInfo first
 * tests the combined phone and network/location permission set. If any permission is missing, it
 * reports failure through the listener and asks the user via EasyPermissions; otherwise it picks
 * one of three collectors by the type string. Every collector ends in notifyListener, which adds
 * IP and MAC and wraps the data in a DeepSupervise bean. The listener field is shared state set by
 * getDeepInfo, so a later call redirects results still pending from an earlier one.
 */
package com.talsaza.femas.deep.api;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.selmelin.deviceinfo.library.DeviceInfoProvider;
import com.selmelin.deviceinfo.library.DeviceInfoResult;
import com.talsaza.femas.deep.bean.DeepSupervise;
import com.talsaza.femas.deep.util.IPUtil;
import com.talsaza.femas.deep.util.MacUtil;

import java.util.Arrays;

import org.syvarel.deepsupervise.UserApi;

import device.info.DeviceInfoManager;
import pub.devrel.easypermissions.EasyPermissions;

public class FemasDeepApi {

    private static final String TAG = FemasDeepApi.class.getSimpleName();

    /**
     * Result codes of checkPermissions: 1 and 2 name which of the two permission groups is
     * missing, and 3 means both are missing.
     */
    public static final byte HAS_ALL_PERMISSIONS = 0;
    public static final byte NO_PHONE_PERMISSIONS = 1;
    public static final byte NO_LOCATION_PERMISSIONS = 2;
    public static final byte NO_ALL_PERMISSIONS = 3;

    private final Context context;
    /**
     * Set by getDeepInfo and read by notifyListener when a collector finishes; while it is null,
     * results are built but dropped.
     */
    private IFmDeepListener listener;

    public FemasDeepApi(Context context) {
        this.context = context;
    }

    /**
     * 重新请求权限
     *
     * @param activity activity
     */
    public void requestPermissions(Activity activity) {
        String[] perms = getAllPermissions();
        requestPermissionsWithRationale(activity, perms);
    }

    /**
     * 检查是否获取权限
     *
     * @return 权限检查结果
     */
    public byte checkPermissions() {
        String[] perPhone = getPhonePermissions();
        String[] perLocation = getOptionalPermissions();
        // A group counts as granted only when every permission in it is held, so one missing entry
        // such as ACCESS_COARSE_LOCATION marks the whole group missing.
        boolean hasPhonePermissions = hasPermissions(perPhone);
        boolean hasLocationPermissions = hasPermissions(perLocation);

        // Example: phone granted but location missing skips the first two branches, fails the
        // third test, and returns NO_LOCATION_PERMISSIONS (2).
        if (!hasPhonePermissions && !hasLocationPermissions) {
            return NO_ALL_PERMISSIONS;
        } else if (hasPhonePermissions && hasLocationPermissions) {
            return HAS_ALL_PERMISSIONS;
        } else if (!hasPhonePermissions) {
            return NO_PHONE_PERMISSIONS;
        } else {
            return NO_LOCATION_PERMISSIONS;
        }
    }

    public void getDeepInfo(final Activity activity, String type, final IFmDeepListener listener) {
        // Stored before the permission check so that both the noPermissions failure below and any
        // later collector result reach this listener.
        this.listener = listener;
        String[] perms = getAllPermissions();

        // Needs every permission of both groups, so a partial grant also takes this branch.
        if (!hasPermissions(perms)) {
            if (this.listener != null) {
                // Reports failure with the message "noPermissions" and no data, then starts the
                // request; collection is not retried after the user answers.
                this.listener.callBack(false, "noPermissions", null);
            }
            requestPermissionsWithRationale(activity, perms);
        } else {
            // The type string chooses the collector; any other value, including null, falls
            // through to the background task.
            if ("432".equals(type) || "411".equals(type)) {
                collectSelmeLinInfo(context);
            } else if ("111".equals(type)) {
                fetchSystemInfo(context);
            } else {
                new CollectInfoTask().execute();
            }
        }
    }

    /**
     * Inner class that keeps the outer instance so it can reach context and notifyListener; the
     * lint warning about this is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    private class CollectInfoTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            // Runs off the main thread; the raw bytes are Base64-encoded without line breaks
            // (NO_WRAP) so they fit in a single string field.
            byte[] bytes = DeviceInfoManager.buildDeviceInfo(context);
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        }

        @Override
        protected void onPostExecute(String deviceInfo) {
            // Runs on the main thread after doInBackground; a null key version and code -1 mark
            // this path, as in fetchSystemInfo.
            notifyListener(deviceInfo, null, -1);
            Log.d(TAG, "CTP");
        }
    }

    // 使用 EasyPermissions 请求权限
    private void requestPermissionsWithRationale(Activity activity, String[] perms) {
        // 112 is the request code the host Activity receives in its permission result callback.
        EasyPermissions.requestPermissions(activity, "应用需要访问您的设备信息以便进行穿透式监管信息采集", 112, perms);
    }

    private String[] getOptionalPermissions() {
        return new String[]{
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION};
    }

    private String[] getPhonePermissions() {
        return new String[]{Manifest.permission.READ_PHONE_STATE};
    }

    // 使用 EasyPermissions 判断权限
    private boolean hasPermissions(String[] perms) {
        return EasyPermissions.hasPermissions(context, perms);
    }

    /**
     * SelmeLin 设备信息采集
     *
     * @param context 上下文
     */
    private void collectSelmeLinInfo(Context context) {
        // Runs synchronously on the calling thread, so the listener fires before getDeepInfo
        // returns.
        DeviceInfoResult info = DeviceInfoProvider.getInstance(context).collect(0, 0);
        notifyListener(info.getDeviceInfo(), info.getKeyVersion(), info.getCode());
        Log.d(TAG, "SelmeLin");
    }

    /**
     * 通知监听
     *
     * @param deviceInfo 设备信息
     * @param keyVersion 版本
     * @param code       code
     */
    private void notifyListener(String deviceInfo, String keyVersion, int code) {
        // The IP is looked up first because MacUtil takes it as an input.
        String ip = IPUtil.getIPAddress(context);
        String mac = MacUtil.getMacAddress(context, ip);
        DeepSupervise deepSupervise = new DeepSupervise(ip, mac, deviceInfo);
        deepSupervise.setKeyVersion(keyVersion);
        deepSupervise.setCode(code);
        // The bean is built even when no listener is set; this path always reports success, with
        // no message.
        if (this.listener != null) {
            this.listener.callBack(true, null, deepSupervise);
        }
    }

    /**
     * 通过 UserApi 获取系统信息
     *
     * @param context context
     */
    private void fetchSystemInfo(Context context) {
        // The result arrives asynchronously through onCompleted, and its message string is passed
        // on as the device info.
        UserApi.getInstance(context).cffexit_staticGetSystemInfo(new UserApi.Listener() {
            @Override
            public void onPrepared(int idx, String msg) {

            }

            @Override
            public void onCompleted(int state, String msg) {
                notifyListener(msg, null, -1);
                Log.d(TAG, "Femas");
            }
        });
    }

    /**
     * 获取所有权限
     *
     * @return 权限 String 数组
     */
    private String[] getAllPermissions() {
        String[] perPhone = getPhonePermissions();
        String[] perLocation = getOptionalPermissions();
        // Concatenates the phone group, then the network/location group: 1 + 4 = 5 entries, with
        // READ_PHONE_STATE first.
        int perLength = perPhone.length + perLocation.length;
        // copyOf pads the tail with nulls, which the arraycopy then overwrites.
        String[] perms = Arrays.copyOf(perPhone, perLength);
        System.arraycopy(perLocation, 0, perms, perPhone.length, perLocation.length);
        return perms;
    }

}
