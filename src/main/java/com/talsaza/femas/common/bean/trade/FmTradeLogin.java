package com.talsaza.femas.common.bean.trade;

import com.talsaza.femas.common.bean.IFmBeanData;

/**
 * Login request (func_id 1001). Password holds the RSA-encrypted, Base64 text, never the plain
 * password; IP, MAC and SystemInfo are the collected device information.
 */
public class FmTradeLogin extends IFmBeanData {
    private String UserID;
    private String Password;
    private int CounterID;
    private String DeviceID;
    private String BrokerID;
    private String IPAddress;
    private String MacAddress;
    private String AppID;
    private String SystemInfo;
    private String ClientType;
    private String ClientVersion;
    private int LoginFlag;

    public FmTradeLogin(String userID, String password, int counterID, String deviceID, String brokerID,
                        String ipAddress, String macAddress, String appID, String systemInfo,
                        String clientType, String clientVersion, int loginFlag) {
        UserID = userID;
        Password = password;
        CounterID = counterID;
        DeviceID = deviceID;
        BrokerID = brokerID;
        IPAddress = ipAddress;
        MacAddress = macAddress;
        AppID = appID;
        SystemInfo = systemInfo;
        ClientType = clientType;
        ClientVersion = clientVersion;
        LoginFlag = loginFlag;
    }
}
