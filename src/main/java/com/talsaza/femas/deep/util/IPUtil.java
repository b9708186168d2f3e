package com.talsaza.femas.deep.util;

import android.content.Context;

import com.selmelin.deviceinfo.library.DeviceInfoProvider;

public class IPUtil {
    /**
     * The device's IP address on the active mobile or Wi-Fi network, or null; the same address
     * that DeviceInfoProvider collects.
     */
    public static String getIPAddress(Context context) {
        return DeviceInfoProvider.getInstance(context).getIpAddress();
    }
}
