package com.talsaza.femas.common.bean.trade;

import com.talsaza.femas.common.bean.IFmBeanData;

/**
 * The logged-in user, stored as JSON in "TRADE_USER". UserID, BrokerID and CounterID are the keys
 * the connections' user key is built from.
 */
public class FmTradeUser extends IFmBeanData {
    private String UserID;
    private String BrokerID;
    private int CounterID;
    private String BrokerName;
    private String Remark;
    private String PlatformType;

    public FmTradeUser(String userID, int counterID, String brokerID, String brokerName, String remark,
                       String platformType) {
        UserID = userID;
        CounterID = counterID;
        BrokerID = brokerID;
        BrokerName = brokerName;
        Remark = remark;
        PlatformType = platformType;
    }

    public String getUserID() {
        return UserID;
    }

    public String getBrokerID() {
        return BrokerID;
    }

    public int getCounterID() {
        return CounterID;
    }

    public String getBrokerName() {
        return BrokerName;
    }

    public String getRemark() {
        return Remark;
    }

    public String getPlatformType() {
        return PlatformType;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    public void setBrokerID(String brokerID) {
        BrokerID = brokerID;
    }

    public void setCounterID(int counterID) {
        CounterID = counterID;
    }
}
