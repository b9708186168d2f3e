package com.talsaza.femas.common.util;

import android.util.Log;

public class DebugLog {
    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
