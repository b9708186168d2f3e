/*
 * Reads typed values from the application's manifest meta-data, falling back to a given default.
 * Both methods follow one pattern: fetch ApplicationInfo with GET_META_DATA, and return the
 * default if that lookup throws, if there is no meta-data bundle, or if the key is absent.
 */
package com.talsaza.femas.open.plugin;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 配置获取
 */
public class MetaDataUtil {
    public static String getMetaString(Application application, String key, String defValue) {
        ApplicationInfo appInfo;
        try {
            appInfo = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
        } catch (Exception e) {
            return defValue;
        }
        if (appInfo.metaData != null) {
            // Bundle.getString returns defValue when the key is missing or maps to null.
            return appInfo.metaData.getString(key, defValue);
        }
        return defValue;
    }

    public static boolean getMetaBoolean(Application application, String key, boolean defValue) {
        ApplicationInfo appInfo;
        try {
            appInfo = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
        } catch (Exception e) {
            return defValue;
        }
        if (appInfo.metaData != null) {
            // A key that holds a non-boolean value also yields defValue.
            return appInfo.metaData.getBoolean(key, defValue);
        }
        return defValue;
    }
}
