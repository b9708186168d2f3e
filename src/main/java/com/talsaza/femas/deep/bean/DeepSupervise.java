package com.talsaza.femas.deep.bean;

/**
 * Supervision data sent with the trade login: the device's IP and MAC, the collected device
 * information, and the key version and status code of the collector (null and -1 when the
 * collector has none).
 */
public class DeepSupervise {
    private String ip;
    private String mac;
    private String collectInfo;
    private String keyVersion;
    private int code;

    public DeepSupervise(String ip, String mac, String collectInfo) {
        this.ip = ip;
        this.mac = mac;
        this.collectInfo = collectInfo;
    }

    public String getIp() {
        return ip;
    }

    public String getMac() {
        return mac;
    }

    public String getCollectInfo() {
        return collectInfo;
    }

    public void setKeyVersion(String keyVersion) {
        this.keyVersion = keyVersion;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
