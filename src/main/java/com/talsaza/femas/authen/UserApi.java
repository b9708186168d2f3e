/*
 * Process-wide holder for authentication data that loads two public key PEM assets and the device
 * id when it is constructed. The getters pass these, with a company and date, to native methods
 * from the deepauthen library to produce encrypted strings. Callers get the shared object through
 * getInstance. The getters call initAuthInfo again while a key or the device id is still null, and
 * return an empty string when inputs are missing.
 */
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
        // The native methods below can only run once this library has loaded, which happens when
        // the class is initialised.
        System.loadLibrary("deepauthen");
    }

    /**
     * Only the context passed on first creation is used; later arguments are ignored once the
     * instance exists.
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
        // Holding the application context instead of the caller's keeps a short-lived context such
        // as an activity from being retained.
        this.appContext = context.getApplicationContext();
        initAuthInfo(this.appContext);
    }

    public final void initAuthInfo(Context context) {
        this.tradePublicKey = AuthenUtil.readAsset(context, "sdk_pub_trade.pem");
        this.marketPublicKey = AuthenUtil.readAsset(context, "sdk_pub_market.pem");
        this.deviceId = AuthenUtil.computeDeviceId(context);
        Log.d("UserApi", "initFileInfo mDeviceId: " + this.deviceId);
    }

    public final native String encryptTradeInfo(String publicKey, String deviceId, String company, String date);

    public final native String encryptMarketInfo(String publicKey, String deviceId, String company, String date);

    public final native String encryptInfo(String publicKey, String text);

    public String encrypt(String text) {
        if (this.appContext == null) {
            return "";
        }
        // The login key is read from assets on every call rather than cached in a field.
        return encryptInfo(AuthenUtil.readAsset(this.appContext, "pub_trade_login.pem"), text);
    }
    public String getDeviceId() {
        if (this.deviceId == null) {
            if (this.appContext == null) {
                return "";
            }
            this.deviceId = AuthenUtil.computeDeviceId(this.appContext);
        }
        return this.deviceId;
    }
    public String getTradeAuthenInfo(String company, String date) {
        String authenInfo = "";
        if (this.appContext != null && company != null && date != null) {
            // A failed asset read leaves a field null, so the reads and the device id are retried
            // once before an empty string is returned.
            if (this.tradePublicKey == null || this.deviceId == null) {
                initAuthInfo(this.appContext);
            }
            if (this.tradePublicKey != null && this.deviceId != null) {
                authenInfo = encryptTradeInfo(this.tradePublicKey, this.deviceId, company, date);
            }
        }
        return authenInfo;
    }
    public String getMarketAuthenInfo(String company, String date) {
        String authenInfo = "";
        if (this.appContext != null && company != null && date != null) {
            // Like the trade path, this reloads all fields, including the trade key, when the
            // market key or device id is missing.
            if (this.marketPublicKey == null || this.deviceId == null) {
                initAuthInfo(this.appContext);
            }
            if (this.marketPublicKey != null && this.deviceId != null) {
                authenInfo = encryptMarketInfo(this.marketPublicKey, this.deviceId, company, date);
            }
        }
        return authenInfo;
    }
}
