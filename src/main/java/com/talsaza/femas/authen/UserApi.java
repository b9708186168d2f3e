package com.talsaza.femas.authen;

import android.content.Context;
import android.util.Log;

public class UserApi {
    public final Context appContext;
    public String deviceId;
    public String marketPublicKey;
    public String tradePublicKey;
    public static UserApi instance = null;
    static {
        System.loadLibrary("deepauthen");
    }

    /**
     * Lazy singleton: only the first context passed is used, and later calls return the same
     * instance whatever context they pass.
     */
    public static UserApi getInstance(Context context) {
        if (instance == null) {
            synchronized (UserApi.class) {
                if (instance == null) {
                    instance = new UserApi(context);
                }
            }
        }
        return instance;
    }

    public UserApi(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter context cannot be null");
        }
        // Keeps the application context rather than the caller's, so the singleton does not hold
        // on to an Activity.
        Context applicationContext = context.getApplicationContext();
        this.appContext = applicationContext;
        initAuthInfo(applicationContext);
    }

    /**
     * Either key is null when its asset cannot be opened; the getters below call this again while
     * a key or the device id is still null.
     */
    public final void initAuthInfo(Context context) {
        this.tradePublicKey = AuthenUtil.readAsset(context, "sdk_pub_trade.pem");
        this.marketPublicKey = AuthenUtil.readAsset(context, "sdk_pub_market.pem");
        this.deviceId = AuthenUtil.computeDeviceId(context);
        Log.d("UserApi", "initFileInfo mDeviceId: " + this.deviceId);
    }

    public final native String encryptTradeInfo(String str, String str2, String str3, String str4);

    public final native String encryptMarketInfo(String str, String str2, String str3, String str4);

    public final native String encryptInfo(String str, String str2);

    /**
     * Reads the login key from assets on every call; returns "" only when there is no context.
     */
    public String encrypt(String str) {
        Context context = this.appContext;
        if (context == null) {
            return "";
        }
        return encryptInfo(AuthenUtil.readAsset(context, "pub_trade_login.pem"), str);
    }
    public String getDeviceId() {
        if (this.deviceId == null) {
            Context context = this.appContext;
            if (context == null) {
                return "";
            }
            this.deviceId = AuthenUtil.computeDeviceId(context);
        }
        return this.deviceId;
    }
    /**
     * Returns "" when either argument is null, or when the key or device id is still null after
     * one reload.
     */
    public String getTradeAuthenInfo(String str, String str2) {
        String str3 = "";
        if (this.appContext != null && str != null && str2 != null) {
            if (this.tradePublicKey == null || this.deviceId == null) {
                initAuthInfo(this.appContext);
            }
            String str4 = this.tradePublicKey;
            if (str4 != null) {
                String str5 = this.deviceId;
                if (str5 != null) {
                    str3 = encryptTradeInfo(str4, str5, str, str2);
                }
            }
        }
        return str3;
    }
    /**
     * Same rules as the trade variant, using the market key.
     */
    public String getMarketAuthenInfo(String str, String str2) {
        String str3 = "";
        if (this.appContext != null && str != null && str2 != null) {
            if (this.marketPublicKey == null || this.deviceId == null) {
                initAuthInfo(this.appContext);
            }
            String str4 = this.marketPublicKey;
            if (str4 != null) {
                String str5 = this.deviceId;
                if (str5 != null) {
                    str3 = encryptMarketInfo(str4, str5, str, str2);
                }
            }
        }
        return str3;
    }
}
