package com.talsaza.femas.deep.util;

import android.content.Context;

import com.selmelin.deviceinfo.library.DeviceInfoProvider;

public class MacUtil {
    /**
     * The MAC address of the interface owning ip, else of the device's other sources; the same
     * address that DeviceInfoProvider collects.
     */
    public static String getMacAddress(Context context, String ip) {
        return DeviceInfoProvider.getInstance(context).resolveMacAddress(ip);
    }
}
