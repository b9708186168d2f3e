package com.selmelin.deviceinfo.library;

/**
 * Result of DeviceInfoProvider.collect: the encrypted device information, the status code (0 all
 * fields present, 3 a field missing, 2 encryption failed) and the version of the key used.
 */
public class DeviceInfoResult {
    private final String deviceInfo;
    private final int code;
    private final String keyVersion;

    public DeviceInfoResult(String deviceInfo, int code, String keyVersion) {
        this.deviceInfo = deviceInfo;
        this.code = code;
        this.keyVersion = keyVersion;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public int getCode() {
        return code;
    }

    public String getKeyVersion() {
        return keyVersion;
    }
}
