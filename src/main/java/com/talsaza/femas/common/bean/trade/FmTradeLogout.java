package com.talsaza.femas.common.bean.trade;

import com.talsaza.femas.common.bean.IFmBeanData;

/**
 * Logout request (func_id 1002).
 */
public class FmTradeLogout extends IFmBeanData {
    private String UserID;
    private int CounterID;
    private String DeviceID;
    private String BrokerID;

    public FmTradeLogout(String userID, int counterID, String deviceID, String brokerID) {
        UserID = userID;
        CounterID = counterID;
        DeviceID = deviceID;
        BrokerID = brokerID;
    }
}
