/*
 * Serializable triple of exchange id, offset flag and product id, with a getter and setter for
 * each.
 */
package com.talsaza.femas.common.bean.trade;

import java.io.Serializable;

public class FmOffSet implements Serializable {
    private String ExchangeID;
    private String OffsetFlag;
    private String ProductID;

    /**
     * The no-argument form leaves all three fields null, to be filled through the setters.
     */
    public FmOffSet() {
    }

    /**
     * Sets all three fields at once; arguments are stored unchanged, including nulls.
     */
    public FmOffSet(String exchangeID, String offsetFlag, String productID) {
        ExchangeID = exchangeID;
        OffsetFlag = offsetFlag;
        ProductID = productID;
    }

    public String getExchangeID() {
        return ExchangeID;
    }

    public String getOffsetFlag() {
        return OffsetFlag;
    }

    public String getProductID() {
        return ProductID;
    }

    public void setExchangeID(String exchangeID) {
        ExchangeID = exchangeID;
    }

    public void setOffsetFlag(String offsetFlag) {
        OffsetFlag = offsetFlag;
    }

    public void setProductID(String productID) {
        ProductID = productID;
    }
}
