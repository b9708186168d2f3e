/*
 * Describes one trading counter: broker identity, a numeric counter id, environment and platform
 * types, the market, query and trade front addresses, a remark and an app id. Fields use
 * capitalised names and are exposed through getters. Only the app id has a setter, and toString
 * prints all ten fields.
 */
package com.talsaza.femas.common.bean.trade;

import com.talsaza.femas.common.bean.IFmBeanData;

public class FmCounter extends IFmBeanData {
    private String BrokerID;
    private String BrokerName;
    /**
     * Primitive int, so it reads 0 rather than null when never assigned.
     */
    private int CounterID;
    private String EnvironmentType;
    private String MarketFront;
    private String PlatformType;
    private String QueryFront;
    private String Remark;
    private String TradeFront;
    private String AppID;

    public String getAppID() {
        return AppID;
    }

    public String getBrokerID() {
        return BrokerID;
    }

    public String getBrokerName() {
        return BrokerName;
    }

    public int getCounterID() {
        return CounterID;
    }

    public String getEnvironmentType() {
        return EnvironmentType;
    }

    public String getMarketFront() {
        return MarketFront;
    }

    public String getPlatformType() {
        return PlatformType;
    }

    public String getQueryFront() {
        return QueryFront;
    }

    public String getRemark() {
        return Remark;
    }

    public String getTradeFront() {
        return TradeFront;
    }

    /**
     * The only mutator here; the other nine fields have no setter in this class.
     */
    public void setAppID(String appID) {
        AppID = appID;
    }

    @Override
    public String toString() {
        return "FmCounter{" +
                "BrokerID='" + BrokerID + '\'' +
                ", BrokerName='" + BrokerName + '\'' +
                ", CounterID=" + CounterID +
                ", EnvironmentType='" + EnvironmentType + '\'' +
                ", MarketFront='" + MarketFront + '\'' +
                ", PlatformType='" + PlatformType + '\'' +
                ", QueryFront='" + QueryFront + '\'' +
                ", Remark='" + Remark + '\'' +
                ", TradeFront='" + TradeFront + '\'' +
                ", AppID='" + AppID + '\'' +
                '}';
    }
}
